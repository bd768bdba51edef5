package CyraLor;

/**
 * A formula that cannot be evaluated.
 */
public class FormulaException extends Exception
{
	/**
	 * A checked exception, so every caller of evaluate must handle it or pass it on.
	 */
	public FormulaException(String message)
	{
		super(message);
	}
}
