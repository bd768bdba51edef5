package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * Says how far the source evaluates the filters on each field. Walking a query, it visits the nested queries under
 * a node unless visitChild refuses; a clause restricted on its own is noted with restrictClause.
 */
public abstract class FieldPolicyBase
{
	private final List<Condition> ownClauses = new ArrayList<Condition>();

	/** A FieldRestriction for the field of the table in the query, or null for none. */
	protected abstract Object getRestriction(SelectStatement select, TableRef table, String field) throws ConnectorException;

	public FieldRestriction restrictionOf(SelectStatement select, TableRef table, String field) throws ConnectorException
	{
		return (FieldRestriction)getRestriction(select, table, field);
	}

	/** Visits the item under the parent; true when the walk goes on into it. */
	protected boolean visitChild(QueryNode parent, QueryItem item)
	{
		return true;
	}

	/** Notes a clause of a nested query as restricted on its own. */
	protected void restrictClause(Condition where, Clause clause)
	{
		if (where != null)
		{
			ownClauses.add(where);
		}
	}

	/** True when the condition was noted as a clause restricted on its own. */
	public boolean isOwnClause(Condition where)
	{
		return ownClauses.contains(where);
	}
}
