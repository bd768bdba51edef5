package CyraLor;

/**
 * A statement to run on a data store: its SQL text.
 */
public class RequestHandle
{
	private final String sql;

	private RequestHandle(String sql)
	{
		this.sql = sql;
	}

	public static RequestHandle create(String sql)
	{
		return new RequestHandle(sql);
	}

	public String getSql()
	{
		return sql;
	}
}
