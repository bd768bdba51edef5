package CyraLor;

/**
 * Static helpers for settings names and values.
 */
public final class ConfigUtils
{
	private ConfigUtils()
	{
	}

	public static String getSystemProperty(String name, String def)
	{
		return System.getProperty(name, def);
	}

	/** Compares two setting names ignoring case, spaces and underscores. */
	public static boolean namesMatch(String a, String b)
	{
		return a != null && b != null && normalize(a).equals(normalize(b));
	}

	private static String normalize(String name)
	{
		return name.replace(" ", "").replace("_", "").toLowerCase();
	}
}
