package CyraLor;

/**
 * The connection-level settings that engine parts read, and the connection's stores. A provider without stores (the
 * engine's ConnectionConfig) keeps the defaults.
 */
public interface SettingsProvider
{
	/** A setting by name (case ignored), or null. */
	Object getOption(String name);

	/** The source of LastResultInfo's extra columns; with none, the ExternalBulkInfoColumns option gives them. */
	default ResultInfoSource getResultInfoSource()
	{
		return null;
	}

	default ConnectionLog getLogger()
	{
		// A new log on each call, so callers share no log instance.
		return new ConnectionLog();
	}

	/** How values are bound to statements; with none, each is bound as given. */
	default Object getBindOptions()
	{
		return null;
	}

	/** The cache database, or null when there is none. */
	default DataStore getCacheStore(boolean required) throws Exception
	{
		// Null when there is no store manager. Otherwise the manager decides, with required passed
		// on.
		return getStoreManager() == null ? null : getStoreManager().getCacheStore(required);
	}

	default StoreManager getStoreManager()
	{
		return null;
	}
}
