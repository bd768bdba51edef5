package CyraLor;

/**
 * The settings the query engine runs with: name case, options, the configuration, the name index, the source and
 * target of the data, and the catalog.
 */
public abstract class EngineContext
{
	public abstract boolean isCaseSensitive();

	/** An option of the configuration by name. */
	public Object getOption(String name) throws Exception
	{
		return getConfig().getProperty(name);
	}

	public abstract EngineConfig getConfig();

	public abstract NameResolver getIndex();

	public abstract SourceProvider getLeft();

	public abstract SourceProvider getRight();

	public abstract Catalog getCatalog();
}
