package CyraLor;

/**
 * A one-shot HTTP request that could not be sent.
 */
public class RequestException extends Exception
{
	/**
	 * Message and cause go unchanged to Exception.
	 */
	public RequestException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
