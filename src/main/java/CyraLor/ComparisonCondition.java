package CyraLor;

/**
 * A comparison of a column with a value: =, <>, <, >, IN, LIKE, IS NULL and the like.
 */
public class ComparisonCondition extends Condition
{
	private final Expression left;
	private final Operator operator;
	private final Expression right;

	/**
	 * Nothing is checked, so any part may be null.
	 */
	public ComparisonCondition(Expression left, Operator operator, Expression right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Operator getOperator()
	{
		return operator;
	}

	public Expression getLeft()
	{
		return left;
	}

	public Expression getRight()
	{
		return right;
	}

	@Override
	public String toString()
	{
		// The parts are joined with spaces; a null right side prints as "null".
		return left + " " + operator + " " + right;
	}
}
