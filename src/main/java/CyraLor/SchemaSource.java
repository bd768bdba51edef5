package CyraLor;

/**
 * The table scripts of a schema.
 */
public class SchemaSource implements SourceProvider
{
	private final InstagramSchema schema;

	public SchemaSource(InstagramSchema schema)
	{
		this.schema = schema;
	}

	@Override
	public String getScript(String table)
	{
		// Table scripts are stored under the table name plus .RSD.
		return schema.getScript(table + ".RSD");
	}
}
