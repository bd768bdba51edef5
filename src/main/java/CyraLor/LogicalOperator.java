package CyraLor;

/**
 * The operator joining two conditions.
 */
public enum LogicalOperator
{
	/**
	 * The constants are mixed case, so valueOf needs exactly And or Or.
	 */
	And, Or
}
