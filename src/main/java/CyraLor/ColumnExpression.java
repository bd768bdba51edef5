package CyraLor;

/**
 * A column reference, optionally qualified by a table alias; in an INSERT it carries the column's value.
 */
public class ColumnExpression extends Expression
{
	private final String table;
	private final String name;
	private final Expression value;

	public ColumnExpression(String table, String name, Expression value)
	{
		this.table = table;
		this.name = name;
		this.value = value;
	}

	public String getTable()
	{
		return table;
	}

	@Override
	public String getSource()
	{
		// The source is the bare column name, without the table alias.
		return name;
	}

	@Override
	public Expression getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		// Unqualified when there is no alias: "name", otherwise "t.name".
		return table == null ? name : table + "." + name;
	}
}
