package CyraLor;

/**
 * An error of a protocol or format part, with a numeric code. It is unchecked, so library code can raise it from
 * methods whose callers do not declare it.
 */
public class ProtocolException extends RuntimeException
{
	private final int code;

	public ProtocolException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public ProtocolException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public ProtocolException(Throwable cause)
	{
		// Code 0 with the cause's message, for wrapping a failure that has no code of its own.
		this(cause, 0, ConfigUtils.getMessage(cause));
	}

	public int getCode()
	{
		return code;
	}
}
