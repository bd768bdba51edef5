package CyraLor;

/**
 * Gives the columns that LastResultInfo holds beyond its first five.
 */
public interface ResultInfoSource
{
	/**
	 * These columns come after the five that LastResultInfo always holds.
	 */
	Property[] getColumns();
}
