package CyraLor;

/**
 * Writes parts of statements as text.
 */
public final class SqlBuilder
{
	private static final SqlBuilder INSTANCE = new SqlBuilder();

	private SqlBuilder()
	{
	}

	public static SqlBuilder getInstance()
	{
		return INSTANCE;
	}

	/** The parts, comma-separated. */
	public String formatList(SqlNodeList list)
	{
		StringBuilder out = new StringBuilder();
		for (Object part : list)
		{
			out.append(out.length() > 0 ? ", " : "").append(part);
		}
		return out.toString();
	}
}
