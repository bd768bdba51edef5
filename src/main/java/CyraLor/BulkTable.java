package CyraLor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A table of the in-memory store: its columns (names matched ignoring case) and its rows in column order.
 */
public class BulkTable
{
	private final String name;
	private final List<Property> columns = new ArrayList<Property>();
	private final List<Vector> rows = new ArrayList<Vector>();

	public BulkTable(String name, List<Property> columns)
	{
		this.name = name;
		this.columns.addAll(columns);
	}

	public String getName()
	{
		return name;
	}

	public Property[] getColumns()
	{
		// A new array each call; changing it leaves the columns alone.
		return columns.toArray(new Property[0]);
	}

	public List<Vector> getRows()
	{
		// The live list: callers add and remove rows in it directly.
		return rows;
	}

	/** Adds a row; a row shorter than the columns leaves the rest null. */
	public void addRow(Vector row)
	{
		rows.add(row);
	}

	public void clear()
	{
		rows.clear();
	}

	/** Adds a text column unless the table has one of that name. */
	public void addColumn(String column)
	{
		if (getColumnIndex(column) < 0)
		{
			// Existing rows do not grow; readers see null for the new column.
			columns.add(new Property(column, Types.VARCHAR, 2000));
		}
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	/** The position of a column, or -1. */
	public int getColumnIndex(String column)
	{
		for (int i = 0; i < columns.size(); i++)
		{
			// The first match wins.
			if (columns.get(i).getName().equalsIgnoreCase(column))
			{
				return i;
			}
		}
		return -1;
	}
}
