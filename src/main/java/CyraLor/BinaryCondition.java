/*
 * Holds two conditions and the operator that joins them, and prints them as the operator's
 * upper-cased name between the two sides, all in parentheses.
 */
package CyraLor;

/**
 * Two conditions joined by AND or OR.
 */
public class BinaryCondition extends Condition
{
	private final Condition left;
	private final LogicalOperator operator;
	private final Condition right;

	public BinaryCondition(Condition left, LogicalOperator operator, Condition right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public LogicalOperator getOperator()
	{
		return operator;
	}

	public Condition getLeft()
	{
		return left;
	}

	public Condition getRight()
	{
		return right;
	}

	@Override
	public String toString()
	{
		// Each level adds its own parentheses, so a nested left side prints as "((x OR y) AND z)".
		return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
	}
}
