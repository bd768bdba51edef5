package CyraLor;

import java.sql.SQLException;
import java.util.HashSet;

/**
 * Common part of the JDBC drivers: the check of connection property names.
 */
public abstract class BaseDriver
{
	/** Throws an SQLException naming the property when the normalized name is not one of the valid names. */
	protected void validatePropertyName(HashSet<String> valid, String name) throws SQLException
	{
		// The name must already be normalized; the set lookup is exact.
		if (!valid.contains(name))
		{
			// 08001 is the SQLState for a connection that could not be established.
			throw new SQLException("The connection property '" + name + "' is not recognized.", "08001");
		}
	}
}
