package CyraLor;

/**
 * A store of text under keys that can be locked.
 */
public interface LockStore
{
	/**
	 * Every method may throw any Exception, so callers must handle failures of the store.
	 */
	boolean isSupported(String key) throws Exception;

	String read(String key) throws Exception;

	void lock(String key, int timeoutMillis) throws Exception;

	void write(String key, String content) throws Exception;

	void unlock(String key) throws Exception;
}
