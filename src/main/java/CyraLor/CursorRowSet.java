package CyraLor;

/**
 * The rows of a table of a SQL store: the cursor of its SELECT and the accessor over it.
 */
public class CursorRowSet implements RowSet
{
	private final ResultCursor cursor;
	private final Statement accessor;

	public CursorRowSet(ResultCursor cursor, Statement accessor)
	{
		this.cursor = cursor;
		this.accessor = accessor;
	}

	@Override
	public ResultCursor getCursor()
	{
		return cursor;
	}

	@Override
	public void close() throws Exception
	{
		accessor.close();
		cursor.dispose();
	}
}
