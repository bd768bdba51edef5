package CyraLor;

/**
 * Base of the components that answer get and set commands by name ("Name", "Name=Value", "Name[i]") and take
 * content to work on. A name the component does not know is refused. The constructor calls nothing a subclass
 * overrides.
 */
public abstract class ComponentBase
{
	protected final Object context;
	protected final Object connectorContext;

	protected ComponentBase(Object context, Object connectorContext)
	{
		this.context = context;
		this.connectorContext = connectorContext;
	}

	/** Returns the component to its state after construction. */
	public void reset()
	{
	}

	protected String processCommand(ConfigQuery command) throws ProtocolException
	{
		// Subclasses override this for the names they know; anything that reaches here is refused
		// with code 0.
		throw new ProtocolException(0, "Unknown command: " + command.getName());
	}

	protected abstract void setContent(Sink content);

	/** Compares two texts ignoring case; 0 when they are equal. */
	int compareText(String a, String b)
	{
		// Nulls become "null", so two nulls compare equal and no exception is thrown.
		return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
	}
}
