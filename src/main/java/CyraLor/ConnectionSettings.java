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
	/**
	 * The case-insensitive map makes "Verbosity" and "verbosity" one entry; the later put wins.
	 */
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
		// Non-text values come back through toString.
		return value == null ? null : value.toString();
	}

	/**
	 * A path setting as a path of this platform: %APPDATA% stands for the APPDATA folder, or the user's home where
	 * that is not set, and a \\ for the separator. Null when unset.
	 */
	public String getPath(String name)
	{
		String value = get(name);
		if (ConfigUtils.isNullOrEmpty(value))
		{
			// An empty value stays empty, not null.
			return value;
		}
		// APPDATA is normally set only on Windows; elsewhere the user's home takes its place.
		String appData = ConfigUtils.valueOrDefault(System.getenv("APPDATA"), System.getProperty("user.home"));
		// quoteReplacement keeps a $ or \ in the folder path literal. Backslashes then become the
		// platform separator, so "%APPDATA%\a\b" works on any system.
		return value.replaceAll("(?i)%APPDATA%", java.util.regex.Matcher.quoteReplacement(appData)).replace('\\', java.io.File.separatorChar);
	}

	/** A schema script by name ("Media.RSD"): the file of that name (case ignored) in the Location folder, else the built-in one. */
	public String getScript(String name) throws ConnectorException
	{
		String location = getPath("location");
		// listFiles gives null for a missing or unreadable folder, which also falls back to the
		// built-in script.
		java.io.File[] files = ConfigUtils.isNullOrEmpty(location) ? null : new java.io.File(location).listFiles((dir, n) -> n.equalsIgnoreCase(name));
		if (files == null || files.length == 0)
		{
			return InstagramSchema.getInstagram().getScript(name);
		}
		try
		{
			// Read as UTF-8; when names differ only in case, the first one listed is used.
			return java.nio.file.Files.readString(files[0].toPath());
		}
		catch (java.io.IOException e)
		{
			throw new ConnectorException("The script " + files[0] + " could not be read: " + e.getMessage());
		}
	}

	public void set(String name, String value)
	{
		params.put(name, value);
	}

	/** The settings as text, by name. */
	public Map<String, String> entries()
	{
		Map<String, String> text = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, Object> e : params.entrySet())
		{
			text.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
		}
		return text;
	}

	private static final String[] OAUTH_KEYS = {"oauthaccesstoken", "oauthrefreshtoken", "oauthexpiresin", "oauthtokentimestamp"};

	/** Reads the tokens saved at OAuthSettingsLocation into the settings; false when there is no such file. */
	public boolean loadOAuthSettings() throws ConnectorException
	{
		String location = getPath("oauthsettingslocation");
		// A location that is a folder counts as missing.
		if (ConfigUtils.isNullOrEmpty(location) || !new java.io.File(location).isFile())
		{
			return false;
		}
		java.util.Properties saved = new java.util.Properties();
		try (java.io.Reader in = java.nio.file.Files.newBufferedReader(java.nio.file.Path.of(location)))
		{
			saved.load(in);
		}
		catch (java.io.IOException e)
		{
			throw new ConnectorException("The OAuth settings at " + location + " could not be read: " + e.getMessage());
		}
		for (String key : OAUTH_KEYS)
		{
			// Only the four keys are read; a key absent from the file leaves the current value.
			if (saved.getProperty(key) != null)
			{
				params.put(key, saved.getProperty(key));
			}
		}
		return true;
	}

	/** Writes the tokens, with the time they were saved, to OAuthSettingsLocation when it is set. */
	public void saveOAuthSettings() throws ConnectorException
	{
		String location = getPath("oauthsettingslocation");
		if (ConfigUtils.isNullOrEmpty(location))
		{
			return;
		}
		set("oauthtokentimestamp", String.valueOf(System.currentTimeMillis()));
		java.util.Properties saved = new java.util.Properties();
		for (String key : OAUTH_KEYS)
		{
			// Unset tokens are left out of the file.
			if (get(key) != null)
			{
				saved.setProperty(key, get(key));
			}
		}
		java.nio.file.Path path = java.nio.file.Path.of(location).toAbsolutePath();
		// createDirectories makes missing parent folders; the writer truncates an existing file,
		// so it holds only the current tokens.
		try (java.io.Writer out = java.nio.file.Files.newBufferedWriter(java.nio.file.Files.createDirectories(path.getParent())
			.resolve(path.getFileName())))
		{
			// Properties.store writes this comment and a date line above the entries.
			saved.store(out, "OAuth tokens of the Instagram driver");
		}
		catch (java.io.IOException e)
		{
			throw new ConnectorException("The OAuth settings could not be written to " + location + ": " + e.getMessage());
		}
	}
}
