package CyraLor;

/**
 * Resolves table names against the tables of a schema, exactly or ignoring case; the system tables (SYS_...),
 * which the catalogue does not list, resolve to the name as given.
 */
public class SchemaNameResolver implements NameResolver
{
	/**
	 * Descriptor column 2 holds the table name, and the first match in catalogue order wins.
	 */
	private final InstagramSchema schema;
	private final boolean caseSensitive;

	public SchemaNameResolver(InstagramSchema schema, boolean caseSensitive)
	{
		this.schema = schema;
		this.caseSensitive = caseSensitive;
	}

	@Override
	public String resolve(String name)
	{
		for (String[] table : schema.getDescriptors())
		{
			if (caseSensitive ? table[2].equals(name) : table[2].equalsIgnoreCase(name))
			{
				// Answers the catalogue's own spelling, even when the match ignored case.
				return table[2];
			}
		}
		// A name the catalogue lacks resolves only when its script exists and it starts with SYS_
		// in any case; otherwise the answer is null.
		return schema.hasScript(name + ".RSD") && name.toUpperCase().startsWith("SYS_") ? name : null;
	}
}
