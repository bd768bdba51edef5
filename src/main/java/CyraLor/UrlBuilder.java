package CyraLor;

/**
 * Appends URL-encoded query parameters to a URL, with ? before the first and & before the others.
 */
public class UrlBuilder
{
	private final StringBuilder url;

	public UrlBuilder(String url)
	{
		this.url = new StringBuilder(url);
	}

	public void addParam(String name, String value)
	{
		url.append(url.indexOf("?") < 0 ? '?' : '&').append(ConfigUtils.urlEncode(name)).append('=')
			.append(value == null ? "" : ConfigUtils.urlEncode(value));
	}

	@Override
	public String toString()
	{
		return url.toString();
	}
}
