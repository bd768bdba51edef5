/*
 * Each method checks the value's own type first, then parses its text, and falls back to the
 * default for null or for text that does not parse.
 */
package CyraLor;

/**
 * Converts values between the engine's types; a null, or a value that does not convert, gives the default.
 */
public class ValueConverter
{
	public String asString(Object value, String def)
	{
		if (value == null)
		{
			return def;
		}
		// Doubles go through formatNumber; every other type uses its own toString.
		return value instanceof Double ? ConfigUtils.formatNumber((Double)value) : value.toString();
	}

	public long asLong(Object value, long def)
	{
		if (value instanceof Number)
		{
			return ((Number)value).longValue();
		}
		if (value instanceof Boolean)
		{
			return (Boolean)value ? 1 : 0;
		}
		try
		{
			// Text is parsed as a double and then cast, so " 2.9 " gives 2; a value too large for
			// a long saturates at Long.MAX_VALUE.
			return value == null ? def : (long)Double.parseDouble(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public double asDouble(Object value, double def)
	{
		if (value instanceof Number)
		{
			return ((Number)value).doubleValue();
		}
		try
		{
			// A Boolean has no branch here, so its text "true" fails to parse and gives the
			// default.
			return value == null ? def : Double.parseDouble(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public DateTime asDateTime(Object value, DateTime def)
	{
		if (value instanceof DateTime)
		{
			return (DateTime)value;
		}
		try
		{
			return value == null ? def : DateTime.parse(value.toString());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	public boolean asBoolean(Object value, boolean def)
	{
		if (value instanceof Boolean)
		{
			return (Boolean)value;
		}
		if (value instanceof Number)
		{
			// Any non-zero number is true, so 0.5 gives true and 0.0 gives false.
			return ((Number)value).doubleValue() != 0;
		}
		return value == null ? def : ConfigUtils.toBoolean(value.toString(), def);
	}
}
