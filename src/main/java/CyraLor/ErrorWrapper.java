package CyraLor;

/**
 * Turns exceptions into ConnectorExceptions that keep the original as their cause.
 */
public final class ErrorWrapper
{
	private ErrorWrapper()
	{
	}

	/** The replacement's message with the cause kept; the code is the cause's when it has one. */
	public static ConnectorException wrap(Exception cause, Exception replacement)
	{
		int code = cause instanceof ConnectorException ? ((ConnectorException)cause).getCode() : 0;
		ConnectorException e = new ConnectorException(code, replacement.getMessage());
		e.initCause(cause);
		return e;
	}

	/** As wrap, marked so the request is tried again after a pause. */
	public static ConnectorException wrapRetryable(Exception cause, ConnectorException original)
	{
		ConnectorException e = wrap(original, cause);
		e.setRetryable(true);
		return e;
	}

	public static ConnectorException wrapRequestError(Exception cause, ConnectorException original)
	{
		return wrap(original, cause);
	}

	public static ConnectorException wrapThrowable(Throwable cause)
	{
		ConnectorException e = new ConnectorException(ConfigUtils.getMessage(cause));
		e.initCause(cause);
		return e;
	}
}
