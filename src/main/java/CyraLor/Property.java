package CyraLor;

import java.util.Map;
import java.util.TreeMap;

/**
 * One column or pseudo-column of a table script: its name and the attributes of its element, looked up ignoring
 * case (the scripts write both other:internalName and other:internalname).
 */
public class Property
{
	private final String name;
	private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public Property(String name, Map<String, String> attributes)
	{
		this.name = name;
		this.attributes.putAll(attributes);
	}

	public String getName()
	{
		return name;
	}

	/** The attribute's value, or null when the element does not carry it. */
	public String getAttribute(String attribute)
	{
		return attributes.get(attribute);
	}

	/** The java.sql.Types code of the column's xs:type; a column without a type is text. */
	public int getSqlType()
	{
		String type = getAttribute("xs:type");
		switch (type == null ? "string" : type.toLowerCase())
		{
			case "int":
			case "integer":
				return java.sql.Types.INTEGER;
			case "double":
				return java.sql.Types.DOUBLE;
			case "boolean":
				return java.sql.Types.BOOLEAN;
			case "datetime":
				return java.sql.Types.TIMESTAMP;
			case "date":
				return java.sql.Types.DATE;
			default:
				return java.sql.Types.VARCHAR;
		}
	}
}
