package CyraLor;

/**
 * Values of the SQL engine.
 */
public final class SqlConstants
{
	/** The SQL NULL a function gives back. */
	public static final Object NULL = new Object()
	{
		// Only this one instance stands for SQL NULL; it prints as NULL.
		@Override
		public String toString()
		{
			return "NULL";
		}
	};

	private SqlConstants()
	{
	}
}
