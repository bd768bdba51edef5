/*
 * Runs SQL through the driver against the server from StandInFixture and checks the work the
 * engine does itself. This covers row filters, keys taken from parent tables, joins, YEAR and JSON
 * functions, user-defined views, case sensitivity and column sizes, and unknown-column errors. The
 * last two tests call ConditionEvaluator and JoinWherePushdownRewriter directly. Most checks go
 * through column, which opens a fresh connection for each query. Expected values follow the
 * server's data: media m1 to m4 and comments c1 to c3.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client-side SQL engine against the stand-in: filters, relations, joins, functions, views, names and sizes. */
class SqlEngineTest extends StandInFixture
{
	@Test
	void filtersTheApiCannotTakeRunOnTheFetchedRows() throws Exception
	{
		// Only m1 has at least 10 likes and 'sale' in its caption.
		assertEquals(List.of("m1"), column("SELECT Id, LikesCount FROM Media WHERE LikesCount >= 10 AND Caption LIKE '%sale%'", "Id"));
		// IS NULL matches a missing caption, here only m4's.
		assertEquals(List.of("m4"), column("SELECT Id FROM Media WHERE Caption IS NULL", "Id"));
		// An OR of an IN list and a comparison keeps any row that satisfies either side.
		assertEquals(List.of("m1", "m4"), column("SELECT Id FROM Media WHERE Id IN ('m1', 'm4') OR LikesCount > 100", "Id"));
		assertEquals(List.of("m2", "m3"), column("SELECT Id FROM Media WHERE MediaType <> 'IMAGE'", "Id"));
		// '2024-01-01' is compared as a date, leaving only m3, which the YEAR test below shows to
		// be from 2023.
		assertEquals(List.of("m3"), column("SELECT Id FROM Media WHERE Created < '2024-01-01'", "Id"));
	}

	@Test
	void missingKeysComeFromTheParentTableAndJoinsAreJoined() throws Exception
	{
		assertEquals(List.of("c1", "c2", "c3"), column("SELECT * FROM Comments", "Id"));
		// With no MediaId given, comments are still found through the parent table's media, and
		// every row reports the connection's BusinessAccountId, 1784.
		assertEquals(List.of("1784", "1784", "1784"), column("SELECT * FROM Comments", "InstagramBusinessAccountId"));
		try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery(
			"SELECT m.Id, c.Text FROM Media m JOIN Comments c ON c.MediaId = m.Id WHERE m.LikesCount > 10"))
		{
			List<String> pairs = new ArrayList<String>();
			while (rs.next())
			{
				pairs.add(rs.getString(1) + ":" + rs.getString(2));
			}
			// m1 and m3 pass LikesCount > 10, but only m1 has comments, so both pairs come from
			// m1.
			assertEquals(List.of("m1:Great prices", "m1:See you there"), pairs);
		}
		// A LEFT JOIN keeps all four media even without a matching comment; distinct removes the
		// repeats of media with several matches.
		assertEquals(List.of("m1", "m2", "m3", "m4"), column(
			"SELECT m.Id FROM Media m LEFT JOIN Comments c ON c.MediaId = m.Id AND c.Likes > 1", "Id").stream().distinct().toList());
		// Media insights run per media of the parent's filter: no reels.
		assertEquals(List.of("m1", "m3", "m4"), column("SELECT MediaId, Reach FROM MediaInsights", "MediaId"));
	}

	@Test
	void yearAndJsonFunctions() throws Exception
	{
		assertEquals(List.of("2024", "2024", "2023", "2024"), column("SELECT YEAR(Created) AS y FROM Media", "y"));
		assertEquals(List.of("m3"), column("SELECT Id FROM Media WHERE YEAR(Created) = 2023", "Id"));
		SQLException e = assertThrows(SQLException.class, () -> column("SELECT YEAR(Created, 1) FROM Media", "Id"));
		// YEAR takes exactly one argument; a second one gives this message.
		assertEquals("YEAR: You must set one parameter.", e.getMessage());
		String json = "'{\"a\": [1, 2.5, 3], \"b\": {\"c\": \"x\"}}'";
		// Array indexes in JSON paths start at zero, so $.a[1] is 2.5. Over [1, 2.5, 3] the count
		// is 3, the sum 6.5, the minimum 1 and the maximum 3.
		String sql = "SELECT JSON_EXTRACT(" + json + ", '$.a[1]') AS e, JSON_EXTRACT(" + json + ", '$.b.c') AS c, JSON_COUNT(" + json
			+ ", '$.a') AS n, JSON_SUM(" + json + ", '$.a') AS s, JSON_MIN(" + json + ", '$.a') AS lo, JSON_MAX(" + json
			+ ", '$.a') AS hi FROM InstagramBusinessProfile";
		// InstagramBusinessProfile supplies the single row on which the constant expressions are
		// evaluated.
		try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery(sql))
		{
			assertTrue(rs.next());
			assertEquals(List.of("2.5", "x", "3", "6.5", "1", "3"), List.of(rs.getString("e"), rs.getString("c"), rs.getString("n"),
				rs.getString("s"), rs.getString("lo"), rs.getString("hi")));
		}
	}

	@Test
	void userDefinedViewsAreListedAndSelected(@TempDir Path dir) throws Exception
	{
		Path views = dir.resolve("views.json");
		// The views file maps each view name to an object whose query field holds its SQL.
		Files.writeString(views, "{\"BusyMedia\": {\"query\": \"SELECT Id, LikesCount FROM Media WHERE LikesCount > 10\"}}");
		try (Connection c = connect(";UserDefinedViews=" + views))
		{
			// The pattern Busy% finds the view through metadata, with table type VIEW.
			try (ResultSet tables = c.getMetaData().getTables(null, null, "Busy%", null))
			{
				assertTrue(tables.next());
				assertEquals("VIEW", tables.getString("TABLE_TYPE"));
			}
			List<String> ids = new ArrayList<String>();
			// The outer filter combines with the view's own: above 10 and below 30 likes leaves m1
			// with 25, not m3 with 40.
			try (ResultSet rs = c.createStatement().executeQuery("SELECT Id FROM BusyMedia WHERE LikesCount < 30"))
			{
				while (rs.next())
				{
					ids.add(rs.getString("Id"));
				}
			}
			assertEquals(List.of("m1"), ids);
		}
	}

	@Test
	void namesAndColumnSizesFollowTheSettings() throws Exception
	{
		// By default, table names match regardless of case.
		assertEquals(4, column("SELECT Id FROM media", "Id").size());
		try (Connection c = connect(";QueryEngineMode=CaseSensitive;DefaultColumnSize=500"))
		{
			assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT Id FROM media"));
			try (ResultSet rs = c.createStatement().executeQuery("SELECT Id, LikesCount, Created FROM Media"))
			{
				// DefaultColumnSize sets the text column Id to 500, while the integer and
				// timestamp columns keep their own sizes of 11 and 29.
				assertEquals(500, rs.getMetaData().getColumnDisplaySize(1));
				assertEquals(11, rs.getMetaData().getColumnDisplaySize(2));
				assertEquals(29, rs.getMetaData().getColumnDisplaySize(3));
			}
			try (ResultSet columns = c.getMetaData().getColumns(null, null, "Media", "Id"))
			{
				assertTrue(columns.next());
				// Metadata reports the same 500 as the result set does.
				assertEquals(500, columns.getInt("COLUMN_SIZE"));
			}
		}
	}

	@Test
	void anUnknownColumnIsTheEnginesErrorBeforeAnyRequest() throws Exception
	{
		SQLException e = assertThrows(SQLException.class, () -> column("SELECT Nope FROM Media", "Nope"));
		// The message names the column as written, whether it appears in the select list or in the
		// WHERE clause.
		assertEquals("The column 'Nope' does not exist.", e.getMessage());
		e = assertThrows(SQLException.class, () -> column("SELECT Id FROM Media WHERE Captionx = 'a'", "Id"));
		assertEquals("The column 'Captionx' does not exist.", e.getMessage());
	}

	@Test
	void conditionEvaluatorPicksACommonType() throws Exception
	{
		ConditionEvaluator e = new ConditionEvaluator();
		// A number against a string compares numerically, so 10 > 9. Two strings compare as text,
		// where "10" sorts before "9".
		assertTrue(e.evaluate(10L, "9", Operator.BIGGER));
		assertFalse(e.evaluate("10", "9", Operator.BIGGER));
		assertTrue(e.evaluate(2.5, 2L, Operator.BIGGER_EQUAL));
		// true equals 1, and a DateTime equals the same instant written as text with a space.
		assertTrue(e.evaluate(true, 1L, Operator.EQUAL));
		assertTrue(e.evaluate(DateTime.parse("2024-01-05T10:00:00+0000"), "2024-01-05 10:00:00", Operator.EQUAL));
		assertTrue(e.evaluate("b", new Object[]{"a", "b"}, Operator.IN));
		assertTrue(e.evaluate(null, null, Operator.IS));
		// With a null left side, EQUAL, SMALLER and BIGGER against a date are all false; IS
		// matches null to null.
		assertFalse(e.evaluate(null, DateTime.parse("2024-01-01"), Operator.EQUAL));
		assertFalse(e.evaluate(null, DateTime.parse("2024-01-01"), Operator.SMALLER));
		assertFalse(e.evaluate(null, DateTime.parse("2024-01-01"), Operator.BIGGER));
		// LIKE is case-sensitive: '%sale' matches a trailing lower-case sale, but SALE does not
		// match '%sale%'.
		assertTrue(e.evaluate("Summer sale", "%sale", Operator.LIKE));
		assertFalse(e.evaluate("Winter SALE", "%sale%", Operator.LIKE));
	}

	@Test
	void rewriterNestsTheInnerJoinChainAndKeepsOuterJoins() throws Exception
	{
		SimpleSelect inner = (SimpleSelect)SqlParser.parse(
			"SELECT * FROM Media m JOIN Comments c ON c.MediaId = m.Id JOIN Replies r ON r.CommentId = c.Id", List.of());
		SimpleSelect rewritten = (SimpleSelect)new JoinWherePushdownRewriter(new RewriteContext(inner))
			.rewriteSelect(new RewriteContext(inner), new QueryUnit());
		// The inner join chain becomes one table whose name starts with #, with no join of its
		// own. Its source keeps the Media, Comments, Replies chain.
		TableRef placeholder = rewritten.getFrom();
		assertTrue(placeholder.getName().startsWith("#"));
		assertNull(placeholder.getJoin());
		assertEquals("Media", placeholder.getSource().getName());
		assertEquals("Replies", placeholder.getSource().getJoin().getTable().getJoin().getTable().getName());

		SimpleSelect outer = (SimpleSelect)SqlParser.parse("SELECT * FROM Media m LEFT JOIN Comments c ON c.MediaId = m.Id", List.of());
		// A LEFT JOIN is not rewritten, which rewriteSelect reports by returning null.
		assertNull(new JoinWherePushdownRewriter(new RewriteContext(outer)).rewriteSelect(new RewriteContext(outer), new QueryUnit()));
	}
}
