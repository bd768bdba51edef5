package CyraLor;

/**
 * Writes statements and their parts as text; names are quoted in [ ].
 */
public final class SqlBuilder
{
	private static final SqlBuilder INSTANCE = new SqlBuilder();

	private SqlBuilder()
	{
	}

	public static SqlBuilder getInstance()
	{
		return INSTANCE;
	}

	/** The parts, comma-separated. */
	public String formatList(SqlNodeList list)
	{
		StringBuilder out = new StringBuilder();
		for (Object part : list)
		{
			// The separator comes only before the second and later parts, so an empty list gives
			// "".
			out.append(out.length() > 0 ? ", " : "").append(part);
		}
		return out.toString();
	}

	/** A table's name with its catalog and schema, each part in [ ]. */
	public String formatTableName(TableName table)
	{
		return QualifiedName.create(table.getCatalog(), table.getSchema(), table.getName()).build().toQuotedString('[', ']');
	}

	public String buildStatement(RenameTableStatement statement)
	{
		// The new name takes no catalog or schema.
		return "ALTER TABLE " + formatTableName(statement.getTable()) + " RENAME TO [" + statement.getNewName().getName() + "]";
	}

	/** CREATE TABLE with each column's type; a text type takes the column's size. */
	public String buildStatement(CreateTableRequest request)
	{
		StringBuilder out = new StringBuilder("CREATE TABLE ").append(formatTableName(request.getTable())).append(" (");
		for (ColumnDef column : request.getColumns())
		{
			// The first column is told apart by reference, so no comma comes before it.
			out.append(column == request.getColumns().get(0) ? "" : ", ").append('[').append(column.name).append("] ")
				.append(column.dataType);
			// Only types ending in CHAR, such as VARCHAR, take a size, and only a non-empty one
			// other than "0": [name] VARCHAR(255).
			if (column.dataType.endsWith("CHAR") && !ConfigUtils.isNullOrEmpty(column.size) && !column.size.equals("0"))
			{
				out.append('(').append(column.size).append(')');
			}
		}
		return out.append(')').toString();
	}
}
