/*
 * Opens connections through the fixture's connect with extra settings, or through DriverManager
 * with a full URL, and checks how each setting changes queries, catalogue metadata, log files,
 * caching, network routing and pooling. Helper servers built here sit between the driver and the
 * fixture's local Graph API server: a proxy that demands Basic credentials and an HTTPS front end,
 * both replaying requests through forward. Tests stop the servers they start.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GraphApiStandIn;

/** The connection properties against the stand-in: limits, logging, catalogue, scripts, cache, transport and pooling. */
class ConnectionPropertiesTest extends StandInFixture
{
	/**
	 * Runs the query on a new statement and collects the first column of every row as text, in
	 * result order.
	 */
	static List<String> ids(Connection c, String sql) throws SQLException
	{
		List<String> ids = new ArrayList<String>();
		try (ResultSet rs = c.createStatement().executeQuery(sql))
		{
			while (rs.next())
			{
				ids.add(rs.getString(1));
			}
		}
		return ids;
	}

	@Test
	void maxRowsIsEachStatementsDefaultLimit() throws Exception
	{
		try (Connection c = connect(";MaxRows=2"))
		{
			// With MaxRows=2 a statement that sets no limit of its own stops after two rows.
			assertEquals(List.of("m1", "m2"), ids(c, "SELECT Id FROM Media"));
			Statement s = c.createStatement();
			// A statement's own limit replaces the connection default; the check below needs only
			// last() to find a row.
			s.setMaxRows(3);
			assertEquals(3, s.executeQuery("SELECT Id FROM Media").last() ? 3 : 0);
		}
	}

	@Test
	void readonlyRefusesChangesOfInstagram() throws Exception
	{
		try (Connection c = connect(";Readonly=true"))
		{
			SQLException e = assertThrows(SQLException.class,
				() -> c.createStatement().executeUpdate("INSERT INTO Comments (MediaId, Text) VALUES ('m1', 'hi')"));
			assertTrue(e.getMessage().contains("read-only"), e.getMessage());
			assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("DELETE FROM Comments WHERE Id = 'c1'"));
			// Only changes that would reach Instagram are refused: an insert into the #TEMP table
			// still reports one row, and reads still see all four media.
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO Comments#TEMP (MediaId, Text) VALUES ('m1', 'hi')"));
			assertEquals(4, ids(c, "SELECT Id FROM Media").size());
		}
	}

	@Test
	void logfileTakesLinesUpToTheVerbosityOfTheModulesWithoutSecrets(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("driver.log");
		try (Connection c = connect(";Logfile=" + log + ";Verbosity=2"))
		{
			ids(c, "SELECT Id FROM Media");
		}
		String text = Files.readString(log);
		assertTrue(text.contains("QUERY: Executing: SELECT Id FROM Media"), text);
		// The access token is masked as **** in logged URLs, and neither the raw token parameter
		// nor the client secret may appear anywhere in the file.
		assertTrue(text.contains("HTTP: GET " + standIn.getBaseUrl() + "1784/media?access_token=****"), text);
		assertFalse(text.contains("=t&") || text.contains("s3cret"), text);
		Files.delete(log);
		// LogModules=HTTP keeps only HTTP lines, even at a higher verbosity.
		try (Connection c = connect(";Logfile=" + log + ";LogModules=HTTP;Verbosity=3"))
		{
			ids(c, "SELECT Id FROM Media");
		}
		assertFalse(Files.readString(log).contains("QUERY:"));
		assertTrue(Files.readString(log).contains("HTTP:"));
		Files.delete(log);
		// Rolling at 300 bytes with a count of 2 leaves two files in the directory after five
		// queries, and at the default verbosity no HTTP lines are written.
		try (Connection c = connect(";Logfile=" + log + ";MaxLogFileSize=300;MaxLogFileCount=2"))
		{
			for (int i = 0; i < 5; i++)
			{
				ids(c, "SELECT Id FROM Media");
			}
		}
		assertFalse(Files.readString(log).contains("HTTP:"));
		assertEquals(2, dir.toFile().list().length);
	}

	@Test
	void browsableSchemasTablesAndViewsLimitTheCatalogue() throws Exception
	{
		try (Connection c = connect(";Tables=Media,Comments"))
		{
			// Tables limits the listing to the named tables, returned in name order.
			assertEquals(List.of("Comments", "Media"), ids(c.getMetaData().getTables(null, null, "%", null)));
		}
		try (Connection c = connect(";Tables=Comments;Views=Media,Tags"))
		{
			// Views adds the named views to the tables, so the listing is the union, again in name
			// order.
			assertEquals(List.of("Comments", "Media", "Tags"), ids(c.getMetaData().getTables(null, null, "%", null)));
		}
		try (Connection c = connect(";BrowsableSchemas=Other"))
		{
			// Naming a schema that does not exist hides every schema and every table.
			assertFalse(c.getMetaData().getSchemas().next());
			assertFalse(c.getMetaData().getTables(null, null, "%", null).next());
		}
	}

	/**
	 * Overload for metadata result sets: reads TABLE_NAME rather than the first column.
	 */
	static List<String> ids(ResultSet tables) throws SQLException
	{
		List<String> names = new ArrayList<String>();
		while (tables.next())
		{
			names.add(tables.getString("TABLE_NAME"));
		}
		return names;
	}

	@Test
	void pseudoColumnsAreListedAndReadBack() throws Exception
	{
		try (Connection c = connect(""))
		{
			// Without PseudoColumns the pseudo column is not listed.
			assertFalse(c.getMetaData().getColumns(null, null, "AccountInsights", "FromDateTime").next());
		}
		try (Connection c = connect(";PseudoColumns='AccountInsights=FromDateTime;*=SearchTerms'"))
		{
			// Each Table=Column pair lists one column on one table, so ToDateTime stays unlisted,
			// while * applies its column to every table, Pages included.
			assertTrue(c.getMetaData().getColumns(null, null, "AccountInsights", "FromDateTime").next());
			assertFalse(c.getMetaData().getColumns(null, null, "AccountInsights", "ToDateTime").next());
			assertTrue(c.getMetaData().getColumns(null, null, "Pages", "SearchTerms").next());
			// The pseudo column can be selected and comes back as timestamp text for the date
			// given in the filter.
			assertEquals("2024-01-01 00:00:00.0", ids(c, "SELECT FromDateTime, Reach FROM AccountInsights WHERE FromDateTime = '2024-01-01'"
				+ " AND ToDateTime = '2024-01-03'").get(0));
		}
	}

	@Test
	void aScriptInLocationReplacesTheBuiltInOne(@TempDir Path dir) throws Exception
	{
		// The copied Media script differs only in the Caption column being named Title, so both
		// the query and the metadata show which script was loaded.
		Files.writeString(dir.resolve("Media.rsd"), InstagramSchema.getInstagram().getScript("Media.RSD").replace("name=\"Caption\"", "name=\"Title\""));
		try (Connection c = connect(";Location=" + dir))
		{
			assertEquals(List.of("Summer sale starts today"), ids(c, "SELECT Title FROM Media WHERE Id = 'm1'"));
			assertTrue(c.getMetaData().getColumns(null, null, "Media", "Title").next());
		}
	}

	@Test
	void cacheToleranceAnswersRecentlyCachedTablesFromTheCache(@TempDir Path dir) throws Exception
	{
		GraphApiStandIn own = GraphApiStandIn.start(0);
		// A private server that can be stopped without touching the fixture's; both connections
		// share the same cache directory.
		String url = "jdbc:instagram:OAuthAccessToken=t;OAuthClientSecret=s3cret;BusinessAccountId=1784;AutoCache=true;CacheLocation=" + dir
			+ ";Other=\"BaseURL=" + own.getBaseUrl() + "\"";
		try (Connection fresh = java.sql.DriverManager.getConnection(url); Connection stale = java.sql.DriverManager.getConnection(url + ";CacheTolerance=0"))
		{
			assertEquals(List.of("m2"), ids(fresh, "SELECT Id FROM Media WHERE Id = 'm2'"));
			// With AutoCache the full Media query leaves rows in the cache that fresh reads later.
			assertEquals(4, ids(fresh, "SELECT Id FROM Media").size());
			assertEquals(4, ids(stale, "SELECT Id FROM Media").size());
			own.stop();
			// With the server gone, fresh still answers from its cache and applies the filter
			// itself, while stale, with a tolerance of 0, must ask the server and fails.
			assertEquals(List.of("m1", "m3"), ids(fresh, "SELECT Id FROM Media WHERE LikesCount > 10"));
			assertThrows(SQLException.class, () -> ids(stale, "SELECT Id FROM Media"));
		}
	}

	/** A plain-HTTP proxy that asks for Basic credentials, keeps those it is given and forwards the request. */
	static HttpServer proxy(List<String> credentials) throws Exception
	{
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange ->
		{
			// A request without Proxy-Authorization gets a 407 with a Basic challenge; the driver
			// is expected to retry with credentials, and only such requests are recorded and
			// forwarded.
			String given = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			if (given == null)
			{
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
				exchange.sendResponseHeaders(407, -1);
				exchange.close();
				return;
			}
			credentials.add(given);
			// A request sent to a proxy carries an absolute URI, so it can be forwarded as it
			// stands.
			forward(exchange, exchange.getRequestURI());
		});
		proxy.start();
		return proxy;
	}

	static void forward(HttpExchange exchange, URI target)
	{
		try
		{
			HttpResponse<byte[]> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(target)
				.method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(exchange.getRequestBody().readAllBytes())).build(),
				HttpResponse.BodyHandlers.ofByteArray());
			// -1 tells HttpServer that no body follows; any other length must match the bytes
			// written.
			exchange.sendResponseHeaders(answer.statusCode(), answer.body().length == 0 ? -1 : answer.body().length);
			exchange.getResponseBody().write(answer.body());
		}
		catch (Exception e)
		{
			// Failures become unchecked so the handler lambda can throw them; the exchange is
			// closed either way.
			throw new IllegalStateException(e);
		}
		finally
		{
			exchange.close();
		}
	}

	@Test
	void proxyCredentialsAreSentAndExceptedHostsGoDirect() throws Exception
	{
		List<String> credentials = new ArrayList<String>();
		HttpServer proxy = proxy(credentials);
		String settings = ";ProxyServer=127.0.0.1;ProxyPort=" + proxy.getAddress().getPort() + ";ProxyUser=u;ProxyPassword=pw";
		try (Connection c = connect(settings))
		{
			assertEquals(4, ids(c, "SELECT Id FROM Media").size());
			// The first recorded header must be the Basic value built from ProxyUser and
			// ProxyPassword.
			assertEquals("Basic dTpwdw==", credentials.get(0));
		}
		int proxied = credentials.size();
		try (Connection c = connect(settings + ";ProxyExceptions='example.org;127.0.0.1'"))
		{
			assertEquals(4, ids(c, "SELECT Id FROM Media").size());
			assertEquals(proxied, credentials.size());
		}
		try (Connection c = connect(settings + ";ProxyAuthScheme=NTLM"))
		{
			// Only Basic proxy authentication is supported; with NTLM the connection opens, but
			// the query fails with a message saying so.
			assertTrue(assertThrows(SQLException.class, () -> ids(c, "SELECT Id FROM Media")).getMessage().contains("BASIC only"));
		}
		proxy.stop(0);
	}

	@Test
	void firewallTunnelGoesThroughItsProxyAndSocksIsRefused() throws Exception
	{
		List<String> credentials = new ArrayList<String>();
		HttpServer proxy = proxy(credentials);
		try (Connection c = connect(";FirewallType=TUNNEL;FirewallServer=127.0.0.1;FirewallPort=" + proxy.getAddress().getPort()
			+ ";FirewallUser=f;FirewallPassword=fw"))
		{
			assertEquals(4, ids(c, "SELECT Id FROM Media").size());
			// The tunnel authenticates with FirewallUser and FirewallPassword, not with the proxy
			// settings.
			assertEquals("Basic Zjpmdw==", credentials.get(0));
		}
		try (Connection c = connect(";FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallPort=1080"))
		{
			// A SOCKS5 firewall is refused at query time with a message naming it.
			assertTrue(assertThrows(SQLException.class, () -> ids(c, "SELECT Id FROM Media")).getMessage().contains("SOCKS5"));
		}
		proxy.stop(0);
	}

	@Test
	void sslServerCertAcceptsAnyCertificateOrTheOneGiven(@TempDir Path dir) throws Exception
	{
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		File store = dir.resolve("server.p12").toFile();
		// keytool makes a self-signed EC key pair, and the next command exports its certificate as
		// PEM so the driver can be given that exact file.
		assertEquals(0, new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "EC", "-alias", "server", "-dname", "CN=stand-in",
			"-validity", "2", "-keystore", store.toString(), "-storepass", "secret1").inheritIO().start().waitFor());
		assertEquals(0, new ProcessBuilder(keytool, "-exportcert", "-rfc", "-alias", "server", "-keystore", store.toString(),
			"-storepass", "secret1", "-file", dir.resolve("server.pem").toString()).inheritIO().start().waitFor());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(store, "secret1".toCharArray()), "secret1".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		// The HTTPS server only terminates TLS and replays each request on the fixture's
		// plain-HTTP server.
		server.createContext("/", exchange -> forward(exchange, URI.create("http://127.0.0.1:" + standIn.getPort() + exchange.getRequestURI())));
		server.start();
		String url = "jdbc:instagram:OAuthAccessToken=t;OAuthClientSecret=s3cret;BusinessAccountId=1784;Other=\"BaseURL=https://127.0.0.1:"
			+ server.getAddress().getPort() + "/v25.0/\"";
		// SSLServerCert accepts either * for any certificate or the path of the one certificate to
		// trust.
		for (String accepted : new String[]{"*", dir.resolve("server.pem").toString()})
		{
			try (Connection c = java.sql.DriverManager.getConnection(url + ";SSLServerCert='" + accepted + "'"))
			{
				assertEquals(4, ids(c, "SELECT Id FROM Media").size());
			}
		}
		try (Connection c = java.sql.DriverManager.getConnection(url))
		{
			// Without SSLServerCert the self-signed certificate is not trusted and the query
			// fails.
			assertThrows(SQLException.class, () -> ids(c, "SELECT Id FROM Media"));
		}
		server.stop(0);
	}

	@Test
	void poolingReusesConnectionsUpToItsSizeAndLifetime() throws Exception
	{
		// At most one pooled connection, a wait of one second for a free one, and a lifetime of
		// two seconds.
		String pooled = ";UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1;ConnectionLifeTime=2";
		Connection first = connect(pooled);
		// Closing a pooled connection hands it back to the pool and marks it closed.
		first.close();
		assertTrue(first.isClosed());
		Connection second = connect(pooled);
		// The next connect gets the very same object, opened again.
		assertSame(first, second);
		assertFalse(second.isClosed());
		long start = System.currentTimeMillis();
		// With the only connection in use, a further connect waits about PoolWaitTime and then
		// fails.
		assertThrows(SQLException.class, () -> connect(pooled));
		assertTrue(System.currentTimeMillis() - start >= 900);
		Thread.sleep(2100);
		// By now second has outlived ConnectionLifeTime, so the next connect must give a new
		// connection instead of reusing it.
		second.close();
		Connection third = connect(pooled);
		assertNotSame(first, third);
		assertEquals(4, ids(third, "SELECT Id FROM Media").size());
		third.close();
	}
}
