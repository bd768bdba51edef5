package CyraLor;

/**
 * Provides the scripts of the tables a query reads.
 */
public interface SourceProvider
{
	/**
	 * table is the bare name, and the provider adds any suffix, as SchemaSource adds .RSD.
	 */
	String getScript(String table);
}
