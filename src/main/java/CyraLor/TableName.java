/*
 * Holds a table's catalog, schema and name as fixed values set once by the constructor, which
 * keeps whatever it is given, null included.
 */
package CyraLor;

/**
 * A table's catalog, schema and name.
 */
public class TableName
{
	private final String catalog;
	private final String schema;
	private final String name;

	public TableName(String catalog, String schema, String name)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getName()
	{
		return name;
	}
}
