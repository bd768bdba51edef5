package CyraLor;

/**
 * A cursor over the nodes a query selects: the scopes it covers and its clauses.
 */
public interface NodeResultCursor
{
	/**
	 * getClause returns Object, so callers cast by the kind they asked for.
	 */
	boolean covers(Scope scope);

	Object getClause(ClauseKind kind);
}
