package CyraLor;

/**
 * A comparison operator of a WHERE condition; toString gives its SQL spelling.
 */
public enum Operator
{
	EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="),
	IN("IN"), NOT_IN("NOT IN"), CONTAINS("CONTAINS"), LIKE("LIKE"), IS("IS"), IS_NOT("IS NOT");

	private final String symbol;

	Operator(String symbol)
	{
		this.symbol = symbol;
	}

	@Override
	public String toString()
	{
		// valueOf uses the constant names while toString gives the SQL spelling, so EQUAL prints
		// as =.
		return symbol;
	}
}
