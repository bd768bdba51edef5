package CyraLor;

/**
 * A node of a formula, evaluated on a row of text cells. Its mask: bit 1 lets an operation take text operands, bit
 * 2 makes the node give its value as text.
 */
public abstract class FormulaNode
{
	int _iMask;

	protected FormulaNode(int mask)
	{
		_iMask = mask;
	}

	protected abstract Object evaluate(String[] row) throws FormulaException;

	/** The depth of the node in the formula; a leaf is 1. */
	public int getDepth()
	{
		return 1;
	}

	/** A number, or a text that reads as one unless the node gives text. */
	boolean isNumber(Object value)
	{
		// A Number always counts, whatever the mask says.
		if (value instanceof Number)
		{
			return true;
		}
		// With bit 2 set, a text that parses as a number still is not a number.
		if (value == null || (_iMask & 2) != 0)
		{
			return false;
		}
		// Double.parseDouble also takes "1e3", "NaN", "Infinity" and surrounding spaces, so " 12 "
		// counts as a number.
		try
		{
			Double.parseDouble(value.toString());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Call only after isNumber is true; other text throws NumberFormatException.
	 */
	double toDouble(Object value)
	{
		return value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(value.toString());
	}

	boolean canUseStrings()
	{
		return (_iMask & 1) != 0;
	}
}
