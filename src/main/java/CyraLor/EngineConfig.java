package CyraLor;

/**
 * The configuration of the query engine: its settings by name and the schemas it reads.
 */
public interface EngineConfig extends SettingsProvider
{
	String getProperty(String name);
}
