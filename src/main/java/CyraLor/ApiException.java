package CyraLor;

/**
 * An error reported by the Graph API, or about how it answered.
 */
public class ApiException extends Exception
{
	/**
	 * Holds only a message; no status or code is kept.
	 */
	public ApiException(String message)
	{
		super(message);
	}
}
