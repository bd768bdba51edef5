package CyraLor;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of one connection: its params (defaults, Properties and URL pairs). Names are looked up ignoring case.
 */
public class ConnectionSettings
{
	private final String uri;
	private final Map<String, Object> params = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	@SuppressWarnings("unchecked")
	public ConnectionSettings(String uri, Hashtable params, Hashtable settings)
	{
		this.uri = uri;
		this.params.putAll(params);
		// The entries of Other ("Key=Value;...") are settings too; a property given directly wins.
		if (this.params.get("other") != null)
		{
			for (Map.Entry<String, String> e : ConnectionStringParser.parse(this.params.get("other").toString()).entrySet())
			{
				this.params.putIfAbsent(e.getKey(), e.getValue());
			}
		}
	}

	public String getUri()
	{
		return uri;
	}

	/** The value of a setting as text, or null. */
	public String get(String name)
	{
		Object value = params.get(name);
		return value == null ? null : value.toString();
	}

	public void set(String name, String value)
	{
		params.put(name, value);
	}
}
