package CyraLor;

import java.sql.SQLException;

/**
 * Connect-time helpers: the connection string as parsed, the connection handed back, and errors as SQLExceptions.
 */
public final class ConnectionErrors
{
	private ConnectionErrors()
	{
	}

	public static String resolve(String uri)
	{
		return uri;
	}

	public static Object wrap(ConnectionBase connection)
	{
		return connection;
	}

	public static SQLException toSQLException(Exception e)
	{
		if (e instanceof SQLException)
		{
			return (SQLException)e;
		}
		// Any other exception is wrapped with its message and kept as the cause; an SQLException
		// passes through unchanged.
		return new SQLException(e.getMessage(), e);
	}
}
