/*
 * Checks the driver's own storage tables. #TEMP tables stage rows that INSERT ... SELECT then
 * posts, and LastResultInfo#TEMP holds the result for each posted row. It also covers the SQLite
 * cache, filled by #CACHE inserts and AutoCache and read with Offline, and the SqlTableOps helpers
 * on a plain SQLite database. rows renders each row as its listed columns joined by '|', which the
 * assertions compare as strings.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GraphApiStandIn;

/** #TEMP tables, LastResultInfo and the SQLite cache, through DriverManager against the stand-in. */
class StoreTablesTest extends StandInFixture
{
	static List<String> rows(Connection c, String sql, String... columns) throws SQLException
	{
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = c.createStatement().executeQuery(sql))
		{
			while (rs.next())
			{
				StringBuilder row = new StringBuilder();
				for (String column : columns)
				{
					// A null value appears as the text null, because StringBuilder.append writes
					// "null" for a null String; the LastResultInfo check relies on this.
					row.append(row.length() > 0 ? "|" : "").append(rs.getString(column));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	@Test
	void tempRowsArePostedAndEachResultIsInLastResultInfo() throws Exception
	{
		try (Connection c = connect(""))
		{
			// Inserting into a #TEMP table only stages the row on this connection, counted as one
			// affected row.
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO Comments#TEMP (MediaId, Text) VALUES ('m2', 'first')"));
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO Comments#TEMP (MediaId, Text) VALUES ('m9', 'second')"));
			assertEquals(List.of("m2|first", "m9|second"), rows(c, "SELECT * FROM Comments#TEMP", "MediaId", "Text"));

			// Both staged rows are posted, but only one succeeds, so the update count is 1.
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO Comments (MediaId, Text) SELECT MediaId, Text FROM Comments#TEMP"));
			List<String> results = rows(c, "SELECT * FROM LastResultInfo#TEMP", "Success", "ErrorStatusCode", "AffectedRows", "Id");
			assertEquals(2, results.size());
			// Results follow staging order. The m2 row succeeded with no error code and a new
			// comment id; the m9 row failed with status 400 and affected no rows.
			assertTrue(results.get(0).matches("true\\|null\\|1\\|c\\d+"), results.get(0));
			assertTrue(results.get(1).startsWith("false|400|0|"), results.get(1));
			// Everything up to the last '|' is dropped, leaving the new comment's id.
			String id = results.get(0).replaceAll(".*\\|", "");
			assertEquals(List.of(id + "|first"), rows(c, "SELECT Id, Text FROM Comments WHERE MediaId = 'm2' AND Text = 'first'", "Id", "Text"));
		}
		try (Connection other = connect(""))
		{
			// A new connection cannot read the first connection's Comments#TEMP.
			assertThrows(SQLException.class, () -> rows(other, "SELECT * FROM Comments#TEMP", "Text"));
		}
	}

	@Test
	void cachedRowsAreReadOfflineWithTheStandInStopped(@TempDir Path dir) throws Exception
	{
		// This server belongs to the test alone, so stopping it leaves the shared one from
		// StandInFixture running.
		GraphApiStandIn own = GraphApiStandIn.start(0);
		String url = "jdbc:instagram:OAuthAccessToken=t;OAuthClientSecret=s3cret;BusinessAccountId=1784;CacheLocation="
			+ dir.resolve("cache.db") + ";Other=\"BaseURL=" + own.getBaseUrl() + "\"";
		try (Connection c = DriverManager.getConnection(url))
		{
			// All four Media rows are copied into the cache database at CacheLocation.
			assertEquals(4, c.createStatement().executeUpdate("INSERT INTO Media#CACHE SELECT * FROM Media"));
			// The WHERE runs on the cached rows, leaving m1 with 25 likes and m3 with 40.
			assertEquals(List.of("m1|25", "m3|40"), rows(c, "SELECT Id, LikesCount FROM Media#CACHE WHERE LikesCount > 10", "Id", "LikesCount"));
			// fetchRowsByName returns the cached rows as an array, whose second entry is expected
			// to be m2.
			assertEquals("m2", new BulkRowsManager((SettingsProvider)c).fetchRowsByName("Media#CACHE")[1].get("Id"));
		}
		try (Connection c = DriverManager.getConnection(url + ";AutoCache=true"))
		{
			// With AutoCache, this query's rows, only c1, are kept in the cache; the offline query
			// below reads back just that row.
			assertEquals(List.of("c1"), rows(c, "SELECT Id FROM Comments WHERE MediaId = 'm1' AND Likes > 1", "Id"));
		}
		own.stop();
		try (Connection c = DriverManager.getConnection(url + ";Offline=true"))
		{
			// With Offline, queries are answered from the cache while the server is stopped.
			assertEquals(List.of("m2|8"), rows(c, "SELECT Id, LikesCount FROM Media WHERE Id = 'm2'", "Id", "LikesCount"));
			assertEquals(List.of("c1"), rows(c, "SELECT Id FROM Comments", "Id"));
			// Replies were never cached, so the offline query fails.
			assertThrows(SQLException.class, () -> rows(c, "SELECT * FROM Replies", "Id"));
		}
	}

	@Test
	void tableOpsCheckRenameAndDropOnTheCacheDatabase() throws Exception
	{
		try (java.sql.Connection sqlite = DriverManager.getConnection("jdbc:sqlite::memory:"))
		{
			JdbcStore db = new JdbcStore(sqlite);
			sqlite.createStatement().execute("CREATE TABLE t (a INTEGER, b VARCHAR(20) NOT NULL)");
			TableName t = new TableName(null, null, "t");
			TableName u = new TableName(null, null, "u");
			assertTrue(SqlTableOps.tableExists(db, t));
			assertFalse(SqlTableOps.tableExists(db, u));
			ColumnInfo b = SqlTableOps.toColumnInfo(db.getColumns(null, null, "t", "b")[0]);
			// The VARCHAR(20) NOT NULL column reads back with size 20 and as not nullable.
			assertEquals("b|VARCHAR|20|false", b.name + "|" + b.typeName + "|" + b.size + "|" + b.nullable);

			SqlTableOps.renameTable(db, t, u);
			assertTrue(SqlTableOps.tableExists(db, u) && !SqlTableOps.tableExists(db, t));
			// With true, a missing table is no error, so the second drop passes; with false, the
			// same drop throws.
			SqlTableOps.dropTable(db, u, true);
			assertFalse(SqlTableOps.tableExists(db, u));
			SqlTableOps.dropTable(db, u, true);
			assertThrows(SQLException.class, () -> SqlTableOps.dropTable(db, u, false));
		}
	}
}
