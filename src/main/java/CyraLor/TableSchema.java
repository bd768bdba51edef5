package CyraLor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns of a result and their java.sql.Types codes.
 */
public class TableSchema
{
	private final Map<String, Integer> types = new LinkedHashMap<String, Integer>();

	public void addColumn(String name, int sqlType)
	{
		// A name added again keeps its place but takes the new type.
		types.put(name, sqlType);
	}

	/** The names that match the wildcard pattern (* and ?). */
	public List<String> findColumns(String pattern)
	{
		List<String> found = new ArrayList<String>();
		// The map keeps insertion order, so names are found in the order they were added.
		for (String name : types.keySet())
		{
			if (StringMatcher.matches(name, pattern))
			{
				found.add(name);
			}
		}
		return found;
	}

	/**
	 * The type class of a column, 1 or more, as WsdlBuilder takes it (0 is a failed lookup): the position of its
	 * java.sql.JDBCType, from 1, since java.sql.Types codes may be negative. An unknown column raises
	 * ProtocolException.
	 */
	public int columnType(String name)
	{
		Integer type = types.get(name);
		if (type == null)
		{
			throw new ProtocolException(0, "Unknown column " + name);
		}
		// JDBCType.valueOf raises IllegalArgumentException for a code it does not know; BIT, its
		// first constant, gives 1.
		return java.sql.JDBCType.valueOf(type).ordinal() + 1;
	}
}
