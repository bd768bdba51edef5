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
	/**
	 * Null unless a constructor gave a code, in which case getSqlType falls back to the xs:type
	 * attribute.
	 */
	private Integer sqlType;
	private int size;
	private int scale;
	/**
	 * A column is nullable unless a database says otherwise.
	 */
	private boolean nullable = true;
	private boolean autoIncrement;
	private String typeName;

	public Property(String name, Map<String, String> attributes)
	{
		this.name = name;
		this.attributes.putAll(attributes);
	}

	/** A column of a table of a store: its java.sql.Types code and size. */
	public Property(String name, int sqlType, int size)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.size = size;
	}

	/**
	 * A column as a database describes it. Ordinal, catalog, schema, table, display size, key, read-only, unique,
	 * hidden, default value and description are not kept; unsigned becomes the IsUnsigned attribute.
	 */
	public Property(int ordinal, String catalog, String schema, String table, String name, int sqlType, int precision,
		int displaySize, int scale, boolean key, boolean readOnly, boolean autoIncrement, boolean nullable, boolean unique,
		boolean hidden, boolean unsigned, Object defaultValue, Object description, Object typeName)
	{
		this(name, sqlType, precision);
		this.scale = scale;
		this.autoIncrement = autoIncrement;
		this.nullable = nullable;
		// For this constructor, attributes holds only IsUnsigned.
		this.attributes.put("IsUnsigned", String.valueOf(unsigned));
		this.typeName = typeName == null ? null : typeName.toString();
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

	/** The java.sql.Types code: the one given, else that of the column's xs:type; a column without a type is text. */
	public int getSqlType()
	{
		if (sqlType != null)
		{
			return sqlType;
		}
		String type = getAttribute("xs:type");
		// Type names are compared in lower case, so "DateTime" gives TIMESTAMP. Any unlisted type
		// is VARCHAR.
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

	public int getType()
	{
		return getSqlType();
	}

	/** The type name the database gave, else that of the type code. */
	public String getTypeName()
	{
		return typeName != null ? typeName : SqlTypes.getTypeName(getSqlType());
	}

	/** The column's label attribute, or null. */
	public String getLabel()
	{
		return getAttribute("label");
	}

	/**
	 * Size, precision and length are one value: the size given, the database's precision, or 0 for
	 * a script column.
	 */
	public int getSize()
	{
		return size;
	}

	public int getPrecision()
	{
		return size;
	}

	public int getLength()
	{
		return size;
	}

	public int getScale()
	{
		return scale;
	}

	public boolean isNullable()
	{
		return nullable;
	}

	public boolean isAutoIncrement()
	{
		return autoIncrement;
	}
}
