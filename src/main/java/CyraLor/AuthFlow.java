package CyraLor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * The OAuth 2.0 authorization-code grant (RFC 6749 section 4.1) against the Graph API. In WEB mode (0) the code is
 * the Verifier the caller got back on its own callback; in the desktop mode (1) the flow opens the sign-in dialog,
 * listens on the CallbackURL's loopback port for the redirect that brings the code, and gives up after Timeout
 * seconds. The code is then exchanged at oauth/access_token for the session's token.
 */
public final class AuthFlow
{
	private static final Logger LOG = Logger.getLogger("CyraLor");
	private static final ObjectMapper JSON = new ObjectMapper();

	private AuthFlow()
	{
	}

	/** The sign-in dialog URL: client_id, redirect_uri, scope, state (when the session has one), response_type=code. */
	public static String authorizationUrl(OAuthSession session)
	{
		UrlBuilder url = new UrlBuilder(session.getAuthUrl());
		url.addParam("client_id", session.getClientId());
		url.addParam("redirect_uri", session.getCallbackUrl());
		url.addParam("scope", ConfigUtils.valueOrDefault(session.getParams().get("scope"), ""));
		if (session.getParams().get("state") != null)
		{
			url.addParam("state", session.getParams().get("state"));
		}
		url.addParam("response_type", "code");
		return url.toString();
	}

	public static void start(OAuthSession session, OperationContext conn, boolean exchangeCode, int mode) throws ConnectorException
	{
		String code;
		if (mode == 0)
		{
			// Either parameter name is taken; the first non-empty one wins.
			code = ConfigUtils.firstNonEmpty(conn.getParam("verifier"), conn.getParam("oauthverifier"));
			if (ConfigUtils.isNullOrEmpty(code))
			{
				throw new ConnectorException("No Verifier is given: it is the code the sign-in sent to the CallbackURL.");
			}
		}
		else
		{
			// The Timeout parameter, in seconds; 60 when it is not given.
			code = listen(session, (int)ConfigUtils.toLong(conn.getParam("timeout"), 60));
		}
		if (exchangeCode)
		{
			exchange(session, code);
		}
	}

	/** Waits on the callback's loopback port for the redirect of the sign-in dialog and returns its code. */
	private static String listen(OAuthSession session, int timeoutSeconds) throws ConnectorException
	{
		URI callback = URI.create(session.getCallbackUrl());
		// A callback URL without a port listens on 80, the HTTP default.
		int port = callback.getPort() > 0 ? callback.getPort() : 80;
		// Bound to the loopback address only, with a backlog of one: a single redirect is all it
		// waits for.
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress()))
		{
			String dialog = authorizationUrl(session);
			LOG.info("Sign in to authorize the connection: " + dialog);
			// Without a desktop browser the URL is only in the log, to be opened by hand.
			if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE))
			{
				java.awt.Desktop.getDesktop().browse(URI.create(dialog));
			}
			// When the time is up, one request to the listener itself wakes it with a timeout error.
			HttpUrlHolder wakeUp = new HttpUrlHolder();
			wakeUp.setEndpoint(InetAddress.getLoopbackAddress().getHostAddress(), port, "error=timeout", false);
			Thread timer = new Thread(() ->
			{
				// The long multiplication keeps large timeouts from overflowing int.
				ConfigUtils.sleep(timeoutSeconds * 1000L);
				if (!Thread.currentThread().isInterrupted())
				{
					wakeUp.notifyEndpoint();
				}
			});
			// Daemon, so a sleeping timer does not keep the JVM running.
			timer.setDaemon(true);
			timer.start();
			try (Socket client = server.accept())
			{
				// Any request stops the timer, so no wake-up follows a real callback.
				timer.interrupt();
				String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII)).readLine();
				// The request line is "GET target HTTP/1.1"; its second word is the target with
				// the query.
				String target = line == null ? "" : line.split(" ")[1];
				// A target without '?' gives an empty query, which ends as "no code".
				UrlQuery query = new UrlQuery(target.contains("?") ? target : "");
				OutputStream out = client.getOutputStream();
				// The page is written before the checks, so the browser gets an answer even when
				// the sign-in fails.
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n"
					+ "The sign-in is complete; this window can be closed.\r\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				if ("timeout".equals(query.get("error")))
				{
					throw new ConnectorException("Timeout. Please try again.");
				}
				if (query.get("error") != null)
				{
					session.getResponseParams().put("error", query.get("error"));
					session.getResponseParams().put("error_description", ConfigUtils.valueOrDefault(query.get("error_description"), ""));
					throw new ConnectorException("The sign-in was refused: " + query.get("error"));
				}
				// Checked only when the sign-in sent a state; a missing or different state in the
				// callback is refused.
				if (session.getParams().get("state") != null && !session.getParams().get("state").equals(query.get("state")))
				{
					throw new ConnectorException("The callback's state does not match the sign-in's.");
				}
				if (query.get("code") == null)
				{
					throw new ConnectorException("The callback brought no code.");
				}
				return query.get("code");
			}
		}
		catch (IOException e)
		{
			throw new ConnectorException("The callback listener on port " + port + " failed: " + ConfigUtils.getMessage(e));
		}
	}

	/** Exchanges the code for the session's tokens; an error answer fills the session's response parameters. */
	private static void exchange(OAuthSession session, String code) throws ConnectorException
	{
		UrlBuilder url = new UrlBuilder(session.getTokenUrl());
		url.addParam("client_id", session.getClientId());
		url.addParam("client_secret", session.getClientSecret());
		url.addParam("redirect_uri", session.getCallbackUrl());
		url.addParam("code", code);
		JsonNode answer = getJson(url.toString(), session);
		// Missing fields give null tokens and an expiry of 0.
		session.setTokens(answer.path("access_token").asText(null), answer.path("refresh_token").asText(null),
			answer.path("expires_in").asLong(0));
	}

	/** GETs a JSON document; on an error status its error fields become the session's response parameters. */
	private static JsonNode getJson(String url, OAuthSession session) throws ConnectorException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		HttpConnection http = new HttpConnection(new HttpRequest(url, ConnectionStringParser.getHeaders(session.getAuthConfig())));
		http.setListener(new TransferListener()
		{
			public void onStatus(int status)
			{
			}

			public void onProgress(int type, String channel)
			{
			}

			public void onHeader(String header, String value)
			{
			}

			public void onChunk(int type, long offset, int count, byte[] buffer)
			{
				body.write(buffer, 0, count);
			}
		});
		// A failed GET is held back so its error body can still be read into the session.
		ConnectorException failure = null;
		try
		{
			http.get();
		}
		catch (ConnectorException e)
		{
			failure = e;
		}
		JsonNode answer;
		try
		{
			answer = JSON.readTree(body.toByteArray());
		}
		catch (IOException e)
		{
			// A body that is not JSON rethrows the transport failure when there was one.
			throw failure != null ? failure : new ConnectorException("The token endpoint did not answer JSON.");
		}
		if (failure != null)
		{
			// RFC 6749 errors are flat (error, error_description); the Graph API nests them in an error object.
			JsonNode error = answer.path("error");
			session.getResponseParams().put("error", error.isObject() ? error.path("type").asText("error") : error.asText(""));
			session.getResponseParams().put("error_description",
				error.isObject() ? error.path("message").asText("") : answer.path("error_description").asText(""));
			throw failure;
		}
		return answer;
	}
}
