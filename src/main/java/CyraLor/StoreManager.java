package CyraLor;

import java.sql.DriverManager;

/**
 * The stores of a connection: the in-memory default store, and the cache database, opened when it is first used.
 */
public class StoreManager
{
	private final BulkStore defaultStore = new BulkStore();
	private final ConnectionSettings settings;
	private JdbcStore cacheStore;
	/** When AutoCache last stored each table's rows in the cache, in milliseconds. */
	public final java.util.Map<String, Long> cachedAt = new java.util.HashMap<String, Long>();

	public StoreManager(ConnectionSettings settings)
	{
		this.settings = settings;
	}

	public DataStore getDefaultStore()
	{
		return defaultStore;
	}

	/**
	 * The cache database: CacheConnection (with the CacheDriver class loaded first), else an SQLite file in the
	 * CacheLocation folder. When neither is set it is null, or an error if required.
	 */
	public DataStore getCacheStore(boolean required) throws Exception
	{
		// The store is opened once and reused; a null result is not remembered, so the settings
		// are read again on the next call.
		if (cacheStore == null)
		{
			String url = settings.get("cacheconnection");
			String location = settings.getPath("cachelocation");
			if (ConfigUtils.isNullOrEmpty(url) && !ConfigUtils.isNullOrEmpty(location))
			{
				// CacheLocation names a folder, which holds the SQLite file; an existing file is used as it is.
				java.io.File file = new java.io.File(location);
				// A path that is not an existing file is taken as a folder: it is created if
				// needed, and cache.db inside it is used.
				if (!file.isFile())
				{
					file.mkdirs();
					file = new java.io.File(file, "cache.db");
				}
				url = "jdbc:sqlite:" + file;
			}
			if (ConfigUtils.isNullOrEmpty(url))
			{
				if (required)
				{
					throw ErrorFactory.create(ErrorCategory.BULK, 0, "No cache database is set: set CacheLocation or CacheConnection.");
				}
				return null;
			}
			// The driver class is loaded before DriverManager looks up the URL, so a driver that
			// registers itself when loaded is found.
			if (!ConfigUtils.isNullOrEmpty(settings.get("cachedriver")))
			{
				Class.forName(settings.get("cachedriver"));
			}
			cacheStore = new JdbcStore(DriverManager.getConnection(url));
		}
		return cacheStore;
	}

	public void close() throws Exception
	{
		// The field keeps the closed store.
		if (cacheStore != null)
		{
			cacheStore.close();
		}
	}
}
