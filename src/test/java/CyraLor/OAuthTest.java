/*
 * Exercises the driver's OAuth flow against the GraphApiStandIn server that StandInFixture starts.
 * It covers the authorization-URL, access-token and refresh procedures, page tokens,
 * InitiateOAuth=GETANDREFRESH with a saved settings file, and refusal of a wrong client secret.
 * Every connection comes from app, which fixes client id app1 and business account 1784 and points
 * BaseURL at that server. signIn plays the browser for the procedures, while the GETANDREFRESH
 * test runs its own browser thread. Row counts taken after authentication show that later data
 * requests use the token just obtained.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The OAuth procedures and InitiateOAuth against the stand-in's sign-in (client app1, secret s3cret). */
class OAuthTest extends StandInFixture
{
	/**
	 * Static, so JUnit creates one directory for the whole class, and app's default oauth.txt path
	 * is the same for every test that does not name its own.
	 */
	@TempDir
	static Path store;

	/**
	 * The extra settings are appended as given after the quoted Other value, so a non-empty extra
	 * must start with ';', as each caller's does.
	 */
	static Connection app(String secret, String extra) throws SQLException
	{
		// A caller that names its own OAuthSettingsLocation keeps it, as the GETANDREFRESH test
		// does; otherwise the class-wide store directory is used.
		if (!extra.contains("OAuthSettingsLocation"))
			extra += ";OAuthSettingsLocation=" + store.resolve("oauth.txt");
		return DriverManager.getConnection("jdbc:instagram:OAuthClientId=app1;OAuthClientSecret=" + secret
			+ ";BusinessAccountId=1784;Other=\"BaseURL=" + standIn.getBaseUrl() + "\"" + extra);
	}

	/** What a browser does with the sign-in URL: the stand-in signs in and redirects to the callback. */
	static String signIn(String url) throws Exception
	{
		// The default HttpClient does not follow redirects, so the answer is the redirect itself
		// and the callback on port 9 is never contacted.
		HttpResponse<Void> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
			HttpResponse.BodyHandlers.discarding());
		// Optional.get throws NoSuchElementException if the answer has no Location header, which
		// fails the calling test.
		return answer.headers().firstValue("Location").get();
	}

	@Test
	void proceduresGetAndRefreshTokensThatDataRequestsThenUse() throws Exception
	{
		try (Connection c = app("s3cret", ""))
		{
			// The procedure only builds the URL; the assertion checks that Scope and State are
			// copied into its query, in that order, followed by response_type=code.
			ResultSet url = c.createStatement().executeQuery(
				"EXEC GetOAuthAuthorizationURL CallbackUrl = 'http://127.0.0.1:9/', Scope = 'instagram_basic', State = 's'");
			assertTrue(url.next());
			assertTrue(url.getString("URL").contains("scope=instagram_basic&state=s&response_type=code"), url.getString("URL"));
			String redirect = signIn(url.getString("URL"));
			assertTrue(redirect.startsWith("http://127.0.0.1:9/?code=") && redirect.endsWith("&state=s"), redirect);

			CallableStatement get = c.prepareCall("EXEC GetOAuthAccessToken AuthMode = ?, Verifier = ?, CallbackUrl = ?");
			get.setString(1, "WEB");
			get.setString(2, redirect.replaceAll(".*code=([^&]*).*", "$1"));
			get.setString(3, "http://127.0.0.1:9/");
			ResultSet tokens = get.executeQuery();
			assertTrue(tokens.next());
			String token = tokens.getString("OAuthAccessToken");
			// The server issues one value as both access and refresh token, and 2592000 seconds is
			// 30 days of 86400 seconds.
			assertEquals(token, tokens.getString("OAuthRefreshToken"));
			assertEquals("2592000", tokens.getString("ExpiresIn"));
			// Four Media rows show that data requests on this connection use the token just
			// obtained.
			assertEquals(4, count(c, "SELECT Id FROM Media"));

			ResultSet refreshed = c.createStatement().executeQuery("EXEC RefreshOAuthAccessToken OAuthRefreshToken = '" + token + "'");
			assertTrue(refreshed.next());
			assertTrue(refreshed.getString("OAuthAccessToken").startsWith("token-"));
			assertTrue(!refreshed.getString("OAuthAccessToken").equals(token));
		}
	}

	static int count(Connection c, String sql) throws SQLException
	{
		int n = 0;
		for (ResultSet rs = c.createStatement().executeQuery(sql); rs.next();)
		{
			n++;
		}
		return n;
	}

	@Test
	void pageAuthenticationStoresThePageToken() throws Exception
	{
		try (Connection c = app("s3cret", ";AuthenticateAsPage=true"))
		{
			// With AuthenticateAsPage, refreshing returns the page token, with ExpiresIn -1 rather
			// than a number of seconds.
			ResultSet tokens = c.createStatement().executeQuery("EXEC RefreshOAuthAccessToken OAuthRefreshToken = 't'");
			assertTrue(tokens.next());
			assertEquals("page-token-201", tokens.getString("OAuthAccessToken"));
			assertEquals("-1", tokens.getString("ExpiresIn"));
		}
	}

	@Test
	void getAndRefreshSignsInOnceThenReadsTheSavedToken(@TempDir Path dir) throws Exception
	{
		int port;
		// Binding port 0 lets the system pick a free port; the socket closes before the driver
		// opens its callback listener on that port.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		String callback = "http://127.0.0.1:" + port + "/";
		Path saved = dir.resolve("oauth.txt");
		// With GETANDREFRESH, opening the connection performs the sign-in itself: the driver
		// listens on CallbackURL and writes the tokens to the given file.
		String settings = ";InitiateOAuth=GETANDREFRESH;Timeout=10;CallbackURL=" + callback + ";OAuthSettingsLocation=" + saved;
		Thread browser = new Thread(() ->
		{
			// The user's browser: once the driver listens on the callback, sign in and follow the redirect there.
			HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build();
			// Up to 100 tries 100 ms apart give the driver about ten seconds to start listening;
			// each failure, such as a refused connection, is swallowed and retried.
			for (int i = 0; i < 100; i++)
			{
				try
				{
					Thread.sleep(100);
					// Unlike signIn, this client follows redirects, so the final request reaches
					// the driver's callback listener and hands it the code.
					http.send(HttpRequest.newBuilder(URI.create(standIn.getBaseUrl() + "dialog/oauth?client_id=app1&response_type=code"
						+ "&redirect_uri=" + URLEncoder.encode(callback, StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString());
					return;
				}
				catch (Exception notListeningYet)
				{
				}
			}
		});
		browser.start();
		// This call returns only after the browser thread's redirect has reached the driver.
		try (Connection c = app("s3cret", settings))
		{
			assertEquals(4, count(c, "SELECT Id FROM Media"));
		}
		browser.join();
		Properties tokens = new Properties();
		// The file is read as Java properties, in which the token key is stored in lower case.
		tokens.load(Files.newBufferedReader(saved));
		assertTrue(tokens.getProperty("oauthaccesstoken").startsWith("token-"));
		// No browser this time: the saved token is used without a new sign-in.
		try (Connection c = app("s3cret", settings))
		{
			// Nothing signs in this time, so this query can only succeed with the token saved by
			// the first connection.
			assertEquals(1, count(c, "SELECT * FROM InstagramBusinessProfile"));
		}
	}

	@Test
	void wrongSecretsAreRefused() throws Exception
	{
		try (Connection c = app("wrong", ""))
		{
			// The server's own error text for the token exchange is passed through unchanged as
			// the SQLException message.
			SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery(
				"EXEC GetOAuthAccessToken AuthMode = 'WEB', Verifier = 'x', CallbackUrl = 'http://127.0.0.1:9/'"));
			assertEquals("OAuthException : Error validating client secret.", e.getMessage());
			// Data requests carry appsecret_proof, which the stand-in checks against its app secret.
			SQLException proof = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:instagram:"
				+ "OAuthAccessToken=t;OAuthClientSecret=wrong;BusinessAccountId=1784;Other=\"BaseURL=" + standIn.getBaseUrl() + "\"")
				.createStatement().executeQuery("SELECT * FROM Media"));
			assertTrue(proof.getMessage().contains("Invalid appsecret_proof"), proof.getMessage());
			SQLException licence = assertThrows(SQLException.class, () -> c.createStatement().executeQuery(
				"EXEC SYS_ACTIVATELICENSE ProductKey = 'k', FileLocation = 'f'"));
			assertTrue(licence.getMessage().contains("refused"));
		}
	}
}
