package CyraLor;

/**
 * The connection-level settings that engine parts read.
 */
public interface SettingsProvider
{
	/** A setting by name (case ignored), or null. */
	Object getOption(String name);
}
