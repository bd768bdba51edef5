package CyraLor;

/**
 * Text helpers.
 */
public final class TextUtil
{
	private TextUtil()
	{
	}

	/** The text trimmed, with each run of white space made one space; null stays null. */
	public static String normalize(String text)
	{
		// Example: "  a \t\n b " gives "a b"; an all-blank text gives "".
		return text == null ? null : text.trim().replaceAll("\\s+", " ");
	}
}
