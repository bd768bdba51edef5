package CyraLor;

/**
 * An error of the driver or of the service it talks to, with an optional numeric code.
 */
public class ConnectorException extends Exception
{
	private final int code;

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
}
