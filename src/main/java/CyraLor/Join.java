/*
 * Holds one join of a statement as parts fixed at construction: its JoinType, the joined table
 * reference and the join condition.
 */
package CyraLor;

/**
 * A join to a table on a condition.
 */
public class Join
{
	private final JoinType type;
	private final TableRef table;
	private final Condition condition;

	public Join(JoinType type, TableRef table, Condition condition)
	{
		this.type = type;
		this.table = table;
		this.condition = condition;
	}

	public JoinType getType()
	{
		return type;
	}

	public TableRef getTable()
	{
		return table;
	}

	public Condition getCondition()
	{
		return condition;
	}
}
