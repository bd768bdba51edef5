package CyraLor;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a URL's query part (after the ?, or the whole text when it has none), decoded.
 */
public class UrlQuery
{
	private final Map<String, String> values = new HashMap<String, String>();

	public UrlQuery(String url)
	{
		// Without a '?', -1 + 1 = 0 takes the whole text.
		String query = url.substring(url.indexOf('?') + 1);
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			// A pair with no '=' or an empty name is skipped. The value starts after the first
			// '=', so "a=b=c" gives "b=c". A repeated name keeps its last value.
			if (eq > 0)
			{
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** The value of the parameter (the last one given), or null. */
	public String get(String name)
	{
		return values.get(name.toLowerCase());
	}
}
