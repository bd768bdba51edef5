/*
 * Keeps in-memory tables keyed by their bracket-quoted, lower-cased qualified name, so lookups
 * ignore case. execute is the only way a table is created: it parses a CREATE TABLE text into
 * columns and registers an empty table. findTable, getRowData and getColumns then read from that
 * map.
 */
package CyraLor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory store of a connection: the #TEMP tables and LastResultInfo. Of SQL it takes only the CREATE TABLE
 * that SqlBuilder writes; rows go in and out through its tables.
 */
public class BulkStore implements BulkStoreProvider
{
	/**
	 * Group 1 is the table name up to the first " (", and group 2 runs to the last ")"; DOTALL
	 * lets the column list span lines.
	 */
	private static final Pattern CREATE = Pattern.compile("CREATE TABLE (.+?) \\((.*)\\)", Pattern.DOTALL);
	/**
	 * "[Id] INTEGER" gives the name Id and the type word INTEGER.
	 */
	private static final Pattern COLUMN = Pattern.compile("\\[([^\\]]*)\\] (\\w+)");

	private final Map<String, BulkTable> tables = new LinkedHashMap<String, BulkTable>();

	private static String key(QualifiedName name)
	{
		return name.toQuotedString('[', ']').toLowerCase();
	}

	@Override
	public BulkTable findTable(QualifiedName name)
	{
		return tables.get(key(name));
	}

	public BulkTable getTable(QualifiedName name)
	{
		return findTable(name);
	}

	public void dropTable(BulkTable table)
	{
		// BulkTable does not override equals, so this removes the first entry holding this very
		// table.
		tables.values().remove(table);
	}

	/** The table whose rows a cursor reads; copy gives a snapshot of them. */
	public BulkTable getRowData(QualifiedName name, boolean copy) throws ConnectorException
	{
		BulkTable table = findTable(name);
		if (table == null)
		{
			throw ErrorFactory.create(ErrorCategory.BULK, 0, "The table [{0}] does not exist.", name.getTableName());
		}
		if (copy)
		{
			BulkTable snapshot = new BulkTable(table.getName(), List.of(table.getColumns()));
			// Each row goes into a new Vector, so adding or removing values in the table's rows
			// later leaves the snapshot unchanged.
			table.getRows().forEach(row -> snapshot.addRow(new Vector(row)));
			return snapshot;
		}
		return table;
	}

	@Override
	public Property[] getColumns(String catalog, String schema, String table, String column)
	{
		BulkTable found = findTable(QualifiedName.create(catalog, schema, table).build());
		return found == null ? new Property[0] : found.getColumns();
	}

	@Override
	public DbStatement prepare(SqlCommand command)
	{
		return command;
	}

	@Override
	public ResultCursor execute(DbStatement statement, Object params, int mode) throws ConnectorException
	{
		String sql = ((SqlCommand)statement).getHandle().getSql();
		Matcher create = CREATE.matcher(sql);
		if (!create.matches())
		{
			throw ErrorFactory.create(ErrorCategory.BULK, 0, "The in-memory store does not run: {0}", sql);
		}
		List<Property> columns = new ArrayList<Property>();
		for (Matcher column = COLUMN.matcher(create.group(2)); column.find();)
		{
			// The type comes from the type word; every column gets length 2000.
			columns.add(new Property(column.group(1), SqlTypes.fromTypeName(column.group(2), false), 2000));
		}
		QualifiedName name = QualifiedName.parse(create.group(1)).build();
		// A table of the same key is replaced, and its rows are lost.
		tables.put(key(name), new BulkTable(name.getTableName(), columns));
		// The cursor reads an empty table, so a CREATE yields no rows.
		return new ArrayRowSet(new BulkTable(name.getTableName(), List.of()));
	}
}
