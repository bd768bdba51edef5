package CyraLor;

/**
 * The result of a statement run on a DbConnection.
 */
public interface DbResult
{
	void close() throws Exception;
}
