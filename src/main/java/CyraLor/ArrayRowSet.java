package CyraLor;

import java.util.Vector;

/**
 * A cursor over the rows of a BulkTable, which is also how the stores hand back the rows of a query.
 */
public class ArrayRowSet implements RowSet, ResultCursor
{
	private final BulkTable table;
	private int position = -1;

	public ArrayRowSet(BulkTable table)
	{
		this.table = table;
	}

	@Override
	public ResultCursor getCursor()
	{
		return this;
	}

	@Override
	public Property[] getColumns()
	{
		return table.getColumns();
	}

	@Override
	public boolean next()
	{
		// Position stops at the row count, so next keeps returning false after the end.
		if (position < table.getRows().size())
		{
			position++;
		}
		return position < table.getRows().size();
	}

	@Override
	public Object getValue(int column)
	{
		Vector row = table.getRows().get(position);
		// A row shorter than the columns gives null for the missing ones.
		return column < row.size() ? row.get(column) : null;
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void close()
	{
	}

	/** The rows of a table cover no scope of a node selection. */
	@Override
	public boolean covers(Scope scope)
	{
		return false;
	}

	@Override
	public Object getClause(ClauseKind kind)
	{
		return null;
	}
}
