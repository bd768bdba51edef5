package CyraLor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a table queried without its key gets it: the key columns of the child are read from the rows of a parent
 * table, optionally filtered, or from a connection property when that is set.
 */
public class Relation
{
	public final String[] childColumns;
	public final String parentTable;
	public final String[] parentColumns;
	public final String[] keyColumns;
	/** The connection property that gives the key instead of the parent, or null. */
	public final String connectionProperty;
	/** A WHERE clause on the parent's rows, or null or empty for all of them. */
	public String filter;
	private final Map<String, String> columnMap = new LinkedHashMap<String, String>();

	public Relation(String childColumn, String parentTable, String parentColumn, String connectionProperty, String filter)
	{
		// A property-based relation: its key column is the child column itself.
		this(new String[]{childColumn}, parentTable, new String[]{parentColumn}, new String[]{childColumn}, connectionProperty);
		// filter is set after the chained constructor, since only this constructor takes one.
		this.filter = filter;
	}

	public Relation(String[] childColumns, String parentTable, String[] parentColumns, String[] keyColumns)
	{
		this(childColumns, parentTable, parentColumns, keyColumns, null);
	}

	public Relation(String childColumn, String parentTable, String parentColumn, String[] keyColumns)
	{
		this(new String[]{childColumn}, parentTable, new String[]{parentColumn}, keyColumns, null);
	}

	private Relation(String[] childColumns, String parentTable, String[] parentColumns, String[] keyColumns, String property)
	{
		this.childColumns = childColumns;
		this.parentTable = parentTable;
		this.parentColumns = parentColumns;
		this.keyColumns = keyColumns;
		this.connectionProperty = property;
		// parentColumns needs at least as many entries as childColumns, or the loop throws.
		for (int i = 0; i < childColumns.length; i++)
		{
			// The LinkedHashMap keeps pair order; a repeated child column keeps its first place
			// but takes the last parent.
			columnMap.put(childColumns[i], parentColumns[i]);
		}
	}

	/** Takes the child column's value from this parent column. */
	public void mapColumn(String childColumn, String parentColumn)
	{
		// Replacing an existing child column keeps its position in the map.
		columnMap.put(childColumn, parentColumn);
	}

	/** Child column to parent column, in order. */
	public Map<String, String> getColumnMap()
	{
		return columnMap;
	}
}
