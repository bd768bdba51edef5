/*
 * Runs one HTTP exchange for each get, post or delete call, and builds a fresh JDK client every
 * time. The request's settings set the timeouts, the proxy and its credentials, and the accepted
 * server certificate before anything is sent. The answer is streamed to the listener as it
 * arrives, so a listener must be set before the first call. The first part of the body is kept to
 * give the text of the error raised for a non-2xx status. statusCode holds the status of the
 * latest answer.
 */
package CyraLor;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.security.cert.X509Certificate;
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
	/**
	 * Only post reads the body; without setBody it sends zero bytes.
	 */
	private byte[] body = new byte[0];
	/**
	 * Stays 0 until a response arrives, and keeps the previous status if a later send fails before
	 * its answer.
	 */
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

	/**
	 * Holds nothing to release: each send builds its own client and closes the body stream itself.
	 */
	public void close()
	{
	}

	/**
	 * The proxy, its credentials and the server certificate accepted, from the connection's settings: ProxyServer (or
	 * the FirewallServer with FirewallType=TUNNEL, or with ProxyAutoDetect the JDK's default selector, which reads
	 * the system's proxy settings) except for the hosts of ProxyExceptions; ProxyUser and ProxyPassword with
	 * ProxyAuthScheme BASIC; SSLServerCert. The JDK's client takes only HTTP proxies, authenticates to them with
	 * BASIC only, and tunnels TLS through CONNECT: SOCKS, the other schemes and ProxySSLType=ALWAYS are refused.
	 */
	private static void transport(HttpClient.Builder client, RequestHeaders headers) throws ConnectorException
	{
		// Without settings, empty tables are used so the lookups below need no null checks.
		ConnectionSettings s = headers.settings != null ? headers.settings
			: new ConnectionSettings(null, new java.util.Hashtable<String, String>(), new java.util.Hashtable<String, String>());
		// Upper-cased with NONE as the default, so "socks5" becomes SOCKS5 and is refused, and
		// "tunnel" matches TUNNEL.
		String firewall = ConfigUtils.valueOrDefault(s.get("firewalltype"), "NONE").toUpperCase();
		if (firewall.startsWith("SOCKS"))
		{
			throw new ConnectorException("FirewallType=" + firewall + " is not supported: the JDK's HTTP client takes only HTTP proxies.");
		}
		boolean tunnel = firewall.equals("TUNNEL");
		// With TUNNEL, the firewall host and port replace the request's proxy. A missing firewall
		// port reads as 0.
		String host = tunnel ? s.get("firewallserver") : headers.proxyServer;
		int port = tunnel ? (int)ConfigUtils.toLong(s.get("firewallport"), 0) : headers.proxyPort;
		// An explicit host is used first, then the JDK default selector if auto-detect is on.
		// Otherwise null means no proxy, and all of the proxy steps are skipped.
		ProxySelector proxy = !ConfigUtils.isNullOrEmpty(host) ? ProxySelector.of(new InetSocketAddress(host, port))
			: ConfigUtils.toBoolean(s.get("proxyautodetect"), false) ? ProxySelector.getDefault() : null;
		if (proxy != null)
		{
			if ("ALWAYS".equalsIgnoreCase(s.get("proxyssltype")))
			{
				throw new ConnectorException("ProxySSLType=ALWAYS is not supported: the JDK's HTTP client speaks plain HTTP to a proxy and tunnels TLS through it.");
			}
			// Spaces are removed and the text is split on ';', so "a.com; b.com" gives [a.com,
			// b.com]. Matching is on the whole host name, ignoring case, with no wildcards.
			List<String> exceptions = List.of(ConfigUtils.valueOrDefault(s.get("proxyexceptions"), "").replace(" ", "").split(";"));
			client.proxy(new ProxySelector()
			{
				@Override
				public List<java.net.Proxy> select(URI uri)
				{
					return exceptions.stream().anyMatch(h -> h.equalsIgnoreCase(uri.getHost())) ? List.of(java.net.Proxy.NO_PROXY) : proxy.select(uri);
				}

				@Override
				public void connectFailed(URI uri, java.net.SocketAddress address, IOException e)
				{
					// Passes failures on so the wrapped selector, such as the JDK default, can
					// note them.
					proxy.connectFailed(uri, address, e);
				}
			});
			// A tunnel uses the firewall credentials and always the BASIC scheme.
			String user = s.get(tunnel ? "firewalluser" : "proxyuser");
			String password = ConfigUtils.valueOrDefault(s.get(tunnel ? "firewallpassword" : "proxypassword"), "");
			String scheme = tunnel ? "BASIC" : ConfigUtils.valueOrDefault(s.get("proxyauthscheme"), "BASIC").toUpperCase();
			// With no user, or with scheme NONE, no authenticator is set and proxy challenges go
			// unanswered.
			if (!ConfigUtils.isNullOrEmpty(user) && !scheme.equals("NONE"))
			{
				if (!scheme.equals("BASIC"))
				{
					throw new ConnectorException("ProxyAuthScheme=" + scheme + " is not supported: the JDK's HTTP client authenticates to a proxy with BASIC only.");
				}
				client.authenticator(new java.net.Authenticator()
				{
					@Override
					protected java.net.PasswordAuthentication getPasswordAuthentication()
					{
						// Answers only proxy challenges. Null for a server challenge lets a 401
						// reach the listener as an ordinary status.
						return getRequestorType() == RequestorType.PROXY ? new java.net.PasswordAuthentication(user, password.toCharArray()) : null;
					}
				});
			}
		}
		if (!ConfigUtils.isNullOrEmpty(s.get("sslservercert")))
		{
			client.sslContext(trusting(s.get("sslservercert")));
		}
	}

	/** TLS that accepts any server certificate ("*"), or only the one of a PEM certificate (its text or a file path). */
	private static javax.net.ssl.SSLContext trusting(String cert) throws ConnectorException
	{
		try
		{
			// "*" leaves accepted null. Text containing -----BEGIN is read as the PEM itself, and
			// any other text is read as a file path. Either way, the text is decoded as US-ASCII
			// bytes.
			java.security.cert.Certificate accepted = cert.equals("*") ? null : java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream((cert.contains("-----BEGIN") ? cert
					: java.nio.file.Files.readString(java.nio.file.Path.of(cert))).getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
			javax.net.ssl.TrustManager trust = new javax.net.ssl.X509ExtendedTrustManager()
			{
				private void check(X509Certificate[] chain) throws java.security.cert.CertificateException
				{
					// Only chain[0], the server's own certificate, is compared with the accepted
					// one.
					if (accepted != null && !accepted.equals(chain[0]))
					{
						throw new java.security.cert.CertificateException("The server's certificate is not the one SSLServerCert gives.");
					}
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
				{
					check(chain);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType, java.net.Socket socket) throws java.security.cert.CertificateException
				{
					check(chain);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType, javax.net.ssl.SSLEngine engine) throws java.security.cert.CertificateException
				{
					check(chain);
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
				{
					// A client connection never receives client certificates, so these checks
					// refuse outright.
					throw new java.security.cert.CertificateException("Client certificates are not checked here.");
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType, java.net.Socket socket) throws java.security.cert.CertificateException
				{
					checkClientTrusted(chain, authType);
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType, javax.net.ssl.SSLEngine engine) throws java.security.cert.CertificateException
				{
					checkClientTrusted(chain, authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			};
			javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered, and a null random means the
			// default SecureRandom.
			context.init(null, new javax.net.ssl.TrustManager[]{trust}, null);
			return context;
		}
		catch (IOException | java.security.GeneralSecurityException e)
		{
			// A file that cannot be read and a PEM that does not parse both end up as this one
			// error.
			throw new ConnectorException("SSLServerCert could not be read: " + ConfigUtils.getMessage(e));
		}
	}

	private void send(String method, java.net.http.HttpRequest.BodyPublisher publisher) throws ConnectorException
	{
		RequestHeaders settings = request.getSettings();
		// A new client for each send. NORMAL follows redirects except from HTTPS to HTTP.
		HttpClient.Builder client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL);
		java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.getUrl()))
			.method(method, publisher);
		// A timeout of 0 or less sets no limit on either connecting or the whole request.
		if (settings.timeoutSeconds > 0)
		{
			client.connectTimeout(Duration.ofSeconds(settings.timeoutSeconds));
			builder.timeout(Duration.ofSeconds(settings.timeoutSeconds));
		}
		// Runs before build because it changes the builder, and an unsupported setting throws
		// before any traffic is sent.
		transport(client, settings);
		for (Map.Entry<String, String> h : request.getHeaders().entrySet())
		{
			builder.header(h.getKey(), h.getValue());
		}
		// Collects the start of the body to use as the error text when the status is not 2xx.
		StringBuilder start = new StringBuilder();
		try
		{
			// ofInputStream streams the body instead of buffering all of it.
			HttpResponse<InputStream> response = client.build().send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
			statusCode = response.statusCode();
			new ConnectionLog().log(2, LogCategory.HTTP, method + " " + request.getUrl() + " " + statusCode);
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
				// read returns -1 at the end of the stream, which ends the loop.
				while ((n = in.read(buffer)) > 0)
				{
					// The buffer is reused by the next read, so each chunk handed on is its own
					// copy.
					byte[] chunk = java.util.Arrays.copyOf(buffer, n);
					// The length is checked before appending, so one whole chunk of up to 8192
					// bytes can be added. Each chunk is decoded alone, so a multibyte character
					// split across two chunks decodes wrongly.
					if (start.length() < 1024)
					{
						start.append(new String(chunk, java.nio.charset.StandardCharsets.UTF_8));
					}
					// offset counts the bytes delivered before this chunk: chunks of 8192 and 100
					// bytes get offsets 0 and 8192.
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
			// Restores the interrupt flag that was cleared when the exception was thrown, so
			// callers can still see it.
			Thread.currentThread().interrupt();
			throw new ConnectorException("The request to " + request.getUrl() + " was interrupted.");
		}
		if (statusCode < 200 || statusCode >= 300)
		{
			// Raised only after the whole body has reached the listener. A 404 gives, for example,
			// "HTTP 404: " followed by the start of the body.
			throw new ConnectorException(statusCode, "HTTP " + statusCode + ": " + start);
		}
	}
}
