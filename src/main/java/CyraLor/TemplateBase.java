package CyraLor;

/**
 * Base of the templates: the context and the settings they are made with.
 */
public class TemplateBase
{
	protected final Object context;
	protected final Object settings;

	public TemplateBase(Object context, Object settings)
	{
		// Both are kept as given, as plain objects.
		this.context = context;
		this.settings = settings;
	}
}
