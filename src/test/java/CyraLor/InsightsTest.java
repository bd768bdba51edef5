/*
 * Reads the insight views through connect and column from StandInFixture and checks the figures
 * the server returns. FromDateTime and ToDateTime in the WHERE clause set the window, while
 * MetricType, AudienceType and MediaId choose the kind of request. Several checks compare values
 * across views, such as the one-week reach total.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

/** The insights views against the stand-in, whose account 1784 repeats a week of daily values from 2024-01-01. */
class InsightsTest extends StandInFixture
{
	@Test
	void accountInsightsGiveOneRowPerDayAcrossWindowsOrTheSums() throws Exception
	{
		// A TreeMap keyed by EndTime would collapse a day that came twice, so a size of 35 shows
		// the two requests did not overlap.
		Map<String, Integer> reachByDay = new TreeMap<String, Integer>();
		try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM AccountInsights "
			+ "WHERE InstagramBusinessAccountId = '1784' AND FromDateTime = '2024-01-01' AND ToDateTime = '2024-02-05'"))
		{
			while (rs.next())
			{
				reachByDay.put(rs.getString("EndTime"), rs.getInt("Reach"));
			}
		}
		// 35 days take two requests of at most 29 days; each day comes once, ending the next morning.
		assertEquals(35, reachByDay.size());
		assertEquals(120, reachByDay.get("2024-01-02"));
		assertEquals(95, reachByDay.get("2024-01-31"));
		assertEquals(List.of("855", "3220", "8"), List.of(
			total("Reach"), total("Views"), total("Reposts")));
		// No metric column selected: the request asks for follower_count alone.
		assertEquals(2, column("SELECT EndTime FROM AccountInsights WHERE FromDateTime = '2024-01-01' AND ToDateTime = '2024-01-03'",
			"EndTime").size());
	}

	/**
	 * Asks for one week with MetricType total_value and takes the first non-null value of the
	 * column, since other rows leave it null. get() fails if no row has it.
	 */
	private static String total(String metric) throws Exception
	{
		return column("SELECT * FROM AccountInsights WHERE FromDateTime = '2024-01-01' AND ToDateTime = '2024-01-08' "
			+ "AND MetricType = 'total_value'", metric).stream().filter(v -> v != null).findFirst().get();
	}

	@Test
	void breakdownAndTimeSeriesViews() throws Exception
	{
		String week = " WHERE FromDateTime = '2024-01-01'";
		// Two queries read the one breakdown row, and their values are joined for a single assert.
		assertEquals(List.of("27:10"), List.of(column("SELECT * FROM AccountFollowType" + week, "Follower").get(0) + ":"
			+ column("SELECT * FROM AccountFollowType" + week, "Nonfollower").get(0)));
		assertEquals(List.of("480"), column("SELECT * FROM AccountMediaProductType" + week, "POST"));
		assertEquals(List.of("26"), column("SELECT * FROM AccountContactButtonType" + week, "CALL"));
		// 855 is the same one-week reach that total("Reach") reads.
		assertEquals(List.of("855"), column("SELECT * FROM AccountWithoutBreakdown" + week, "TotalValue"));
		String days = " WHERE FromDateTime = '2024-01-01' AND ToDateTime = '2024-01-04'";
		// A three-day window gives three daily rows, and all three time-series views report the
		// same Value sequence.
		for (String view : List.of("AccountTimeSeriesWithoutBreakdown", "AccountTimeSeriesMediaProductType", "AccountTimeSeriesFollowType"))
		{
			assertEquals(List.of("120", "95", "140"), column("SELECT * FROM " + view + days, "Value"));
		}
	}

	@Test
	void audienceGroupsWithTheDefaultOrAGivenBreakdown() throws Exception
	{
		assertEquals(List.of("PT", "ES", "FR"), column("SELECT * FROM AudienceInsights", "AudienceGroup"));
		// subList(0, 1) limits the check to the first row's Timeframe.
		assertEquals(List.of("last_90_days"), column("SELECT Timeframe FROM AudienceInsights"
			+ " WHERE AudienceType = 'gender'", "Timeframe").subList(0, 1));
		// GenderAndAge groups join both parts with a comma.
		assertEquals(List.of("F,18-24", "F,25-34", "M,25-34"),
			column("SELECT * FROM AudienceInsights WHERE AudienceType = 'GenderAndAge'", "AudienceGroup"));
	}

	@Test
	void onlineFollowersGive24HoursPerDay() throws Exception
	{
		// Two days at 24 hourly rows each make 48, and index 23 is the last hour of the first day.
		List<String> counts = column("SELECT * FROM OnlineFollowers WHERE FromDateTime = '2024-01-01' AND ToDateTime = '2024-01-03'",
			"OnlineFollowers");
		assertEquals(48, counts.size());
		assertEquals("12", counts.get(0));
		assertEquals("30", counts.get(23));
	}

	@Test
	void mediaInsightsForOneMedia() throws Exception
	{
		// Each view is named for a media kind and is queried with an id of that kind; m2 is the
		// reel that GraphSelectTest also reads.
		assertEquals(List.of("300"), column("SELECT * FROM MediaInsights WHERE MediaId = 'm1'", "Reach"));
		assertEquals(List.of("35"), column("SELECT * FROM MediaInsightsReels WHERE MediaId = 'm2'", "ReelsSkipRate"));
		assertEquals(List.of("7"), column("SELECT * FROM MediaInsightsPost WHERE MediaId = 'm1'", "ProfileVisits"));
		assertEquals(List.of("640"), column("SELECT * FROM MediaInsightsPostAlbum WHERE MediaId = 'm3'", "Views"));
		assertEquals(List.of("60"), column("SELECT * FROM MediaInsightsStory WHERE MediaId = 's1'", "Navigation"));
	}
}
