package CyraLor;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Maps SQL type names to java.sql.Types codes and back.
 */
public final class SqlTypes
{
	private SqlTypes()
	{
	}

	/**
	 * The code of a type name such as VARCHAR(255), INT or DATETIME; an unsigned integer type takes the next wider
	 * type. A name not known is text.
	 */
	public static int fromTypeName(String typeName, boolean unsigned)
	{
		// Everything from the first "(" is dropped, so VARCHAR(255) becomes VARCHAR; a null name
		// becomes "" and ends as VARCHAR.
		String name = typeName == null ? "" : typeName.replaceAll("\\(.*", "").trim().toUpperCase();
		int type;
		switch (name)
		{
			// INT, BOOL and DATETIME are not JDBCType names, so valueOf would reject them.
			case "INT":
				type = Types.INTEGER;
				break;
			case "BOOL":
				type = Types.BOOLEAN;
				break;
			case "DATETIME":
				type = Types.TIMESTAMP;
				break;
			default:
				try
				{
					type = JDBCType.valueOf(name).getVendorTypeNumber();
				}
				catch (IllegalArgumentException e)
				{
					type = Types.VARCHAR;
				}
		}
		// A wider type holds the unsigned range: TINYINT UNSIGNED runs 0 to 255, which needs
		// SMALLINT.
		if (unsigned)
		{
			switch (type)
			{
				case Types.TINYINT:
					return Types.SMALLINT;
				case Types.SMALLINT:
					return Types.INTEGER;
				case Types.INTEGER:
					return Types.BIGINT;
				case Types.BIGINT:
					return Types.DECIMAL;
				default:
					break;
			}
		}
		return type;
	}

	/** The name of a java.sql.Types code; VARCHAR for a code not known. */
	public static String getTypeName(int sqlType)
	{
		try
		{
			// valueOf raises IllegalArgumentException for a code JDBCType does not know.
			return JDBCType.valueOf(sqlType).getName();
		}
		catch (IllegalArgumentException e)
		{
			return "VARCHAR";
		}
	}
}
