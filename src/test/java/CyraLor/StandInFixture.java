package CyraLor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import standin.GraphApiStandIn;

/** Starts the Graph API stand-in on a free port and connects the driver to it through DriverManager. */
abstract class StandInFixture
{
	/**
	 * Static, so one server serves a whole test class; BeforeAll and AfterAll start and stop it
	 * for each class.
	 */
	static GraphApiStandIn standIn;

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 takes any free port; getBaseUrl reports the one chosen.
		standIn = GraphApiStandIn.start(0);
	}

	@AfterAll
	static void stop()
	{
		standIn.stop();
	}

	static Connection connect(String extra) throws SQLException
	{
		// BaseURL is quoted inside Other. extra follows the closing quote, so it must be empty or
		// start with ';'.
		return DriverManager.getConnection("jdbc:instagram:OAuthAccessToken=t;OAuthClientSecret=s3cret;BusinessAccountId=1784;"
			+ "Other=\"BaseURL=" + standIn.getBaseUrl() + "\"" + extra);
	}

	/** The values of one column of a query's rows, as text. */
	static List<String> column(String sql, String column) throws SQLException
	{
		// Each call opens a fresh connection and closes it with its result set.
		try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery(sql))
		{
			List<String> values = new ArrayList<String>();
			while (rs.next())
			{
				values.add(rs.getString(column));
			}
			return values;
		}
	}
}
