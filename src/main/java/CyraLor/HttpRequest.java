package CyraLor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of an HTTP request: URL, headers, content type and the connection's transport settings. It can
 * also send itself once as a plain GET whose answer is not read (send).
 */
public class HttpRequest
{
	private String url;
	private final RequestHeaders settings;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private boolean detectThreadInterrupt;

	public HttpRequest()
	{
		this(null, new RequestHeaders());
	}

	public HttpRequest(String url, RequestHeaders headers)
	{
		this.url = url;
		this.settings = headers;
		// The map's entries are copied, so setHeader and setContentType change only headers and
		// never the RequestHeaders kept in settings.
		this.headers.putAll(headers);
	}

	/** Adds a header given as "Name: value" or "Name value". */
	public void setHeader(String line)
	{
		int colon = line.indexOf(':');
		// Without a colon, the first space splits name from value. A line with neither makes split
		// -1, and substring throws.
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

	/** Options as "Name=value" pairs separated by ';'; DetectThreadInterrupt=true makes send give up on an interrupt. */
	public void setOptions(String options)
	{
		detectThreadInterrupt = ConfigUtils.toBoolean(ConnectionStringParser.parse(options).get("DetectThreadInterrupt"), false);
	}

	/** GETs the URL and reads its status only. */
	public void send(String target) throws RequestException
	{
		// The interrupt is checked only before connecting, and the thread's interrupt flag is left
		// set.
		if (detectThreadInterrupt && Thread.currentThread().isInterrupted())
		{
			throw new RequestException("The request to " + target + " was interrupted.", new InterruptedException());
		}
		try
		{
			java.net.HttpURLConnection connection = (java.net.HttpURLConnection)java.net.URI.create(target).toURL().openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Asking for the status is what sends the GET; the response body is never read.
			connection.getResponseCode();
			connection.disconnect();
		}
		catch (java.io.IOException | IllegalArgumentException e)
		{
			throw new RequestException("The request to " + target + " failed.", e);
		}
	}
}
