package CyraLor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one row of a privileges table: the values set on it, and for the columns not set, their defaults.
 */
public abstract class PrivilegeDefaultsBase
{
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final Map<String, String> defaults = new LinkedHashMap<String, String>();

	public void setValue(String column, String value)
	{
		values.put(column, value);
	}

	protected void setDefault(String column, String value)
	{
		defaults.put(column, value);
	}

	public Record createRecord() throws Exception
	{
		Record row = new Record();
		// Defaults are set first, so a value set for the same column overrides its default.
		// LinkedHashMap keeps columns in the order they were given.
		for (Map.Entry<String, String> d : defaults.entrySet())
		{
			row.set(d.getKey(), d.getValue());
		}
		for (Map.Entry<String, String> v : values.entrySet())
		{
			row.set(v.getKey(), v.getValue());
		}
		return row;
	}
}
