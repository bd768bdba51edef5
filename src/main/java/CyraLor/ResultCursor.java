package CyraLor;

/**
 * A cursor over the result of a query: its columns, and its rows one at a time.
 */
public interface ResultCursor extends NodeResultCursor, DbResult
{
	/**
	 * The columns describe every row; getValue's column argument indexes this array.
	 */
	Property[] getColumns();

	/** Moves to the next row; false after the last. */
	boolean next();

	/** The value of a column of the current row. */
	Object getValue(int column);

	void dispose();
}
