/*
 * Takes result rows and expands each into 24 hourly records, one for each of the values_value_0 to
 * values_value_23 columns, and commits each as an inserted output row. The constructor maps
 * lower-cased other:internalName attributes of the row source's properties to property names.
 * readRows caches column positions from the first row and reuses them for later rows. saveInsight
 * copies one Insight into a new record, moves it onto the operation context's output row and then
 * calls commitRow.
 */
package CyraLor;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

public class InsightsRecorder implements ResultHandler {
    private Hashtable internalNames = new Hashtable<>();
    private OperationContext client;
    /**
     * Cleared by the first readRows call, so column indexes are copied only once and later rows
     * are read with that first layout.
     */
    private Boolean firstRow = true;
    private Hashtable<String, Integer> columnIndexes = new Hashtable<>();
    private String accountId;

    public InsightsRecorder(OperationContext client, RowSource rowSource, String accountId) throws ConnectorException {
        this.client = client;
        this.accountId = accountId;
        for (Property prop : rowSource.getProperties()) {
            if (!ConfigUtils.isNullOrEmpty(prop.getAttribute("other:internalName")))
                internalNames.put(prop.getAttribute("other:internalName").toLowerCase(), prop.getName());
        }
    }

    @Override
    public void readRows(Record result) throws ConnectorException {
        if (firstRow) {
            firstRow = false;
            // Keys are stored by their toString form; each value is cast to Integer.
            HashMap columns = result.getColumnIndexes();
            for (Object key : columns.keySet()) {
                columnIndexes.put(key.toString(), (Integer) columns.get(key));
            }
        }

        Vector values = result.getValues();
        String rawEndTime = null;
        String startTime = null;
        String endTime = null;
        String description = null;
        String value = null;
        String period = null;

        // Each of the 24 passes rereads the same end time, period and description; only the hour
        // offset and the value column change.
        for (int i = 0; i < 24; i++) {
            if (columnIndexes.containsKey("values_end_time")) {
                int index = columnIndexes.get("values_end_time");
                rawEndTime = Objects.toString(values.get(index), null);
            }
            if (columnIndexes.containsKey("period")) {
                int index = columnIndexes.get("period");
                period = Objects.toString(values.get(index), null);
            }
            if (columnIndexes.containsKey("description")) {
                int index = columnIndexes.get("description");
                description = Objects.toString(values.get(index), null);
            }

            // one hourly slot per iteration, starting at midnight of the end time's day
            if (rawEndTime != null) {
                // The end time is formatted to its date alone and parsed again, which drops the
                // time of day. Example: for i = 5 the slot runs from 05:00 to 06:00 on that date.
                DateTime dateTime = DateTime.parse(DateTime.parse(rawEndTime, false, true).format("yyyy-MM-dd"), false, true);
                dateTime.addHours(i);
                startTime = dateTime.toString();
                dateTime.addHours(1);
                endTime = dateTime.toString();
            }
            // A value column missing from the cached indexes is looked up on this row with indexOf
            // and cached if found; a null cell and an absent column both give "0".
            if (columnIndexes.containsKey("values_value_" + i)) {
                int index = columnIndexes.get("values_value_" + i);
                if (values.get(index) != null)
                    value = values.get(index).toString();
                else
                    value = "0";
            } else if (result.indexOf("values_value_" + i) != -1) {
                columnIndexes.put("values_value_" + i, result.indexOf("values_value_" + i));
                int index = columnIndexes.get("values_value_" + i);
                if (values.get(index) != null)
                    value = values.get(index).toString();
                else
                    value = "0";
            } else {
                value = "0";
            }

            // startTime and endTime stay null when the row has no values_end_time column.
            Insight p = new Insight(period, value, description, startTime, endTime);
            saveInsight(p);
        }
    }

    public void saveInsight(Insight in) throws ConnectorException {
        // commitRow is called only after the record's values and column indexes are copied onto
        // the output row with all six fields set.
        Record insightsRecord = client.createRecord();
        insightsRecord.setInsert(true);
        insightsRecord.set("starttime", in.startTime);
        insightsRecord.set("endtime", in.endTime);
        insightsRecord.set("onlinefollowers", in.onlineFollowers);
        insightsRecord.set("description", in.description);
        insightsRecord.set("period", in.period);
        insightsRecord.set("instagrambusinessaccountid",accountId);
        client.getOutputRow().setInsert(true);
        client.getOutputRow().setValues(insightsRecord.getValues());
        client.getOutputRow().setColumnIndexes(insightsRecord.getColumnIndexes());
        client.commitRow();
    }

 /**
  * onlineFollowers carries the value read from a values_value_ column and is stored under
  * onlinefollowers.
  */
 public static class Insight {
        public String period;
        public String onlineFollowers;
        public String description;
        public String startTime;
        public String endTime;

        public Insight(String period, String onlineFollowers, String description, String startTime, String endTime) {
            this.period = period;
            this.onlineFollowers = onlineFollowers;
            this.description = description;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
