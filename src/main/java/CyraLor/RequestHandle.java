package CyraLor;

/**
 * A statement to run on a data store: its SQL text and the values bound to it.
 */
public class RequestHandle
{
	private final String sql;
	private final java.util.List<Object> parameters = new java.util.ArrayList<Object>();

	/**
	 * Built only through create; the parameter list starts empty and callers fill it through
	 * getParameters.
	 */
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

	/** The values bound to the statement's places, in order. */
	public java.util.List<Object> getParameters()
	{
		return parameters;
	}
}
