package CyraLor;

/**
 * A node of a settings tree.
 */
public interface SettingsBase
{
}
