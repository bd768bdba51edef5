package CyraLor;

/**
 * One get or set by name: "Name" asks for a value, "Name=Value" sets one. Names compare ignoring case.
 */
public class ConfigQuery
{
	private final String name;
	private final String value;

	public ConfigQuery(String command)
	{
		int eq = command.indexOf('=');
		name = (eq < 0 ? command : command.substring(0, eq)).trim();
		value = eq < 0 ? null : command.substring(eq + 1);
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
