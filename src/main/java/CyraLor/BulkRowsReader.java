package CyraLor;

public class BulkRowsReader extends BaseRowsReader
{
	public BulkRowsReader(DataSource dataSource)
	{
		super(dataSource);
	}

	/**
	 * Returns an iterator over the rows of the cursor.
	 */
	public RowIterator readRows(ResultCursor rs) throws Exception
	{
		// The iterator is opened before the decoder wraps it, and the decoder reads its column
		// values from the same cursor.
		RowIterator iter = openIterator(rs);

		// decode column values
		return new RowDecoder(iter).decode(rs);
	}
}
