package CyraLor;

/**
 * Path and URL helpers of the services.
 */
public final class TextUtils
{
	private TextUtils()
	{
	}

	/** The last segment of a path or URL ('/' or '\' separated). */
	public static String fileName(String path)
	{
		// With no separator, -1 + 1 = 0 keeps the whole text; "a/b\c" gives "c", and a trailing
		// separator gives "".
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/** The location of the service the current thread's session runs, or "" without a session. */
	public static String baseUrl()
	{
		SessionContext session = ContextHolder.current();
		return session == null ? "" : session.getDescriptor().getLocation();
	}
}
