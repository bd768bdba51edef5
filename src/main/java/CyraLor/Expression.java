package CyraLor;

/**
 * A node of a parsed SQL statement.
 */
public abstract class Expression
{
	/** The column name this expression stands for, or null. */
	public String getSource()
	{
		return null;
	}

	/** The value paired with this expression (an INSERT column's value), or null. */
	public Expression getValue()
	{
		return null;
	}
}
