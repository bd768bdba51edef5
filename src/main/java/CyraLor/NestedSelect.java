package CyraLor;

/**
 * A SELECT that another query reads from, such as the query of a view.
 */
public class NestedSelect implements QueryNode, SelectStatement, QueryItem
{
	private final SqlSelect select;

	public NestedSelect(SqlSelect select)
	{
		this.select = select;
	}

	public SqlSelect getSelect()
	{
		return select;
	}

	@Override
	public Condition getWhereClause()
	{
		// Returns the inner query's WHERE, not a clause of the outer query.
		return select.getWhereClause();
	}
}
