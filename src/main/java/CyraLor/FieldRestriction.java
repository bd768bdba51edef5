package CyraLor;

/**
 * How far the Graph API evaluates a filter on a field: Ultimate, fully (the engine does not filter again);
 * RestrictedIn, as an IN list of at most limit values.
 */
public class FieldRestriction
{
	public enum Level
	{
		Ultimate, RestrictedIn
	}

	public final Level level;
	public final int limit;

	public FieldRestriction(Level level, int limit)
	{
		this.level = level;
		this.limit = limit;
	}
}
