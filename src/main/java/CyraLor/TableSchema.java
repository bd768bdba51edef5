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
		types.put(name, sqlType);
	}

	/** The names that match the wildcard pattern (* and ?). */
	public List<String> findColumns(String pattern)
	{
		List<String> found = new ArrayList<String>();
		for (String name : types.keySet())
		{
			if (StringMatcher.matches(name, pattern))
			{
				found.add(name);
			}
		}
		return found;
	}

	/** The type code of a column; an unknown column raises ProtocolException. */
	public int columnType(String name)
	{
		Integer type = types.get(name);
		if (type == null)
		{
			throw new ProtocolException(0, "Unknown column " + name);
		}
		return type;
	}
}
