package CyraLor;

/**
 * Wildcard matching: * stands for any run of characters, ? for one character; case counts.
 */
public final class StringMatcher
{
	private StringMatcher()
	{
	}

	public static boolean matches(String text, String pattern)
	{
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray())
		{
			// Every other character is quoted, so regex signs are literal: "a.b*" matches "a.bcd"
			// but not "axbcd".
			regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		// String.matches needs the whole text to match, not a part.
		return text.matches(regex.toString());
	}
}
