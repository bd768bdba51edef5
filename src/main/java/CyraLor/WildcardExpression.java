package CyraLor;

/**
 * The * of SELECT *.
 */
public class WildcardExpression extends Expression
{
	@Override
	public String toString()
	{
		// Rendering the statement back keeps SELECT * as written.
		return "*";
	}
}
