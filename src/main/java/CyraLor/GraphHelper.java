package CyraLor;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Maps Graph API field names onto a table's column names, and keeps state across the requests of an operation.
 */
public final class GraphHelper
{
	private GraphHelper()
	{
	}

	public static Map<String, Object> getState(OperationContext client)
	{
		return client.getState();
	}

	public static Object getValue(Map<String, Object> state, String name)
	{
		return state.get(name);
	}

	public static void setValue(Map<String, Object> state, String name, Object value)
	{
		state.put(name, value);
	}

	/** Notes the column as the alias of the API field that its attribute names. */
	public static void collectAlias(Property column, Hashtable<String, String> aliases, String attribute)
	{
		// Keys are lower-cased API field names; a later column with the same field replaces the
		// earlier one.
		String field = column.getAttribute(attribute);
		if (!ConfigUtils.isNullOrEmpty(field))
		{
			aliases.put(field.toLowerCase(), column.getName());
		}
	}

	/** For a column with the attribute, adds its path (under prefix) and name to the request's array parameters. */
	public static void collectAggregate(Property column, Record params, String attribute, String xpathArray,
		String nameArray, String prefix)
	{
		String path = column.getAttribute(attribute);
		if (!ConfigUtils.isNullOrEmpty(path))
		{
			// Takes the first free slot from 1: with xpath1 and xpath2 set, the path goes to
			// xpath3 and the name to name3.
			int n = 1;
			while (params.get(xpathArray + n) != null)
			{
				n++;
			}
			params.set(xpathArray + n, prefix + path);
			params.set(nameArray + n, column.getName());
		}
	}

	/** Points each alias column at the index of its API field. */
	public static void mapAliases(HashMap response, Hashtable aliases)
	{
		for (Object field : aliases.keySet())
		{
			Object index = response.get(field);
			String column = aliases.get(field).toString().toLowerCase();
			// A column that already has an index keeps it; a field with no index is skipped.
			if (index != null && !response.containsKey(column))
			{
				response.put(column, index);
			}
		}
	}

	/**
	 * Points the columns still unmapped whose API name is the repeat element's name plus '_' plus a field
	 * (data_id under data) at that field, noting them in otherAliases.
	 */
	public static void mapColumns(HashMap response, RowSource columns, String sourceName, Hashtable otherAliases)
	{
		for (Property column : columns.getProperties())
		{
			String key = column.getName().toLowerCase();
			String field = column.getAttribute("other:internalName");
			// With sourceName "data", a column whose internal name is "data_id" takes the index of
			// field "id".
			String prefix = sourceName.toLowerCase() + "_";
			if (!response.containsKey(key) && field != null && field.toLowerCase().startsWith(prefix)
				&& response.containsKey(field.toLowerCase().substring(prefix.length())))
			{
				response.put(key, response.get(field.toLowerCase().substring(prefix.length())));
				otherAliases.put(key, field.toLowerCase().substring(prefix.length()));
			}
		}
	}

	/** Gives the row a place for every mapped index. */
	public static void mapRow(HashMap response, Vector row, Hashtable otherAliases)
	{
		// Only pads with nulls up to the number of mapped indexes; a longer row is left as it is.
		while (row.size() < response.size())
		{
			row.add(null);
		}
	}
}
