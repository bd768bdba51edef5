/*
 * Exercises the driver only through DriverManager, with URLs that carry semicolon-separated
 * Name=value settings. The tests cover URL acceptance, validation and listing of properties,
 * quoting, default file locations and the metadata catalog. Each test opens its own connection and
 * closes it.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverTest
{
	static final String URL = "jdbc:instagram:OAuthAccessToken=t;BusinessAccountId=1";

	@Test
	void connectsThroughDriverManagerAndCloses() throws Exception
	{
		Connection c = DriverManager.getConnection(URL);
		assertFalse(c.isClosed());
		assertEquals(URL, c.getMetaData().getURL());
		c.close();
		assertTrue(c.isClosed());
	}

	@Test
	void unknownPropertyIsRefusedUnlessValidationIsOff() throws Exception
	{
		// The message names the unknown property in lower case. The novalidation: segment after
		// the prefix lets the same Foo through.
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL + ";Foo=1"));
		assertTrue(e.getMessage().contains("foo"), e.getMessage());
		try (Connection c = DriverManager.getConnection("jdbc:instagram:novalidation:OAuthAccessToken=t;Foo=1"))
		{
			assertFalse(c.isClosed());
		}
	}

	@Test
	void acceptsOnlyItsOwnUrlsAndListsItsProperties() throws Exception
	{
		Driver driver = DriverManager.getDriver("jdbc:instagram:");
		// Prefix matching ignores case and also accepts a variant with one extra segment.
		assertTrue(driver.acceptsURL("jdbc:instagram:"));
		assertTrue(driver.acceptsURL("JDBC:INSTAGRAM:a=1"));
		assertTrue(driver.acceptsURL("jdbc:cdata:instagram:a=1"));
		assertFalse(driver.acceptsURL("jdbc:mysql://h/db"));
		// As JDBC expects, connect returns null rather than throwing for a foreign URL, so
		// DriverManager can move on to other drivers.
		assertNull(driver.connect("jdbc:mysql://h/db", new Properties()));

		DriverPropertyInfo[] info = driver.getPropertyInfo("jdbc:instagram:", new Properties());
		// get() throws if InitiateOAuth is missing from the list. Its default is OFF, with the
		// three choices in exactly this order.
		DriverPropertyInfo initiate = Arrays.stream(info).filter(p -> p.name.equals("InitiateOAuth")).findFirst().get();
		assertEquals("OFF", initiate.value);
		assertEquals(List.of("OFF", "REFRESH", "GETANDREFRESH"), Arrays.asList(initiate.choices));
		assertEquals("25.0", Arrays.stream(info).filter(p -> p.name.equals("Version")).findFirst().get().value);
	}

	@Test
	void quotedValuesKeepTheirSemicolons() throws Exception
	{
		// Single quotes shield the inner semicolons and equals signs and are dropped from the
		// stored value. InitiateOAuth is not given here and still reads back as OFF.
		try (Connection c = DriverManager.getConnection(URL + ";PseudoColumns='Media=Id;Comments=Id'"))
		{
			assertEquals("Media=Id;Comments=Id", ((cdata.jdbc.instagram.InstagramConnection)c).getSettings().get("PseudoColumns"));
			assertEquals("OFF", ((cdata.jdbc.instagram.InstagramConnection)c).getSettings().get("InitiateOAuth"));
		}
		// A quote that is never closed stays literal, backslash included, so the stored value is
		// 'C:\ as typed.
		try (Connection c = DriverManager.getConnection(URL + ";Location='C:\\"))
		{
			assertEquals("'C:\\", ((cdata.jdbc.instagram.InstagramConnection)c).getSettings().get("Location"));
		}
	}

	@Test
	void defaultLocationsResolveUnderAppDataAndTheCacheLocationIsAFolder(@TempDir Path dir) throws Exception
	{
		// Default locations sit under APPDATA when that variable is set, and under the user's home
		// directory otherwise.
		String base = System.getenv("APPDATA") != null ? System.getenv("APPDATA") : System.getProperty("user.home");
		try (Connection c = DriverManager.getConnection(URL))
		{
			ConnectionSettings settings = ((cdata.jdbc.instagram.InstagramConnection)c).getSettings();
			String cache = settings.getPath("CacheLocation");
			assertTrue(cache.startsWith(Path.of(base).toString() + java.io.File.separator) && !cache.contains("\\"), cache);
			assertEquals(Path.of(cache, "OAuthSettings.txt").toString(), settings.getPath("OAuthSettingsLocation"));
		}
		// The trailing backslash segment is taken as a folder. The #CACHE insert creates cache.db
		// inside dir/cache, which the check after this block confirms.
		try (Connection c = DriverManager.getConnection(URL + ";CacheLocation=" + dir + "\\cache"))
		{
			c.createStatement().executeUpdate("INSERT INTO Media#CACHE (Id) VALUES ('m1')");
		}
		assertTrue(Files.isRegularFile(dir.resolve("cache").resolve("cache.db")));
	}

	@Test
	void metadataListsTablesColumnsKeysAndProcedures() throws Exception
	{
		try (Connection c = DriverManager.getConnection(URL))
		{
			DatabaseMetaData md = c.getMetaData();
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = md.getTables(null, null, "%", null))
			{
				while (rs.next())
				{
					if (rs.getString("TABLE_TYPE").equals("TABLE"))
					{
						tables.add(rs.getString("TABLE_NAME"));
					}
				}
				// last() needs a scrollable result. The 25 rows include other table types, and
				// only three of them are TABLE.
				assertTrue(rs.last());
				assertEquals(25, rs.getRow());
			}
			tables.sort(null);
			assertEquals(List.of("Comments", "IGMedia", "Replies"), tables);

			try (ResultSet rs = md.getColumns(null, null, "Comments", "%"))
			{
				List<String> columns = new ArrayList<String>();
				while (rs.next())
				{
					// DATA_TYPE holds a java.sql.Types code, and JDBCType.valueOf turns it into a
					// name such as VARCHAR.
					columns.add(rs.getString("COLUMN_NAME") + ":" + java.sql.JDBCType.valueOf(rs.getInt("DATA_TYPE")).getName());
				}
				assertTrue(columns.contains("Id:VARCHAR"), columns.toString());
				assertTrue(columns.contains("Likes:INTEGER"), columns.toString());
				assertTrue(columns.contains("Created:TIMESTAMP"), columns.toString());
			}
			try (ResultSet rs = md.getPrimaryKeys(null, null, "Comments"))
			{
				assertTrue(rs.next());
				assertEquals("Id", rs.getString("COLUMN_NAME"));
			}
			List<String> procedures = new ArrayList<String>();
			try (ResultSet rs = md.getProcedures(null, null, "%"))
			{
				while (rs.next())
				{
					procedures.add(rs.getString("PROCEDURE_NAME"));
				}
			}
			// The list is compared unsorted, so getProcedures must return the three names in this
			// order.
			assertEquals(List.of("GetOAuthAccessToken", "GetOAuthAuthorizationURL", "RefreshOAuthAccessToken"), procedures);
		}
	}
}
