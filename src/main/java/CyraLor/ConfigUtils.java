package CyraLor;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.Hashtable;

/**
 * Static helpers for settings names and values, shared by the driver, the request path and the engine.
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
		// A null on either side gives false, so two nulls do not match.
		return a != null && b != null && normalizeKey(a).equals(normalizeKey(b));
	}

	/** A setting name in the form connect stores it: lower case, without spaces or underscores. */
	public static String normalizeKey(String name)
	{
		// For example, "Max Log_File" gives "maxlogfile".
		return name.replace(" ", "").replace("_", "").toLowerCase();
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		// The prefix must not be null; a null text gives false.
		return text != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	public static boolean containsText(String text, String part, boolean ignoreCase)
	{
		if (text == null || part == null)
		{
			return false;
		}
		return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
	}

	/** True when the array holds the value, ignoring case. */
	public static boolean arrayContains(String[] values, String value)
	{
		// The array must not be null; a null entry matches only a null value.
		for (String v : values)
		{
			if (equalsIgnoreCase(v, value))
			{
				return true;
			}
		}
		return false;
	}

	public static String firstNonEmpty(String first, String second)
	{
		// An empty first counts as missing, unlike valueOrDefault, which replaces only null.
		return isNullOrEmpty(first) ? second : first;
	}

	public static String valueOrDefault(String value, String def)
	{
		return value == null ? def : value;
	}

	/** "true"/"false" in any case; anything else, or null, gives the default. */
	public static boolean toBoolean(String value, boolean def)
	{
		if ("true".equalsIgnoreCase(value))
		{
			return true;
		}
		return "false".equalsIgnoreCase(value) ? false : def;
	}

	public static long toLong(String value, long def)
	{
		try
		{
			// Surrounding spaces are ignored; a number outside the long range also gives the
			// default.
			return value == null ? def : Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/** Splits on a literal separator; null gives one empty part. */
	public static String[] split(String text, String separator)
	{
		// The limit -1 keeps trailing empty parts, so "a;;" gives "a", "", "". Pattern.quote keeps
		// separators such as "." or "|" literal.
		return (text == null ? "" : text).split(java.util.regex.Pattern.quote(separator), -1);
	}

	public static Enumeration keys(Hashtable table)
	{
		// The keys are copied first, so the table may change while the enumeration is read.
		return Collections.enumeration(new java.util.ArrayList(table.keySet()));
	}

	/** The message of an exception, or its class name when it has none. */
	public static String getMessage(Throwable e)
	{
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	public static byte[] getBytes(String text)
	{
		// Null gives an empty array rather than an exception.
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	public static String toHex(byte[] data)
	{
		return HexFormat.of().formatHex(data);
	}

	public static String urlEncode(String text)
	{
		// URLEncoder writes a space as "+"; it becomes "%20". A literal "+" is already "%2B", so
		// it is not affected.
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** Waits, keeping the thread's interrupt status. */
	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			// Catching the exception cleared the flag; setting it again lets callers still see the
			// interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/** Copies every setting into the record; an existing value is replaced only when overwrite is set. */
	public static void copySettings(ConnectionSettings settings, Record target, boolean overwrite)
	{
		for (java.util.Map.Entry<String, String> e : settings.entries().entrySet())
		{
			// A key whose value reads as null counts as missing and is filled in even without
			// overwrite.
			if (overwrite || target.get(e.getKey()) == null)
			{
				target.set(e.getKey(), e.getValue());
			}
		}
	}

	/** Fills {0}, {1}, ... with the arguments. */
	public static String format(String pattern, String[] args)
	{
		String result = pattern;
		for (int i = 0; i < args.length; i++)
		{
			// Each pass replaces every occurrence of that index: "{0}-{1}" with "a", "b" gives
			// "a-b". An argument containing "{1}" is filled by a later pass.
			result = result.replace("{" + i + "}", args[i]);
		}
		return result;
	}

	/** The text without control characters, so it cannot break a message or a log line. */
	public static String sanitize(String text)
	{
		return text == null ? null : text.replaceAll("\\p{Cntrl}", "");
	}

	/** The text with its XML character and entity references (&amp;lt; &amp;#38; ...) replaced by the characters. */
	public static String decode(String text)
	{
		if (text == null || text.indexOf('&') < 0)
		{
			return text;
		}
		// Only the five XML entities and numeric references match; other names such as &nbsp; stay
		// as written. One pass only: "&amp;lt;" gives "&lt;".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("&(#x?[0-9a-fA-F]+|lt|gt|amp|quot|apos);").matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find())
		{
			String ref = m.group(1);
			String c;
			switch (ref)
			{
				case "lt": c = "<"; break;
				case "gt": c = ">"; break;
				case "amp": c = "&"; break;
				case "quot": c = "\""; break;
				case "apos": c = "'"; break;
				default:
					c = new String(Character.toChars(ref.startsWith("#x") ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1))));
			}
			// quoteReplacement keeps a decoded "$" or "\" from being read as a group reference.
			m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(c));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** A number without a trailing ".0": 3 for 3.0, 2.5 for 2.5. */
	public static String formatNumber(double value)
	{
		// Whole numbers go through long: 3.0 gives "3". BigDecimal.valueOf uses the shortest
		// decimal form, so 0.1 gives "0.1", not the binary expansion.
		return value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long)value)
			: java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	public static boolean exists(java.io.File file)
	{
		return file.exists();
	}

	public static boolean fileExists(String path)
	{
		// Unlike exists, isFile is false for a folder.
		return new java.io.File(path).isFile();
	}

	/** The UTF-8 text of a file (the charset name, when given, instead); "" when it cannot be read. */
	public static String readFile(String charset, String path)
	{
		try
		{
			// Only an IOException gives ""; an unknown charset name throws.
			return java.nio.file.Files.readString(java.nio.file.Path.of(path),
				charset == null ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(charset));
		}
		catch (java.io.IOException e)
		{
			return "";
		}
	}

	/** The time of a file's last change in milliseconds, or 0 when there is no such file. */
	public static long lastModified(String path)
	{
		return new java.io.File(path).lastModified();
	}

	public static void deleteFile(String path)
	{
		// A missing file is no error.
		new java.io.File(path).delete();
	}

	/** Waits on the monitor (without notification, for the time); interruptible says whether an interrupt ends it. */
	public static void sleep(Object monitor, int millis, boolean interruptible)
	{
		synchronized (monitor)
		{
			try
			{
				// Wait releases the monitor, so a notify on it ends the wait early. A millis of 0
				// waits until notified, with no time limit.
				monitor.wait(millis);
			}
			catch (InterruptedException e)
			{
				// Either way the interrupt ends the wait; only the non-interruptible case sets the
				// flag again for the caller.
				if (!interruptible)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Exact equality of texts; null equals only null. */
	public static boolean areEqual(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** An SQL LIKE pattern (% and _) as a StringMatcher wildcard (* and ?). */
	public static String toLikePattern(String like)
	{
		// For example, "ab%_" gives "ab*?".
		return like.replace('%', '*').replace('_', '?');
	}
}
