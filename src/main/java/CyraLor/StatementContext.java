package CyraLor;

import java.util.Hashtable;

/**
 * The context one statement of the SQL engine runs in: the connection's settings, and a cache that lives as long
 * as the statement (the JSON functions keep their parsed documents there). The engine has no sessions,
 * transactions, cursors or prepared sub-statements, so those parts are refused.
 */
public class StatementContext implements ExecutionContext
{
	private final ConnectionSettings settings;
	/**
	 * Hashtable is synchronized and refuses null keys and values, so a cached entry cannot be
	 * null.
	 */
	private final Hashtable<String, Object> cache = new Hashtable<String, Object>();
	private boolean closed;

	public StatementContext(ConnectionSettings settings)
	{
		this.settings = settings;
	}

	private static UnsupportedOperationException unsupported(String what)
	{
		return new UnsupportedOperationException(what + " is not part of the Instagram SQL engine.");
	}

	@Override
	public Session getSession()
	{
		throw unsupported("A session");
	}

	@Override
	public ConnectionSettings getSettings()
	{
		return settings;
	}

	@Override
	public Transaction getTransaction()
	{
		throw unsupported("A transaction");
	}

	@Override
	public int getDepth()
	{
		// Statements never nest here, so the depth is always 0.
		return 0;
	}

	@Override
	public ResultCursor getResultCursor()
	{
		throw unsupported("A result cursor");
	}

	@Override
	public SchemaCache getSchemaCache()
	{
		throw unsupported("A schema cache");
	}

	@Override
	public PreparedQuery prepareStatement(String sql)
	{
		throw unsupported("A prepared sub-statement");
	}

	@Override
	public TableName getTableName()
	{
		throw unsupported("A current table");
	}

	@Override
	public QueryBuilder getQueryBuilder()
	{
		throw unsupported("A query builder");
	}

	@Override
	public RowWriter getRowWriter()
	{
		throw unsupported("A row writer");
	}

	@Override
	public Cursor openCursor(boolean forward)
	{
		throw unsupported("A cursor");
	}

	@Override
	public IndexList getIndexes(boolean unique)
	{
		throw unsupported("An index list");
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public QueryParameters getParameters()
	{
		throw unsupported("A parameter list");
	}

	@Override
	public boolean isDirty()
	{
		return false;
	}

	/** Statements take effect at once. */
	@Override
	public boolean isAutoCommit()
	{
		return true;
	}

	@Override
	public void setAutoCommit(boolean autoCommit)
	{
		// Turning auto-commit on is accepted as a no-op; only turning it off is refused.
		if (!autoCommit)
		{
			throw unsupported("A transaction");
		}
	}

	@Override
	public Hashtable<String, Object> getCache()
	{
		return cache;
	}

	@Override
	public void registerListener(String name, UpdateTransactionListener listener, TaskHandler handler)
	{
		throw unsupported("A transaction listener");
	}

	/** True when the schema has the table. */
	@Override
	public boolean checkExists(String table) throws Exception
	{
		// The lookup is by script name: table Users is found when Users.RSD exists.
		return InstagramSchema.getInstagram().hasScript(table + ".RSD");
	}

	@Override
	public void executeUpdate(String sql)
	{
		throw unsupported("An update from within a query");
	}

	@Override
	public boolean isValidName(String name)
	{
		// The first character is a letter or underscore, and later ones may also be digits, # or
		// @: "_a#1" passes, "1a" does not.
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_#@]*");
	}

	@Override
	public int getStatus(int what)
	{
		// 1 once reset has run, else 0, whatever is asked.
		return closed ? 1 : 0;
	}

	/** Empties the cache and ends the context. */
	@Override
	public void reset()
	{
		cache.clear();
		// Nothing reopens the context, so it stays closed after reset.
		closed = true;
	}

	@Override
	public void setTimeout(int seconds)
	{
		// The seconds are kept as text under "timeout" in the connection's settings.
		settings.set("timeout", String.valueOf(seconds));
	}

	/** Two sub-queries are equal when they span the same tokens. */
	@Override
	public boolean areEqual(SubQuery a, SubQuery b)
	{
		// Only the token bounds are compared, with equals; the expressions are not.
		return a.getStart().equals(b.getStart()) && a.getStop().equals(b.getStop());
	}
}
