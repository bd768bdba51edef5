package CyraLor;

/**
 * Tells SQL NULL values.
 */
public final class NullValues
{
	private NullValues()
	{
	}

	public static boolean isNull(Object value)
	{
		// Both Java null and the SqlConstants.NULL marker count. The marker is compared by
		// identity.
		return value == null || value == SqlConstants.NULL;
	}
}
