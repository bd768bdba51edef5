package CyraLor;

import java.text.MessageFormat;

/**
 * The errors of SQL functions, named after the function.
 */
public final class FunctionErrors
{
	private FunctionErrors()
	{
	}

	/**
	 * With no args the message is used as written, so quotes and braces stay literal; with args,
	 * MessageFormat treats a single quote as an escape.
	 */
	public static ConnectorException create(String function, String message, Object[] args)
	{
		return new ConnectorException(function + ": " + (args.length == 0 ? message : MessageFormat.format(message, args)));
	}
}
