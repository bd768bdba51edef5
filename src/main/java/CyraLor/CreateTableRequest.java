package CyraLor;

/**
 * A CREATE TABLE to write: the table and its columns.
 */
public class CreateTableRequest
{
	private TableName table;
	private ColumnList columns = new ColumnList();

	/** owner: the statement the request belongs to; none is kept. */
	public CreateTableRequest(Object owner)
	{
	}

	public TableName getTable()
	{
		return table;
	}

	public void setTable(TableName table)
	{
		this.table = table;
	}

	public ColumnList getColumns()
	{
		return columns;
	}

	public void setColumns(ColumnList columns)
	{
		this.columns = columns;
	}
}
