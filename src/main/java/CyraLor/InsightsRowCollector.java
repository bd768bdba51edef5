/*
 * Merges metric records from an insights response into one output row per end time, then writes
 * those rows through an OperationContext. onRecord runs once per incoming record and spreads each
 * metric's value across rows keyed by end time, or by metric name for total_value records;
 * writeRows must run afterwards to emit them. The account id and the paging link come from the
 * first record that supplies them. setMetricKey should be called before records arrive so
 * total_value rows get their date range.
 */
package CyraLor;

import java.util.Enumeration;
import java.util.Hashtable;

public class InsightsRowCollector implements RecordHandler
{
  private OperationContext writer;
  private String accountId;
  private String nextLink = null;
  /**
   * Keyed by end time text, or by metric name for total_value records; each key maps to one row
   * that collects several metrics.
   */
  private Hashtable<String, InsightsRow> rowsByEndTime = new Hashtable<>();

  /**
   * Query string whose since and until parameters give the date range for total_value rows.
   */
  private String metricKey;


  public InsightsRowCollector(OperationContext writer, String accountId)
  {
    this.writer = writer;
    this.accountId = accountId;
  }


  public void setMetricKey(String key)
  {
    this.metricKey = key;
  }


  @Override
  public void onRecord(Record row) throws ConnectorException
  {
    int index = 1;
    // Records typed Exception carry no metric data and are skipped entirely.
    if (!ConfigUtils.isNullOrEmpty(row.get("type")) && ConfigUtils.equalsIgnoreCase(row.get("type"), "Exception"))
    {
      return;
    }
    String key = "";
    String metricType = row.get("metrictype");
    // total_value records have no end time, so their row is keyed by metric name and its end time
    // stays null.
    if (ConfigUtils.equalsIgnoreCase(metricType, "total_value"))
    {
      key = row.get("name");
      if (!this.rowsByEndTime.containsKey(key))
      {
        this.rowsByEndTime.put(key, new InsightsRow(null, row.get("period")));
      }
      setMetricValue(key, row.get("name"), row.get("total_value_value"), metricType);

      if (ConfigUtils.isNullOrEmpty(this.accountId))
      {
        // The account id is the first slash-separated part of the record id; for example, an id of
        // 123/insights/reach gives 123.
        this.accountId = ConfigUtils.split(row.get("id"), "/")[0];
      }

      // The date range comes from metricKey; with no metric key the row keeps no start or end
      // date.
      setDateRange(this.metricKey, key);
    }

    // A single value carries its end time directly in values_end_time.
    key = "values_end_time";
    if (!ConfigUtils.isNullOrEmpty(row.get(key)))
    {
      key = row.get(key);
      if (!this.rowsByEndTime.containsKey(key))
      {
        this.rowsByEndTime.put(key, new InsightsRow(key, row.get("period")));
      }
      setMetricValue(key, row.get("name"), row.get("values_value"), metricType);

      if (ConfigUtils.isNullOrEmpty(this.accountId))
      {
        this.accountId = ConfigUtils.split(row.get("id"), "/")[0];
      }
    }


    // Numbered values are read as values_1_end_time, values_2_end_time and so on, stopping at the
    // first empty end time; with values_1 and values_2 present and values_3 missing, two rows are
    // updated.
    while (!ConfigUtils.isNullOrEmpty(row.get("values_" + index + "_end_time")))
    {
      key = row.get("values_" + index + "_end_time");
      if (!this.rowsByEndTime.containsKey(key))
      {
        this.rowsByEndTime.put(key, new InsightsRow(key, row.get("period")));
      }
      setMetricValue(key, row.get("name"), row.get("values_" + index + "_value"), metricType);
      index++;
    }

    // Only the first record's link is kept; an absent link is stored as empty text, so later
    // records do not replace it.
    if (this.nextLink == null)
    {
      this.nextLink = ConfigUtils.valueOrDefault(row.get("rows@next"), "");
    }
  }


  private void setMetricValue(String key, String metricName, String metricValue, String metricType)
  {
    InsightsRow insightsRow = this.rowsByEndTime.get(key);
    // Names match case-insensitively; an unknown metric name stores no value but can still set the
    // metric type.
    if (ConfigUtils.equalsIgnoreCase(metricName, "views"))
    {
      insightsRow.views = metricValue;
    }
    else if (ConfigUtils.equalsIgnoreCase(metricName, "reach"))
    {
      insightsRow.reach = metricValue;
    }
    else if (ConfigUtils.equalsIgnoreCase(metricName, "follower_count"))
    {
      insightsRow.followerCount = metricValue;
    }
    else if (ConfigUtils.equalsIgnoreCase(metricName, "email_contacts"))
    {
      insightsRow.emailContacts = metricValue;
    }
    else if (ConfigUtils.equalsIgnoreCase(metricName, "phone_call_clicks"))
    {
      insightsRow.phoneCallClicks = metricValue;
    }
    else if (ConfigUtils.equalsIgnoreCase(metricName, "text_message_clicks"))
    {
      insightsRow.textMessageClicks = metricValue;
    }
    else if (ConfigUtils.equalsIgnoreCase(metricName, "get_directions_clicks"))
    {
      insightsRow.getDirectionsClicks = metricValue;
    }
    else if (ConfigUtils.equalsIgnoreCase(metricName, "website_clicks"))
    {
      insightsRow.websiteClicks = metricValue;
    }
    else if (ConfigUtils.equalsIgnoreCase(metricName, "profile_views"))
    {
      insightsRow.profileViews = metricValue;
    }
    else if (ConfigUtils.equalsIgnoreCase(metricName, "reposts"))
    {
      insightsRow.reposts = metricValue;
    }
    // An empty metric type keeps the previous one, so the last non-empty type seen for the row
    // wins.
    if (!ConfigUtils.isNullOrEmpty(metricType))
    {
      insightsRow.metricType = metricType;
    }
  }


  public void writeRows(String queryRangeCheck) throws ConnectorException
  {
    InsightsRow insightsRow = null;

    Enumeration keys = ConfigUtils.keys(this.rowsByEndTime);
    // Rows come out in hash table enumeration order, not in the order the records arrived.
    while (keys.hasMoreElements())
    {
      insightsRow = this.rowsByEndTime.get((String) keys.nextElement());
      // Every row gets the same account id and, where it is included, the same paging link.
      this.writer.setValue("instagrambusinessaccountid", this.accountId);
      this.writer.setValue("EndTime", insightsRow.endTime);
      this.writer.setValue("Views", insightsRow.views);
      this.writer.setValue("Reach", insightsRow.reach);
      this.writer.setValue("ProfileViews", insightsRow.profileViews);
      this.writer.setValue("FollowerCount", insightsRow.followerCount);
      this.writer.setValue("EmailContacts", insightsRow.emailContacts);
      this.writer.setValue("PhoneCallClicks", insightsRow.phoneCallClicks);
      this.writer.setValue("TextMessageClicks", insightsRow.textMessageClicks);
      this.writer.setValue("GetDirectionsClicks", insightsRow.getDirectionsClicks);
      this.writer.setValue("Websiteclicks", insightsRow.websiteClicks);
      this.writer.setValue("Reposts", insightsRow.reposts);
      this.writer.setValue("Period", insightsRow.period);
      this.writer.setValue("MetricType", insightsRow.metricType);
      this.writer.setValue("StartDate", insightsRow.startDate);
      this.writer.setValue("EndDate", insightsRow.endDate);

      // the paging link is left out once it continues right after the queried range
      if (ConfigUtils.isNullOrEmpty(queryRangeCheck) || !ConfigUtils.containsText(this.nextLink,
        "&since=" + (DateTime.parse(queryRangeCheck).getTimestamp() + 1L), true))
      {
        // For example, a check value parsing to timestamp 100 drops the link when the link
        // contains &since=101; with no check value the link is always written.
        this.writer.setValue("rows@next", this.nextLink);
      }

      this.writer.commitRow();
    }
  }


  public void setDateRange(String metricKey, String endTime)
  {
    DateTime start, end;
    if (!ConfigUtils.isNullOrEmpty(metricKey))
    {
      UrlQuery paramItems = new UrlQuery(metricKey);
      // A missing since or until value defaults to timestamp 0.
      start = DateTime.fromTimestamp(ConfigUtils.toLong(paramItems.get("since"), 0L), true);
      end = DateTime.fromTimestamp(ConfigUtils.toLong(paramItems.get("until"), 0L), true);

      // The row for endTime must already exist; onRecord creates it before calling here.
      this.rowsByEndTime.get(endTime).startDate = start.toString();
      this.rowsByEndTime.get(endTime).endDate = end.toString();
    }
  }
}
