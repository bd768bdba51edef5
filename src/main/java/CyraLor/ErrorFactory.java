package CyraLor;

import java.text.MessageFormat;

/**
 * Builds the driver's coded errors; a message may hold {0}-style places for its arguments.
 */
public final class ErrorFactory
{
	public static final String DEFAULT_MESSAGE = "No OAuthAccessToken is set: give one, or set InitiateOAuth to get one.";

	private ErrorFactory()
	{
	}

	public static ConnectorException create(ErrorCategory category, int code, String format, Object... args)
	{
		return new ConnectorException(code, args.length == 0 ? format : MessageFormat.format(format.replace("'", "''"), args));
	}

	public static ConnectorException create(int code, String format, Object[] args)
	{
		return create(ErrorCategory.OAUTH, code, format, args);
	}

	public static ConnectorException create(ErrorInfo info)
	{
		return create(info.category, info.code, info.message);
	}

	/** The error as a coded error of the category; a coded error stays as it is. */
	public static ConnectorException wrap(Exception e, ErrorCategory category)
	{
		return e instanceof ConnectorException ? (ConnectorException)e : create(category, 0, ConfigUtils.getMessage(e));
	}
}
