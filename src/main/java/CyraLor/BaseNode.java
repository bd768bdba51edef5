package CyraLor;

/**
 * A node of a chain that passes requests on: its label, its owner, and what it accepts.
 */
public abstract class BaseNode implements Cloneable
{
	private final String label;
	protected final Object owner;

	protected BaseNode(String label, Object owner)
	{
		this.label = label;
		this.owner = owner;
	}

	public String getLabel()
	{
		return label;
	}

	public void onProgress(int progress)
	{
	}

	public void onEvent(NodeRequest request)
	{
	}

	public boolean accepts(NodeRequest request) throws Exception
	{
		// By default a node accepts no request.
		return false;
	}

	/** The node this one stands for. */
	public BaseNode unwrap()
	{
		return this;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies fields shallowly: the clone shares label and owner.
		return super.clone();
	}
}
