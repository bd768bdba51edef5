package CyraLor;

/**
 * The part of the engine a log line comes from.
 */
public enum LogCategory
{
	/**
	 * Reordering these constants changes their ordinal() and compareTo results.
	 */
	BULK, CONNECTION, AUTH, QUERY, HTTP
}
