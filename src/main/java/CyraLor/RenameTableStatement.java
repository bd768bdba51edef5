package CyraLor;

/**
 * An ALTER TABLE ... RENAME TO to write: the table and its new name.
 */
public class RenameTableStatement
{
	/**
	 * Both stay null until set; the constructor fills neither.
	 */
	private TableName table;
	private Identifier newName;

	/** owner: the statement the request belongs to; none is kept. */
	public RenameTableStatement(Object owner)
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

	public Identifier getNewName()
	{
		return newName;
	}

	public void setNewName(Identifier newName)
	{
		this.newName = newName;
	}
}
