package CyraLor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The cache database over JDBC: an SQLite file at CacheLocation, or the database that CacheDriver and
 * CacheConnection name. Statements go to it as BulkRowsManager and SqlBuilder write them ([name] quoting, @n
 * parameters bound in order), which SQLite takes as they are. A query's rows are read whole.
 */
public class JdbcStore implements DataStore
{
	private final Connection connection;

	public JdbcStore(Connection connection)
	{
		this.connection = connection;
	}

	@Override
	public Property[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		List<Property> columns = new ArrayList<Property>();
		DatabaseMetaData meta = connection.getMetaData();
		try (ResultSet rs = meta.getColumns(catalog, schema, table, column))
		{
			while (rs.next())
			{
				int size = rs.getInt("COLUMN_SIZE");
				// COLUMN_SIZE is passed as both size arguments.
				columns.add(new Property(rs.getInt("ORDINAL_POSITION"), rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
					rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), size, size,
					rs.getInt("DECIMAL_DIGITS"), false, false, "YES".equals(rs.getString("IS_AUTOINCREMENT")),
					rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, false, false, false, null, null, rs.getString("TYPE_NAME")));
			}
		}
		return columns.toArray(new Property[0]);
	}

	/** A statement of the database with the command's values bound in order. */
	private static class Prepared implements DbStatement
	{
		final PreparedStatement statement;

		Prepared(PreparedStatement statement)
		{
			this.statement = statement;
		}

		@Override
		public void close() throws Exception
		{
			statement.close();
		}
	}

	@Override
	public DbStatement prepare(SqlCommand command) throws Exception
	{
		// Values are bound here, when the statement is prepared, so execute ignores params. Value
		// i goes to parameter index i + 1.
		PreparedStatement statement = connection.prepareStatement(command.getHandle().getSql());
		List<Object> values = command.getHandle().getParameters();
		for (int i = 0; i < values.size(); i++)
		{
			statement.setObject(i + 1, values.get(i));
		}
		return new Prepared(statement);
	}

	@Override
	public ResultCursor execute(DbStatement statement, Object params, int mode) throws Exception
	{
		PreparedStatement ps = ((Prepared)statement).statement;
		List<Property> columns = new ArrayList<Property>();
		List<Vector> rows = new ArrayList<Vector>();
		// A statement that gives no result set, such as an update, still returns an empty result
		// with no columns.
		if (ps.execute())
		{
			try (ResultSet rs = ps.getResultSet())
			{
				ResultSetMetaData meta = rs.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++)
				{
					// The label is used rather than the column name, so aliases come through.
					columns.add(new Property(meta.getColumnLabel(i), meta.getColumnType(i), meta.getPrecision(i)));
				}
				while (rs.next())
				{
					Vector row = new Vector();
					// Every row is read into memory before the cursor is returned.
					for (int i = 1; i <= columns.size(); i++)
					{
						row.add(rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		BulkTable result = new BulkTable(null, columns);
		rows.forEach(result::addRow);
		return new ArrayRowSet(result);
	}

	public void close() throws Exception
	{
		// This closes the JDBC connection that was passed to the constructor.
		connection.close();
	}
}
