package CyraLor;

/**
 * The rows of a table, opened by BulkRowsManager.openCursor.
 */
public interface RowSet
{
	ResultCursor getCursor();

	void close() throws Exception;
}
