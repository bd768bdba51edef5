package CyraLor;

/**
 * One get or set by name: "Name" asks for a value, "Name=Value" sets one; "Name[i]" gives an index. Names compare
 * ignoring case.
 */
public class ConfigQuery
{
	private final String name;
	private final String value;
	private int index = -1;

	public ConfigQuery(String command)
	{
		// Splits at the first '=', so the value may hold '=' itself: "A=b=c" sets A to "b=c".
		int eq = command.indexOf('=');
		String key = (eq < 0 ? command : command.substring(0, eq)).trim();
		value = eq < 0 ? null : command.substring(eq + 1);
		// An index is taken only when '[' is not the first character and the key ends in ']'.
		// "Items[2]" gives Items and 2; a non-number throws NumberFormatException.
		if (key.endsWith("]") && key.indexOf('[') > 0)
		{
			index = Integer.parseInt(key.substring(key.indexOf('[') + 1, key.length() - 1).trim());
			key = key.substring(0, key.indexOf('['));
		}
		name = key;
	}

	/** The index given as Name[i], or -1. */
	public int getIndex()
	{
		return index;
	}

	public String getName()
	{
		return name;
	}

	public boolean isName(String candidate)
	{
		return name.equalsIgnoreCase(candidate);
	}

	public boolean isGet()
	{
		// "Name=" is a set with an empty value, not a get.
		return value == null;
	}

	/** The value, trimmed. */
	public String getValue()
	{
		return value == null ? null : value.trim();
	}

	/** The value as written. */
	public String getRawValue()
	{
		return value;
	}

	/** The value with its white space normalized. */
	public String getNormalizedValue()
	{
		return TextUtil.normalize(value);
	}

	/** True for "true", "yes", "on" or "1", in any case. */
	public boolean getBooleanValue()
	{
		return getValue() != null && getValue().toLowerCase().matches("true|yes|on|1");
	}
}
