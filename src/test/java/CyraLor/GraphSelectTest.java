/*
 * Runs SQL through connect and column, inherited from StandInFixture, against the server at
 * standIn.getBaseUrl(), and checks the rows each table yields. column runs one statement and
 * returns the named column's values as strings in row order. connect appends its argument to the
 * connection settings.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SELECT through DriverManager against the Graph API stand-in. */
class GraphSelectTest extends StandInFixture
{
	@Test
	void mediaComesFromEveryPage() throws Exception
	{
		// The stand-in pages by two, so the four media of account 1784 take two requests.
		assertEquals(List.of("m1", "m2", "m3", "m4"), column("SELECT * FROM Media", "Id"));
		// A second pass reads the first row directly: LikesCount as an int and Created as a
		// timestamp. The timestamp's instant must match exactly, so no local time-zone shift is
		// allowed.
		try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM Media"))
		{
			assertTrue(rs.next());
			assertEquals(25, rs.getInt("LikesCount"));
			assertEquals(java.time.Instant.parse("2024-01-05T10:00:00Z"), rs.getTimestamp("Created").toInstant());
		}
	}

	@Test
	void preparedStatementBindsTheMediaId() throws Exception
	{
		try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement("SELECT Id, Text FROM Comments WHERE MediaId = ?"))
		{
			ps.setString(1, "m1");
			List<String> texts = new ArrayList<String>();
			try (ResultSet rs = ps.executeQuery())
			{
				// Only two columns come back, not the table's full set, so the prepared query's
				// projection is honoured.
				assertEquals(2, rs.getMetaData().getColumnCount());
				while (rs.next())
				{
					texts.add(rs.getString("Id") + ":" + rs.getString("Text"));
				}
			}
			assertEquals(List.of("c1:Great prices", "c2:See you there"), texts);
		}
	}

	@Test
	void eachPlainTableReturnsItsRows() throws Exception
	{
		assertEquals(List.of("cornerstore"), column("SELECT * FROM InstagramBusinessProfile", "UserName"));
		// The page without a business account is left out.
		assertEquals(List.of("1784"), column("SELECT * FROM InstagramPages", "InstagramBusinessAccountId"));
		// Rows keep the server's order, and equal values such as the two granted entries are not
		// merged.
		assertEquals(List.of("granted", "granted", "declined"), column("SELECT * FROM Permissions", "Status"));
		assertEquals(List.of("m5"), column("SELECT * FROM Tags", "Id"));
		assertEquals(List.of("1784", "1784"), column("SELECT * FROM Stories", "InstagramBusinessAccountId"));
		assertEquals(List.of("Posted in bio"), column("SELECT * FROM Replies WHERE CommentId = 'c3'", "Text"));
		// The filter value comes back in the CommentId column of the reply row.
		assertEquals(List.of("c3"), column("SELECT * FROM Replies WHERE CommentId = 'c3'", "CommentId"));
		assertEquals(List.of("REELS"), column("SELECT * FROM IGMedia WHERE Id = 'm2'", "MediaProductType"));
		assertEquals(List.of("Porto", "Lisbon"), column("SELECT * FROM Pages WHERE SearchTerms = 'bakery'", "City"));
	}

	@Test
	void errorsAndMissingObjects() throws Exception
	{
		SQLException unknownTable = assertThrows(SQLException.class, () -> column("SELECT * FROM Nope", "Id"));
		assertTrue(unknownTable.getMessage().contains("Nope"));
		// An id the API does not know answers "Object with ID ... does not exist", which means no rows.
		assertEquals(List.of(), column("SELECT * FROM IGMedia WHERE Id = 'zz'", "Id"));
		// A wrong token is passed, with BaseURL nested in double quotes inside Other. The
		// connection still opens, and the API's error text reaches the SQLException at the first
		// query.
		try (Connection c = DriverManager.getConnection("jdbc:instagram:OAuthAccessToken=wrong;BusinessAccountId=1784;Other=\"BaseURL="
			+ standIn.getBaseUrl() + "\""))
		{
			SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM Media"));
			assertTrue(e.getMessage().contains("Invalid OAuth access token"), e.getMessage());
		}
		// Writes are refused; column is reused here only to run the statement.
		SQLException update = assertThrows(SQLException.class, () -> column("UPDATE Comments SET Text = 'x' WHERE Id = 'c1'", "Id"));
		assertTrue(update.getMessage().contains("is not supported"), update.getMessage());
	}

	@Test
	void connectOnOpenTestsTheConnection() throws Exception
	{
		try (Connection c = connect(";ConnectOnOpen=true"))
		{
			// Under JDBC, isValid(0) waits without a timeout.
			assertTrue(c.isValid(0));
		}
		// With ConnectOnOpen, the same wrong token already fails in getConnection.
		assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:instagram:OAuthAccessToken=wrong;ConnectOnOpen=true;"
			+ "Other=\"BaseURL=" + standIn.getBaseUrl() + "\""));
	}
}
