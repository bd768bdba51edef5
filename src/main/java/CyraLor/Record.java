package CyraLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An ordered row of named values; names are looked up ignoring case. A column may hold several values (a flattened
 * JSON array), read with count and getAt. Records parsed from one response share their name index, so a name added
 * to the index through one of them is seen by all.
 */
public class Record
{
	private HashMap<String, Integer> index;
	private Vector<Object> values = new Vector<Object>();
	private final Map<Integer, List<String>> multiValues = new HashMap<Integer, List<String>>();
	private boolean active;
	private boolean insert;

	public Record()
	{
		this(new HashMap<String, Integer>());
	}

	public Record(HashMap<String, Integer> index)
	{
		this.index = index;
	}

	/** The value of a column as text, or null when the column is absent or empty. */
	public String get(String name)
	{
		// Names are lower-cased on every lookup, so the index holds lower-case keys only.
		Integer i = index.get(name.toLowerCase());
		// A shared index may list a name this record never set, so the position can lie past its
		// values.
		if (i == null || i >= values.size() || values.get(i) == null)
		{
			return null;
		}
		return values.get(i).toString();
	}

	public void set(String name, String value)
	{
		int i = position(name);
		values.set(i, value);
		// Setting drops any extra values, so count falls back to 0 or 1.
		multiValues.remove(i);
	}

	/** Adds one more value to a column; the first value is also what get returns. */
	public void add(String name, String value)
	{
		int i = position(name);
		List<String> all = multiValues.computeIfAbsent(i, k -> new ArrayList<String>());
		// Only the first added value goes to values; later ones live only in the list.
		if (all.isEmpty())
		{
			values.set(i, value);
		}
		all.add(value);
	}

	private int position(String name)
	{
		String key = name.toLowerCase();
		Integer i = index.get(key);
		if (i == null)
		{
			// A new name takes the next position; with a shared index, other records see it too
			// and are padded on demand.
			i = index.size();
			index.put(key, i);
		}
		// Pads with nulls so that set can address the position.
		while (values.size() <= i)
		{
			values.add(null);
		}
		return i;
	}

	/** The count of values a column holds. */
	public int count(String name)
	{
		Integer i = index.get(name.toLowerCase());
		if (i != null && multiValues.containsKey(i))
		{
			return multiValues.get(i).size();
		}
		// A single value counts as one; a null or absent value as zero.
		return get(name) == null ? 0 : 1;
	}

	public String getAt(String name, int n)
	{
		Integer i = index.get(name.toLowerCase());
		if (i != null && multiValues.containsKey(i))
		{
			return n < multiValues.get(i).size() ? multiValues.get(i).get(n) : null;
		}
		return n == 0 ? get(name) : null;
	}

	public int indexOf(String name)
	{
		Integer i = index.get(name.toLowerCase());
		return i == null ? -1 : i;
	}

	/** The column names in index order. */
	public String[] getColumns()
	{
		String[] names = new String[index.size()];
		for (Map.Entry<String, Integer> e : index.entrySet())
		{
			// Positions run from 0 to size-1 without gaps, so every slot is filled.
			names[e.getValue()] = e.getKey();
		}
		return names;
	}

	/** The values in index order; the vector is the record's own. */
	public Vector getValues()
	{
		// Pads so that there is one value per indexed column, even for names added through another
		// record.
		while (values.size() < index.size())
		{
			values.add(null);
		}
		return values;
	}

	public void setValues(Vector newValues)
	{
		values = newValues;
		multiValues.clear();
	}

	/** Whether the values are placed through a name index (getColumnIndexes). */
	public boolean isIndexed()
	{
		return index != null;
	}

	/** The name index (lower-case name to position); the map is the record's own. */
	public HashMap getColumnIndexes()
	{
		return index;
	}

	public void setColumnIndexes(HashMap newIndex)
	{
		index = newIndex;
	}

	/** Empties the values of the columns whose names match the pattern (* for any run of characters). */
	public void clear(String pattern)
	{
		// Quotes the pattern as literal text and reopens the quote around each star: a*b gives
		// \Qa\E.*\Qb\E.
		String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("*", "\\E.*\\Q");
		for (Map.Entry<String, Integer> e : index.entrySet())
		{
			if (e.getKey().matches(regex) && e.getValue() < values.size())
			{
				values.set(e.getValue(), null);
				multiValues.remove(e.getValue());
			}
		}
	}

	/** Marks the record as holding a row in use. */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/** Marks the record as a row to be inserted into the output. */
	public void setInsert(boolean insert)
	{
		this.insert = insert;
	}
}
