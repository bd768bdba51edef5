package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * The query a rewrite rule works on, and what the rule may not move: the outer (LEFT) joins, whose rows would
 * change if their conditions moved.
 */
public class RewriteContext
{
	/** How a node stands to a condition: inside it (Nested) or not (Unrelated). */
	public enum Relation
	{
		Nested, Unrelated
	}

	private final SqlSelect select;

	public RewriteContext(SqlSelect select)
	{
		this.select = select;
	}

	public SqlSelect getSelect()
	{
		return select;
	}

	/** The joins of the FROM chain that must stay in place. */
	public List findNodes(NodeType type)
	{
		List<Object> found = new ArrayList<Object>();
		// Walks the chain through each join's table; the last table has no join.
		for (TableRef t = select.getFrom(); t != null && t.getJoin() != null; t = t.getJoin().getTable())
		{
			// Only the conditions of INNER joins may move; a join of any other type is kept.
			if (t.getJoin().getType() != JoinType.INNER)
			{
				found.add(t.getJoin());
			}
		}
		return found;
	}

	/** Nested when the node is the condition or lies inside it. */
	public static Relation relationOf(Condition condition, Object node)
	{
		// Identity, not equals: a node that is equal but distinct counts as Unrelated.
		if (condition == node)
		{
			return Relation.Nested;
		}
		if (condition instanceof BinaryCondition)
		{
			BinaryCondition b = (BinaryCondition)condition;
			// Recurses through both sides, so a node deep in nested binary conditions counts as
			// Nested.
			if (relationOf(b.getLeft(), node) == Relation.Nested || relationOf(b.getRight(), node) == Relation.Nested)
			{
				return Relation.Nested;
			}
		}
		return Relation.Unrelated;
	}
}
