package CyraLor;

/**
 * A nested query within a statement, as the tokens it spans.
 */
public class SubQuery extends Expression
{
	private final Object start;
	private final Object stop;

	public SubQuery(Object start, Object stop)
	{
		this.start = start;
		this.stop = stop;
	}

	public Object getStart()
	{
		return start;
	}

	public Object getStop()
	{
		return stop;
	}
}
