package CyraLor;

/**
 * The tokens a part of a statement spans, from start to stop.
 */
public class TokenRange
{
	public final Object start;
	public final Object stop;

	public TokenRange(Object start, Object stop)
	{
		this.start = start;
		this.stop = stop;
	}

	@Override
	public String toString()
	{
		// Prints as "start..stop"; a null bound prints as "null".
		return start + ".." + stop;
	}
}
