package CyraLor;

/**
 * The row an expression is evaluated on: its number within the result, and its values by table and column.
 */
public interface RowContext
{
	int getRowNumber();

	/** The typed value of a column; table is an alias or table name, or null for any table of the row. */
	Object getValue(String table, String column) throws ConnectorException;
}
