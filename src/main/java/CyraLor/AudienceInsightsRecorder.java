package CyraLor;

/**
 * Turns a follower_demographics response into one row per audience group: the breakdown's dimension values (joined
 * with ',' when the breakdown has several keys, such as gender,age) and the group's count.
 */
public class AudienceInsightsRecorder implements ResultHandler
{
	private final OperationContext client;
	private final String accountId;
	private final String timeframe;

	public AudienceInsightsRecorder(OperationContext client, RowSource columns, String accountId, String timeframe)
	{
		this.client = client;
		this.accountId = accountId;
		// Without a Timeframe in the query, the request used the column's default.
		this.timeframe = timeframe != null ? timeframe : columns.getProperty("Timeframe").getAttribute("other:default");
	}

	@Override
	public void readRows(Record record) throws ConnectorException
	{
		// At least one key, so a breakdown without keys still takes one value per group.
		int keys = Math.max(1, record.count("total_value_breakdowns_dimension_keys"));
		StringBuilder type = new StringBuilder();
		for (int k = 0; k < keys; k++)
		{
			type.append(k > 0 ? "," : "").append(ConfigUtils.valueOrDefault(record.getAt("total_value_breakdowns_dimension_keys", k), ""));
		}
		int groups = record.count("total_value_breakdowns_results_value");
		for (int i = 0; i < groups; i++)
		{
			StringBuilder group = new StringBuilder();
			for (int k = 0; k < keys; k++)
			{
				// Values are flat, the keys of a group side by side: with 2 keys, group 3 reads
				// indexes 6 and 7.
				group.append(k > 0 ? "," : "").append(record.getAt("total_value_breakdowns_results_dimension_values", i * keys + k));
			}
			// Every column is set again for each group before commitRow.
			client.setValue("InstagramBusinessAccountId", accountId);
			client.setValue("AudienceType", type.toString());
			client.setValue("AudienceGroup", group.toString());
			client.setValue("TotalAudience", record.getAt("total_value_breakdowns_results_value", i));
			client.setValue("Description", record.get("description"));
			client.setValue("Timeframe", timeframe);
			client.commitRow();
		}
	}
}
