package CyraLor;

/**
 * A store of tables: the in-memory BulkStore, or a database over JDBC (the cache).
 */
public interface DataStore extends DbConnection, DataSource
{
	@Override
	ResultCursor execute(DbStatement statement, Object params, int mode) throws Exception;

	/** Runs a statement at once. */
	default ResultCursor execute(QueryRequest request) throws Exception
	{
		DbStatement statement = prepare(request);
		try
		{
			return execute(statement, null, 1);
		}
		finally
		{
			statement.close();
		}
	}

	/** The accessor over a cursor; the stores read their results whole, so it holds nothing to close. */
	default Statement getAccessor(ResultCursor cursor, ParamList params, int mode) throws Exception
	{
		return () -> { };
	}
}
