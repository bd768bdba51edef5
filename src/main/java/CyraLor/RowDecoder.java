package CyraLor;

import java.sql.Timestamp;

/**
 * Turns the current row of a cursor into a record of text values, as the table scripts give them.
 */
public class RowDecoder
{
	private final RowIterator iterator;

	public RowDecoder(RowIterator iterator)
	{
		this.iterator = iterator;
	}

	/** The iterator's rows, each read from the cursor it moves. */
	public RowIterator decode(ResultCursor cursor) throws Exception
	{
		return new RowIterator()
		{
			@Override
			public boolean next() throws Exception
			{
				return iterator.next();
			}

			@Override
			public Record getRow()
			{
				// Each call builds a new record from the cursor's current row, so the cursor must
				// stand where the iterator moved it.
				return toRecord(cursor);
			}
		};
	}

	/** The current row of a cursor as a record. */
	static Record toRecord(ResultCursor cursor)
	{
		// A fresh index per record, so rows decoded here share no name index.
		Record record = new Record();
		Property[] columns = cursor.getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			record.set(columns[i].getName(), toText(cursor.getValue(i)));
		}
		return record;
	}

	/** A value as the text a table script gives: a timestamp as an ISO instant. */
	static String toText(Object value)
	{
		// Instant text is in UTC with a Z suffix, whatever the JVM's time zone.
		return value == null ? null : value instanceof Timestamp ? ((Timestamp)value).toInstant().toString() : value.toString();
	}
}
