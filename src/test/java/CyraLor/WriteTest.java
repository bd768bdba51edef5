package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/** INSERT and DELETE through DriverManager against the stand-in, which keeps what they change. */
class WriteTest extends StandInFixture
{
	static int update(String sql, Object... params) throws SQLException
	{
		try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
	}

	@Test
	void insertedCommentsAndRepliesAreRead() throws Exception
	{
		assertEquals(1, update("INSERT INTO Comments (MediaId, Text) VALUES (?, ?)", "m2", "hi there"));
		assertEquals(List.of("Recipe please", "hi there"), column("SELECT Text FROM Comments WHERE MediaId = 'm2'", "Text"));
		assertEquals(1, update("INSERT INTO Replies (CommentId, Text) VALUES ('c3', 'thanks')"));
		assertEquals(List.of("Posted in bio", "thanks"), column("SELECT * FROM Replies WHERE CommentId = 'c3'", "Text"));
	}

	@Test
	void deletedCommentsAndMediaAreGone() throws Exception
	{
		assertEquals(1, update("DELETE FROM Comments WHERE Id = 'c1'"));
		assertEquals(List.of("c2"), column("SELECT Id FROM Comments WHERE MediaId = 'm1'", "Id"));
		assertEquals(1, update("DELETE FROM IGMedia WHERE Id = ?", "m4"));
		assertEquals(List.of("m1", "m2", "m3"), column("SELECT Id FROM Media", "Id"));
	}

	@Test
	void unknownIdsAndUnservedStatementsFail() throws SQLException
	{
		SQLException unknown = assertThrows(SQLException.class, () -> update("DELETE FROM Comments WHERE Id = 'nope'"));
		assertTrue(unknown.getMessage().contains("aliases you requested do not exist"), unknown.getMessage());
		// Replies take no DELETE endpoint.
		assertTrue(assertThrows(SQLException.class, () -> update("DELETE FROM Replies WHERE Id = 'r1'")).getMessage()
			.contains("is not supported"));
		assertThrows(SQLException.class, () -> update("INSERT INTO Comments (Text) VALUES ('no media')"));
		try (Connection c = connect(";OAuthClientSecret=wrong"))
		{
			assertTrue(assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("DELETE FROM Comments WHERE Id = 'c2'"))
				.getMessage().contains("Invalid appsecret_proof"));
		}
	}
}
