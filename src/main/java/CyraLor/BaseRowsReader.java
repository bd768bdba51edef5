package CyraLor;

/**
 * Reads the rows of a cursor of a data source.
 */
public abstract class BaseRowsReader
{
	protected final DataSource dataSource;

	protected BaseRowsReader(DataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	/** An iterator that moves the cursor; it gives no rows of its own. */
	protected RowIterator openIterator(ResultCursor cursor) throws Exception
	{
		return new RowIterator()
		{
			@Override
			public boolean next()
			{
				return cursor.next();
			}

			@Override
			public Record getRow()
			{
				// Always null: callers get only the cursor's movement from this iterator.
				return null;
			}
		};
	}
}
