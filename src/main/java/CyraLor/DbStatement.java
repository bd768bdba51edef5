package CyraLor;

/**
 * A statement prepared on a DbConnection.
 */
public interface DbStatement
{
	void close() throws Exception;
}
