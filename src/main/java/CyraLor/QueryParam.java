package CyraLor;

/**
 * One name/value pair of a request, with the SQL operator it came from (null when it came from no condition).
 */
public class QueryParam
{
	public String name;
	public String value;
	public String operator;

	/**
	 * A pair with no operator; the operator field stays null.
	 */
	public QueryParam(String name, String value)
	{
		this(name, value, null);
	}

	public QueryParam(String name, String value, String operator)
	{
		this.name = name;
		this.value = value;
		this.operator = operator;
	}
}
