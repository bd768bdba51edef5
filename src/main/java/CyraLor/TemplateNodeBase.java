package CyraLor;

/**
 * A node of a template tree: its name, its parent, the handler of its entities, and how its field is shown.
 */
public abstract class TemplateNodeBase implements TemplateNode
{
	private final String name;
	private final TemplateNode parent;
	private EntityHandler handler;
	private String hint;
	/**
	 * Font and theme start as "" rather than null, and this class never changes them.
	 */
	private String font = "";
	private String theme = "";

	protected TemplateNodeBase(String name, TemplateNode parent)
	{
		this.name = name;
		this.parent = parent;
	}

	public String getName()
	{
		return name;
	}

	public TemplateNode getParent()
	{
		return parent;
	}

	public void attachHandler(EntityHandler handler)
	{
		this.handler = handler;
	}

	public void setHint(String hint)
	{
		// The hint is null until set.
		this.hint = hint;
	}

	public String getHint()
	{
		return hint;
	}

	public String getFont()
	{
		return font;
	}

	public String getTheme()
	{
		return theme;
	}

	/** The descriptor of the node's field for an appearance and an icon. */
	protected abstract FieldDescriptor createDescriptor(int appearance, int iconIndex);
}
