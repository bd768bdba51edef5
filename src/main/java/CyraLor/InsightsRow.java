package CyraLor;

/**
 * The metric values of one AccountInsights row, gathered from several records before it is written.
 */
public class InsightsRow
{
	public String endTime;
	public String period;
	public String views;
	public String reach;
	public String followerCount;
	public String emailContacts;
	public String phoneCallClicks;
	public String textMessageClicks;
	public String getDirectionsClicks;
	public String websiteClicks;
	public String profileViews;
	public String reposts;
	public String metricType;
	public String startDate;
	public String endDate;

	/**
	 * Only endTime and period are set here; every other metric stays null until a record supplies
	 * it.
	 */
	public InsightsRow(String endTime, String period)
	{
		this.endTime = endTime;
		this.period = period;
	}
}
