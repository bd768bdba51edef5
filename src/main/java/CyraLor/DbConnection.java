package CyraLor;

/**
 * A database that takes SQL: the columns of its tables, and statements to prepare and run.
 */
public interface DbConnection
{
	/** The columns of a table (patterns as DatabaseMetaData.getColumns takes them); empty when there is no such table. */
	Property[] getColumns(String catalog, String schema, String table, String column) throws Exception;

	DbStatement prepare(SqlCommand command) throws Exception;

	/** Runs a prepared statement; mode tells what the caller runs (1 a query, 2 a drop, 0 other DDL), params are not used. */
	DbResult execute(DbStatement statement, Object params, int mode) throws Exception;
}
