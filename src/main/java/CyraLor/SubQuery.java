package CyraLor;

/**
 * A part of a statement that is evaluated on its own, such as a function argument: the tokens it spans and the
 * expression they hold.
 */
public class SubQuery extends Expression
{
	private final Object start;
	private final Object stop;
	private final Expression expression;

	public SubQuery(Object start, Object stop, Expression expression)
	{
		// Start and stop are compared with equals to tell whether two sub-queries are the same.
		this.start = start;
		this.stop = stop;
		this.expression = expression;
	}

	public Object getStart()
	{
		return start;
	}

	public Object getStop()
	{
		return stop;
	}

	public Expression getExpression()
	{
		return expression;
	}

	@Override
	public String toString()
	{
		// Gives the expression's text, not the tokens it spans.
		return expression.toString();
	}
}
