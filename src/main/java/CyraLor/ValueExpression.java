package CyraLor;

import java.util.List;

/**
 * A literal: a String, a Long, a Double, a Boolean, null for SQL NULL, or a List of literals for an IN list.
 */
public class ValueExpression extends Expression
{
	private final Object literal;

	public ValueExpression(Object literal)
	{
		this.literal = literal;
	}

	public Object getLiteral()
	{
		return literal;
	}

	public boolean isList()
	{
		return literal instanceof List;
	}

	@Override
	public String toString()
	{
		if (literal instanceof List)
		{
			StringBuilder list = new StringBuilder("(");
			for (Object item : (List<?>)literal)
			{
				// "(" alone has length 1, so the separator starts with the second item; an empty
				// list renders "()".
				list.append(list.length() > 1 ? ", " : "").append(new ValueExpression(item));
			}
			return list.append(")").toString();
		}
		// Single quotes are doubled, so it's renders as 'it''s'.
		return literal instanceof String ? "'" + ((String)literal).replace("'", "''") + "'" : literal == null ? "NULL" : literal.toString();
	}
}
