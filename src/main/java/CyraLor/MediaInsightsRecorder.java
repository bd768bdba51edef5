package CyraLor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the records of one {media-id}/insights response, one per metric, into one row per media with a column
 * per requested metric.
 */
public class MediaInsightsRecorder implements ResultHandler
{
	private final OperationContext client;
	private final String accountId;
	private final Map<String, String> columnsByMetric = new HashMap<String, String>();
	private final Record row = new Record();
	private boolean hasValues;

	public MediaInsightsRecorder(OperationContext client, RowSource columns, String accountId, List<String> metrics)
	{
		this.client = client;
		this.accountId = accountId;
		for (Property column : columns.getProperties())
		{
			String metric = column.getAttribute("other:internalName");
			if (metric != null && metrics.contains(metric))
			{
				// Keys are lower-cased, so a metric name in any case finds its column.
				columnsByMetric.put(metric.toLowerCase(), column.getName());
			}
		}
	}

	/** One metric: its name, its lifetime value, and the media id at the head of the record's id. */
	@Override
	public void parseResponse(Record record) throws ConnectorException
	{
		// A record with no name, or one for a metric that was not requested, is skipped.
		String column = columnsByMetric.get(ConfigUtils.valueOrDefault(record.get("name"), "").toLowerCase());
		if (column == null)
		{
			return;
		}
		row.set(column, record.get("values_value"));
		// Every metric record overwrites MediaId. The part of the id before the first slash is
		// taken as the media id.
		row.set("MediaId", ConfigUtils.split(record.get("id"), "/")[0]);
		hasValues = true;
	}

	/** Writes the row, when any metric came back. */
	public void flush()
	{
		// No row is written when no requested metric arrived, not even the account id.
		if (!hasValues)
		{
			return;
		}
		row.set("InstagramBusinessAccountId", accountId);
		client.write(row.getColumns());
		client.write(row.getValues());
		client.commitRow();
	}
}
