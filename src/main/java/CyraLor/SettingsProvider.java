package CyraLor;

/**
 * The connection-level settings that engine parts read.
 */
public interface SettingsProvider
{
}
