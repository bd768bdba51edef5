package CyraLor;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Sends an HttpRequest with the JDK's HTTP client and streams the answer to a TransferListener: the status, each
 * header, then the body in chunks of type 1. A status outside 2xx raises a ConnectorException after the body has
 * been delivered.
 */
public class HttpConnection
{
	private final HttpRequest request;
	private TransferListener listener;
	private byte[] body = new byte[0];
	private int statusCode;

	public HttpConnection(HttpRequest request)
	{
		this.request = request;
	}

	public void setListener(TransferListener listener)
	{
		this.listener = listener;
	}

	public void setBody(byte[] body)
	{
		this.body = body;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public void get() throws ConnectorException
	{
		send("GET", java.net.http.HttpRequest.BodyPublishers.noBody());
	}

	public void post() throws ConnectorException
	{
		send("POST", java.net.http.HttpRequest.BodyPublishers.ofByteArray(body));
	}

	public void delete() throws ConnectorException
	{
		send("DELETE", java.net.http.HttpRequest.BodyPublishers.noBody());
	}

	public void close()
	{
	}

	private void send(String method, java.net.http.HttpRequest.BodyPublisher publisher) throws ConnectorException
	{
		RequestHeaders settings = request.getSettings();
		HttpClient.Builder client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL);
		java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.getUrl()))
			.method(method, publisher);
		if (settings.timeoutSeconds > 0)
		{
			client.connectTimeout(Duration.ofSeconds(settings.timeoutSeconds));
			builder.timeout(Duration.ofSeconds(settings.timeoutSeconds));
		}
		if (!ConfigUtils.isNullOrEmpty(settings.proxyServer))
		{
			client.proxy(ProxySelector.of(new InetSocketAddress(settings.proxyServer, settings.proxyPort)));
		}
		for (Map.Entry<String, String> h : request.getHeaders().entrySet())
		{
			builder.header(h.getKey(), h.getValue());
		}
		StringBuilder start = new StringBuilder();
		try
		{
			HttpResponse<InputStream> response = client.build().send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
			statusCode = response.statusCode();
			listener.onStatus(statusCode);
			for (Map.Entry<String, List<String>> h : response.headers().map().entrySet())
			{
				for (String value : h.getValue())
				{
					listener.onHeader(h.getKey(), value);
				}
			}
			try (InputStream in = response.body())
			{
				byte[] buffer = new byte[8192];
				long offset = 0;
				int n;
				while ((n = in.read(buffer)) > 0)
				{
					byte[] chunk = java.util.Arrays.copyOf(buffer, n);
					if (start.length() < 1024)
					{
						start.append(new String(chunk, java.nio.charset.StandardCharsets.UTF_8));
					}
					listener.onChunk(1, offset, n, chunk);
					offset += n;
				}
			}
		}
		catch (IOException e)
		{
			throw new ConnectorException("The request to " + request.getUrl() + " failed: " + ConfigUtils.getMessage(e));
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new ConnectorException("The request to " + request.getUrl() + " was interrupted.");
		}
		if (statusCode < 200 || statusCode >= 300)
		{
			throw new ConnectorException(statusCode, "HTTP " + statusCode + ": " + start);
		}
	}
}
