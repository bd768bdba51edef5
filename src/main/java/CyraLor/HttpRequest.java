package CyraLor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of an HTTP request: URL, headers, content type and the connection's transport settings.
 */
public class HttpRequest
{
	private String url;
	private final RequestHeaders settings;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public HttpRequest(String url, RequestHeaders headers)
	{
		this.url = url;
		this.settings = headers;
		this.headers.putAll(headers);
	}

	/** Adds a header given as "Name: value" or "Name value". */
	public void setHeader(String line)
	{
		int colon = line.indexOf(':');
		int split = colon >= 0 ? colon : line.indexOf(' ');
		headers.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setContentType(String contentType)
	{
		headers.put("Content-Type", contentType);
	}

	public String getUrl()
	{
		return url;
	}

	public Map<String, String> getHeaders()
	{
		return headers;
	}

	public RequestHeaders getSettings()
	{
		return settings;
	}
}
