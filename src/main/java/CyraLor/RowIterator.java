package CyraLor;

/**
 * Steps through the rows of a cursor.
 */
public interface RowIterator
{
	/** Moves to the next row; false after the last. */
	boolean next() throws Exception;

	/** The current row, or null when the iterator only moves the cursor. */
	Record getRow() throws Exception;
}
