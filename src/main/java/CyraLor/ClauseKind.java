package CyraLor;

/**
 * The clauses of a query.
 */
public enum ClauseKind
{
	/**
	 * Only Where is defined; Clause is the separate enum field policies use.
	 */
	Where
}
