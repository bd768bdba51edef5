package CyraLor;

/**
 * A SELECT as a field policy sees it: its WHERE condition.
 */
public interface SelectStatement
{
	Condition getWhereClause();
}
