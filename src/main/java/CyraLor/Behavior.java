package CyraLor;

/**
 * How a statement is run: for its rows, or only for the shape of its result.
 */
public final class Behavior
{
	public static final int DEFAULT = 0;
	/**
	 * Only SCHEMA_ONLY skips the request; any other value runs it.
	 */
	public static final int SCHEMA_ONLY = 1;

	private Behavior()
	{
	}

	/** True when the run needs no request, only the result's columns. */
	public static boolean skipsQuery(int behavior)
	{
		return behavior == SCHEMA_ONLY;
	}
}
