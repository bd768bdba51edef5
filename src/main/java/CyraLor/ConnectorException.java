package CyraLor;

/**
 * An error of the driver or of the service it talks to, with an optional numeric code.
 */
public class ConnectorException extends Exception
{
	private final int code;
	private boolean retryable;

	public ConnectorException(String message)
	{
		this(0, message);
	}

	public ConnectorException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/** True when the request that failed may succeed when tried again after a pause. */
	public boolean isRetryable()
	{
		return retryable;
	}

	public void setRetryable(boolean retryable)
	{
		this.retryable = retryable;
	}
}
