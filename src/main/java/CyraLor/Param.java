package CyraLor;

/**
 * A value bound to a statement: its name, java.sql.Types code and value.
 */
public class Param
{
	public final String name;
	/**
	 * One of the java.sql.Types constants. Nothing checks it against the value.
	 */
	public final int sqlType;
	public final Object value;

	public Param(String name, int sqlType, Object value)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.value = value;
	}
}
