/*
 * Tests the pieces behind a SELECT without any server: URL building from a parsed query and its
 * table's RSD script, the SQL parser, date-range windows, flattening JSON responses into records,
 * and the HMAC behind appsecret_proof. url ties the parser and the query builder together. It uses
 * "T" as the access token so the token is easy to spot in the expected URLs.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The rules the SELECT path rests on: parsing, URL building, date windows, response flattening, the proof. */
class RequestRulesTest
{
	static RowSource table(String name) throws Exception
	{
		// The schema script is looked up by the table name with an .RSD suffix.
		return RowSource.parse(InstagramSchema.getInstagram().getScript(name + ".RSD"));
	}

	static String url(String sql, List<Object> params) throws Exception
	{
		SqlSelect query = SqlParser.parse(sql, params);
		// getSqlText yields the table name, which picks the script; a null result means no request
		// URL could be built.
		return new InstagramGraphQuery(query, table(query.getSqlText()), query.getOperation(), "T").buildRequestUrl();
	}

	@Test
	void whereValuesFillTheEndpointTemplate() throws Exception
	{
		// Here the comma-separated fields list is percent-encoded as %2C, while the Pages search
		// URL keeps its commas and puts the access token last.
		assertEquals("m1/comments?access_token=T&fields=hidden%2Cid%2Clike_count%2Ctext%2Cmedia%2Ctimestamp%2Cuser%2Creplies%2Cusername",
			url("SELECT * FROM Comments WHERE MediaId = ?", List.of("m1")));
		// Only Id fills the template; Likes > 3 does not appear in the URL.
		assertEquals("c1?access_token=T&fields=text", url("SELECT Text FROM Comments WHERE Id = 'c1' AND Likes > 3", List.of()));
		// A value only under OR, or a NULL, fills nothing, and the unresolved template gives no request.
		assertNull(url("SELECT * FROM Comments WHERE MediaId = 'm1' OR Likes = 1", List.of()));
		assertNull(url("SELECT * FROM Comments WHERE MediaId IS NULL", List.of()));
		assertEquals("pages/search?q=corner%20store&fields=id,name,location,link&access_token=T",
			url("SELECT * FROM Pages WHERE SearchTerms = 'corner store'", List.of()));
	}

	@Test
	void parserReadsLiteralsListsAndParameters() throws Exception
	{
		// The doubled quote escapes a quote inside the literal, the brackets around Media are
		// dropped, and t becomes the alias.
		SqlSelect q = SqlParser.parse("SELECT a, t.b FROM [Media] t WHERE x IN ('it''s', 2, -3.5) AND y IS NOT NULL AND z <> ?",
			List.of("v"));
		assertEquals("Media", q.getSqlText());
		assertEquals("t", q.getAlias());
		assertEquals("(x IN ('it''s', 2, -3.5) AND y IS NOT NULL)", ((BinaryCondition)q.getWhereClause()).getLeft().toString());
		// The column z is matched to the requested name "Z" regardless of case.
		assertEquals("v", ConnectionStringParser.extractFilterValue(
			new ComparisonCondition(new ColumnExpression(null, "z", null), Operator.EQUAL, new ValueExpression("v")), "Z"));
		// A single ? with no parameter fails to parse, and so does a WHERE with nothing after it.
		assertThrows(ConnectorException.class, () -> SqlParser.parse("SELECT * FROM Media WHERE Id = ?", List.of()));
		assertThrows(ConnectorException.class, () -> SqlParser.parse("SELECT * FROM Media WHERE", List.of()));
	}

	@Test
	void dateRangesAreSplitIntoWindowsOf29Days()
	{
		List<String> windows = InstagramGraphQuery.splitDateRanges(DateTime.parse("2024-01-01T00:00:00Z"),
			DateTime.parse("2024-03-01T00:00:00Z"));
		// Each window spans 29 days, or 2,505,600 seconds: 1704067200 plus that gives 1706572800.
		// The 60 days from January 1 to March 1, 2024 split as 29 + 29 + 2, so the last window is
		// 2 days and ends at the range end.
		assertEquals(List.of("&since=1704067200&until=1706572800", "&since=1706572800&until=1709078400",
			"&since=1709078400&until=1709251200"), windows);
	}

	@Test
	void responsesFlattenIntoRecordsThatCarryTheNextPage() throws Exception
	{
		GraphResponseParser parser = new GraphResponseParser(null);
		java.util.Hashtable<String, String> columns = new java.util.Hashtable<String, String>();
		columns.put("/json/paging/next", "rows@next");
		// Rows come from the data array, and the paging.next value is mapped to the column
		// rows@next.
		parser.setColumnMap(columns, "/json/data", true);
		parser.parse("{\"data\":[{\"id\":\"1\",\"owner\":{\"id\":\"9\"},\"v\":[{\"a\":1},{\"a\":2}]},{\"id\":\"2\"}],"
			+ "\"paging\":{\"next\":\"http://n\"}}", "/json/data");
		List<?> records = parser.getRecords();
		Record first = (Record)records.get(0);
		// Nested objects flatten to names joined by underscores. An array of objects becomes one
		// repeated column with one value per element.
		assertEquals("9", first.get("owner_id"));
		assertEquals(2, first.count("v_a"));
		assertEquals("2", first.getAt("v_a", 1));
		// The link is asserted on the second record, which has no owner; owner_id is null there,
		// so nothing is carried over from the first record.
		assertEquals("http://n", ((Record)records.get(1)).get("rows@next"));
		assertNull(((Record)records.get(1)).get("owner_id"));
	}

	@Test
	void appSecretProofIsHmacSha256() throws Exception
	{
		// RFC 4231 test case 2.
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", HexFormat.of().formatHex(
			HmacFactory.computeHmac("what do ya want for nothing?".getBytes(), "Jefe".getBytes())));
	}
}
