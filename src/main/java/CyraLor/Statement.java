package CyraLor;

/**
 * The accessor a DataStore gives over a cursor it returned; closed before the cursor is disposed.
 */
public interface Statement
{
	/**
	 * Releases what the accessor holds; a failure is raised to the caller.
	 */
	void close() throws Exception;
}
