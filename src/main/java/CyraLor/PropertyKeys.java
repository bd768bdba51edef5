package CyraLor;

/**
 * Names of options that engine parts read from their SettingsProvider.
 */
public final class PropertyKeys
{
	/** Extra LastResultInfo columns: Property[] definitions or String[] names. */
	public static final String ExternalBulkInfoColumns = "ExternalBulkInfoColumns";

	/**
	 * Holds constants only and is never instantiated.
	 */
	private PropertyKeys()
	{
	}
}
