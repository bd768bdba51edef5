package CyraLor;

import java.util.Hashtable;

/**
 * Creates the settings context of each connection. Contexts are not kept between connections, so find has
 * nothing stored and every connect merges the caller's Properties.
 */
public final class SettingsManager
{
	private static final SettingsManager INSTANCE = new SettingsManager();

	private SettingsManager()
	{
	}

	public static SettingsManager getInstance()
	{
		return INSTANCE;
	}

	public Object find(String uri)
	{
		// Always null, because no context outlives its connection, so callers must create one.
		return null;
	}

	public Object createContext(String kind, String uri, Hashtable params, Hashtable settings)
	{
		// Every kind gets a ConnectionSettings.
		return new ConnectionSettings(uri, params, settings);
	}
}
