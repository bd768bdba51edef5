package CyraLor;

/**
 * The clauses of a query a field policy restricts.
 */
public enum Clause
{
	/**
	 * Where is the only clause a field policy can restrict.
	 */
	Where
}
