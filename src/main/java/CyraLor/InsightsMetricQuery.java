/*
 * Turns one insights metric response into rows written through the client's writer. The normalized
 * type chooses one of three layouts from breakdownTypes. Layout 1 writes one row with a column for
 * each breakdown dimension, layout 2 writes one row with the total value, and layout 3 writes one
 * row per time-series value. The breakdowns source maps internal dimension names to column names,
 * and setDateRange, when called, adds start and end dates to the single-row layouts.
 */
package CyraLor;

import java.util.Hashtable;

public class InsightsMetricQuery implements ResultHandler {

  private OperationContext client;
  private String accountId;
  private String metricName;
  private Hashtable<String, Integer> breakdownTypes = new Hashtable<String, Integer>();
  private Hashtable<String, String> breakdownNames = new Hashtable<String, String>();
  private String typeKey;
  private String dateRange;

  public InsightsMetricQuery(OperationContext client, RowSource breakdowns, String accountId, String type) {
    this.client = client;
    this.accountId = accountId;
    // The normalized type must equal one of the seven keys below, because parseResponse calls
    // intValue on the lookup result.
    this.typeKey = ConfigUtils.normalizeKey(type);

    breakdownTypes.put("accountfollowtype", 1);
    breakdownTypes.put("accountmediaproducttype", 1);
    breakdownTypes.put("accountcontactbuttontype", 1);
    breakdownTypes.put("accountwithoutbreakdown", 2);
    breakdownTypes.put("accounttimeserieswithoutbreakdown", 3);
    breakdownTypes.put("accounttimeseriesmediaproducttype", 3);
    breakdownTypes.put("accounttimeseriesfollowtype", 3);

    // Only properties that have an internal name are mapped; for a duplicate internal name the
    // later property wins.
    for (Property prop : breakdowns.getProperties()) {
      if (!ConfigUtils.isNullOrEmpty(prop.getAttribute("other:internalName"))) {
        breakdownNames.put(prop.getAttribute("other:internalName"), prop.getName());
      }
    }
  }

  public void setDateRange(String range) {
    this.dateRange = range;
  }

  @Override
  public void parseResponse(Record response) throws ConnectorException {
    metricName = response.get("name");
    int recordType = breakdownTypes.get(typeKey).intValue();
    boolean singleRow = true;

    Record row = client.createRecord();
    row.setActive(true);
    row.set("instagrambusinessaccountid", accountId);
    row.set("metric", metricName);

    switch (recordType) {
      case 1:
        applyDateRange(row);

        int totalValueBreakdowns = response.count("total_value_breakdowns_results_dimension_values");
        for (int i = 0; i < totalValueBreakdowns; i++) {
          String breakdownName = response.getAt("total_value_breakdowns_results_dimension_values", i);
          String breakdownValue = response.getAt("total_value_breakdowns_results_value", i);
          // A dimension value with a mapped name becomes that column; any other value is used as
          // the column name unchanged.
          if (!ConfigUtils.isNullOrEmpty(breakdownNames.get(breakdownName))) {
            breakdownName = breakdownNames.get(breakdownName);
          }

          row.set(breakdownName, breakdownValue);
        }
        break;
      case 2:
        applyDateRange(row);
        row.set("totalvalue", response.get("total_value_value"));
        break;
      case 3:
        // Layout 3 commits its own rows in the loop, so the shared commit after the switch is
        // skipped.
        singleRow = false;

        int valueCount = response.count("values_value");
        for (int i = 0; i < valueCount; i++) {
          row.set("endtime", response.getAt("values_end_time", i));
          row.set("value", response.getAt("values_value", i));
          row.set("instagrambusinessaccountid", accountId);
          row.set("metric", metricName);

          client.getWriter().write(row.getColumns());
          client.getWriter().write(row.getValues());
          client.commitRow();
          // The row is cleared after each commit, which is why the account id and metric are set
          // again on every iteration.
          row.clear("*");
        }
        break;
    }

    if (singleRow) {
      client.getWriter().write(row.getColumns());
      client.getWriter().write(row.getValues());
      client.commitRow();
    }
  }

  /**
   * Parses dateRange as a URL query and reads since and until as timestamps, with 0 when a value
   * is missing or does not parse; nothing is added when no range is set.
   */
  public void applyDateRange(Record row) throws ConnectorException {
    if (!ConfigUtils.isNullOrEmpty(dateRange)) {
      UrlQuery rangeParts = new UrlQuery(dateRange);
      DateTime since = DateTime.fromTimestamp(ConfigUtils.toLong(rangeParts.get("since"), 0L), true);
      DateTime until = DateTime.fromTimestamp(ConfigUtils.toLong(rangeParts.get("until"), 0L), true);

      row.set("StartDate", since.toString());
      row.set("EndDate", until.toString());
    }
  }

}
