package CyraLor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class BulkRowsManager
{
	/**
	 * This is the reserved results table. Its first five columns are always Success,
	 * ErrorStatusCode, ErrorMessage, ErrorDescription and AffectedRows.
	 */
	public static QualifiedName lastResultInfoName = QualifiedName.parse("LastResultInfo").build();

	private SettingsProvider connection;
	public List<Property> columns;


	public BulkRowsManager(SettingsProvider connection)
	{
		this.connection = connection;
	}


	public List<Property> getColumns()
	{
		// The list is built once and then cached. Later changes to the result info source or the
		// options are not picked up.
		if (columns == null)
		{
			columns = new ArrayList<Property>();
			columns.add(new Property(0, null, null, "LastResultInfo", "Success", Types.BOOLEAN, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));
			columns.add(new Property(1, null, null, "LastResultInfo", "ErrorStatusCode", Types.VARCHAR, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));
			columns.add(new Property(2, null, null, "LastResultInfo", "ErrorMessage", Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
			columns.add(new Property(3, null, null, "LastResultInfo", "ErrorDescription", Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
			columns.add(new Property(4, null, null, "LastResultInfo", "AffectedRows", Types.INTEGER, 10, 11, 0, false, false, false, true, false, false, false, null, null, null));

			// A result info source takes precedence. User-defined columns are only consulted when
			// there is no source at all.
			ResultInfoSource rs = connection.getResultInfoSource();
			if (rs != null)
			{
				Property[] resultInfoColumns = rs.getColumns();

				if (resultInfoColumns != null)
				{
					for (int i = 0; i < resultInfoColumns.length; i++)
					{
						columns.add(resultInfoColumns[i]);
					}
				}
			}
			else
			{
				// get user defined columns, if any
				Object userCols = connection.getOption(PropertyKeys.ExternalBulkInfoColumns);

				// The option may hold full Property definitions or just names. Names become
				// VARCHAR(255) columns, and any other type is ignored.
				if (userCols instanceof Property[])
				{
					// the user specified full columns
					Property[] bulkCols = (Property[])userCols;
					for (int i = 0; i < bulkCols.length; i++)
					{
						columns.add(bulkCols[i]);
					}
				}
				else if (userCols instanceof String[])
				{
					// the user only specified column names
					String[] bulkCols = (String[])userCols;
					for (int i = 0; i < bulkCols.length; i++)
					{
						columns.add(new Property(bulkCols[i], Types.VARCHAR, 255));
					}
				}
			}
		}

		return columns;
	}


	/**
	 * Returns metadata for the specified table.
	 *
	 * @param tableName The name of the table to retrieve.
	 * @return Returns the DataStore for the specified table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public DataStore getTableByName(String tableName) throws Exception
	{
		return getTable(QualifiedName.parse(tableName).build());
	}


	/**
	 * Returns metadata for the specified table.
	 *
	 * @param qualifiedTableName The name of the table to retrieve.
	 * @return Returns the DataStore for the specified table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public DataStore getTable(QualifiedName qualifiedTableName) throws Exception
	{
		// This returns null only if resolveHandle does. The other methods here dereference the
		// handle without checking it.
		TableHandle info = resolveHandle(qualifiedTableName);
		DataStore ds = null;
		if (info != null)
			ds = info.store;

		return ds;
	}


	/**
	 * Returns all rows from the specified table as a cursor.
	 *
	 * @param qualifiedTableName The name of the table to retrieve.
	 * @return Returns the ResultCursor for the specified table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public ResultCursor queryRows(QualifiedName qualifiedTableName) throws Exception
	{
		connection.getLogger().log(3, LogCategory.BULK, "Query data from BulkRows table:" + qualifiedTableName.getFullName());

		TableHandle tableInfo = resolveHandle(qualifiedTableName);

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ").append(quotedTableName(tableInfo));
		QueryRequest request = new QueryRequest(RequestHandle.create(sb.toString()), 1);

		return tableInfo.store.execute(request);
	}


	/**
	 * Fetches all rows from the specified table.
	 *
	 * @param qualifiedTableName The name of the table to retrieve.
	 * @return Returns an array of rows in the specified table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public Record[] fetchRowsByName(String qualifiedTableName) throws Exception
	{
		return fetchRows(QualifiedName.parse(qualifiedTableName).build());
	}


	/**
	 * Fetches all rows from the specified table.
	 *
	 * @param qualifiedTableName The name of the table to retrieve.
	 * @return Returns an array of rows in the specified table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public Record[] fetchRows(QualifiedName qualifiedTableName) throws Exception
	{
		// Every store is read through the cursor that openCursor gives, which logs the query itself.
		List<Record> records = new ArrayList<Record>();
		RowSet rows = openCursor(qualifiedTableName);
		try
		{
			while (rows.getCursor().next())
				records.add(RowDecoder.toRecord(rows.getCursor()));
		}
		finally
		{
			rows.close();
		}
		return records.toArray(new Record[0]);
	}


	/**
	 * Opens a RowSet to all rows from the specified table.
	 *
	 * @param tableName The name of the table to retrieve.
	 * @return Returns a RowSet to all rows in the specified table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public RowSet openCursor(QualifiedName tableName) throws Exception
	{
		TableHandle tableInfo = resolveHandle(tableName);
		RowSet rowSet = null;

		// In-memory bulk stores are read straight from their row data. Other stores go through a
		// SELECT * and an accessor over the cursor.
		if (tableInfo.store instanceof BulkStore)
		{
			connection.getLogger().log(3, LogCategory.BULK, "Query data from BulkRows table:" + tableName.getFullName());

			BulkStore store = (BulkStore)tableInfo.store;
			rowSet = new ArrayRowSet(store.getRowData(tableInfo.name, false));
		}
		else
		{
			// query the rows from the underlying store
			ResultCursor results = queryRows(tableName);

			// convert the cursor to an accessor
			DataStore ds = getTable(tableName);
			Statement resultAccessor = ds.getAccessor(results, null, 0);

			// pass the cursor and its accessor to the rowset
			rowSet = new CursorRowSet(results, resultAccessor);
		}

		return rowSet;
	}


	/**
	 * Appends a row to the specified table.
	 *
	 * @param qualifiedTableName The name of the table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public void appendRows(QualifiedName qualifiedTableName, Vector row) throws Exception
	{
		TableHandle tableInfo = resolveHandle(qualifiedTableName);

		// Appending is only possible on stores that can find a bulk table. A missing table and an
		// unsupported store both throw.
		if (tableInfo.store instanceof BulkStoreProvider)
		{
			BulkTable table = ((BulkStoreProvider)tableInfo.store).findTable(tableInfo.name);

			if (table != null)
				table.addRow(row);
			else
				throw ErrorFactory.create(ErrorCategory.BULK, 0, "The table [{0}] does not exist.", new Object[] { qualifiedTableName.getTableName() });
		}
		else
		{
			throw ErrorFactory.create(ErrorCategory.BULK, 0, "Feature is not supported.");
		}
	}


	/**
	 * Inserts a row into the specified table.
	 *
	 * @param tableName  The name of the table.
	 * @param valueMap The row to insert.
	 * @throws Exception Thrown if an error occurs.
	 */
	public void insertRowByName(String tableName,  Record valueMap) throws Exception
	{
		insertRow(QualifiedName.parse(tableName).build(), valueMap);
	}


	/**
	 * Inserts a row into the specified table.
	 *
	 * @param qualifiedTableName The name of the table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public void insertRow(QualifiedName qualifiedTableName,  Record row) throws Exception
	{
		connection.getLogger().log(3, LogCategory.BULK, "Insert data to BulkRows table:" + qualifiedTableName.getFullName());

		TableHandle tableInfo = resolveHandle(qualifiedTableName);

		// Bulk stores add any unknown columns on the fly. Other stores insert only the columns
		// that already exist in the table, and row values with no matching column are dropped.
		if (tableInfo.store instanceof BulkStore)
		{
			updateRow(tableInfo, row);
		}
		else
		{
			// get the columns
			Property[] cols = null;
			try
			{
				cols = tableInfo.store.getColumns(tableInfo.name.getCatalog(), tableInfo.name.getSchema(), tableInfo.name.getTableName(), null);
			}
			catch (Exception e)
			{
				throw ErrorFactory.wrap(e, ErrorCategory.BULK);
			}
			// An empty or null column list is treated as a missing table, so no INSERT is built.
			if (cols == null || cols.length <= 0)
				throw ErrorFactory.create(ErrorCategory.BULK, 0, "Unable to retrieve columns for table [{0}].", new Object[] { tableInfo.name.getFullName() });

			// construct the sql
			StringBuilder sbPropertyNames = new StringBuilder();
			StringBuilder sbColumns = new StringBuilder();
			ParamList pars = new ParamList();

			for (Property col : cols)
			{
				if (sbPropertyNames.length() > 0)
				{
					sbPropertyNames.append(", ");
					sbColumns.append(", ");
				}

				String prop = col.getName();

				sbPropertyNames.append("[" + prop + "]");
				// Parameters are named by their position, "0", "1" and so on, and referenced in
				// the SQL as @0, @1.
				String parName = pars.size() + "";
				sbColumns.append("@" + parName);

				int type = col.getType();
				// Only BOOLEAN columns are converted. Every other value is passed through as the
				// row's string.
				Object val = convertValue(row.get(prop), type, 0);
				pars.add(new Param(parName, col.getType(), val));
			}

			RequestHandle req = RequestHandle.create("INSERT INTO " + quotedTableName(tableInfo) + " (" + sbPropertyNames.toString() + ") VALUES (" + sbColumns.toString() + ")");

			ResultCursor insResults = null;
			Statement resultAccessor = null;
			try
			{
				// bind the parameters to the sql
				ConnectionStringParser.bindParameters(req, pars, connection.getBindOptions());

				// get the root store
				insResults = tableInfo.store.execute(new QueryRequest(req, 1));
				resultAccessor = tableInfo.store.getAccessor(insResults, pars, -100);
			}
			catch (Exception e)
			{
				connection.getLogger().log(3, LogCategory.BULK, ConfigUtils.getMessage(e));
				throw e;
			}
			finally
			{
				// The accessor is closed before the cursor is disposed, on both success and
				// failure.
				if (resultAccessor != null)
					resultAccessor.close();

				if (insResults != null)
					insResults.dispose();
			}
		}
	}


	/**
	 * Clears the data from the entire table.
	 *
	 * @param qualifiedTableName The name of the table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public void clearRows(QualifiedName qualifiedTableName) throws Exception
	{
		connection.getLogger().log(3, LogCategory.BULK, "Clear data from BulkRows table:" + qualifiedTableName.getFullName());

		TableHandle tableInfo = resolveHandle(qualifiedTableName);

		// A missing bulk table is silently ignored. For SQL stores, a failing DELETE is logged and
		// not rethrown.
		if (tableInfo.store instanceof BulkStore)
		{
			BulkTable table = ((BulkStore)tableInfo.store).getTable(tableInfo.name);

			if (table != null)
				table.clear();
		}
		else
		{
			// construct a request to delete
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(quotedTableName(tableInfo));

			ResultCursor deleteResults = null;
			Statement resultAccessor = null;
			try
			{
				// execute the delete
				deleteResults = tableInfo.store.execute(new QueryRequest(RequestHandle.create(sb.toString()), 1));
				resultAccessor = tableInfo.store.getAccessor(deleteResults, null, 0);
			}
			catch (Exception e)
			{
				// the error is only logged
				connection.getLogger().log(3, LogCategory.BULK, ConfigUtils.getMessage(e));
			}
			finally
			{
				if (resultAccessor != null)
					resultAccessor.close();

				if (deleteResults != null)
					deleteResults.dispose();
			}
		}
	}


	/**
	 * Creates the specified table if it does not exist.
	 *
	 * @param qualifiedTableName The name of the table.
	 * @param columns The table columns.
	 * @throws Exception Thrown if an error occurs.
	 */
	public void createTableByName(String qualifiedTableName, Property[] columns) throws Exception
	{
		createTable(QualifiedName.parse(qualifiedTableName).build(), columns);
	}


	/**
	 * Creates the specified table if it does not exist.
	 *
	 * @param qualifiedTableName The name of the table.
	 * @param columns The table columns.
	 * @throws Exception Thrown if an error occurs.
	 */
	public void createTable(QualifiedName qualifiedTableName, Property[] columns) throws Exception
	{
		connection.getLogger().log(3, LogCategory.BULK, "Create BulkRows table:" + qualifiedTableName.getFullName());

		// If the table already exists, nothing is checked against the given columns, so differing
		// definitions are kept as they stand.
		TableHandle info = resolveHandle(qualifiedTableName);

		// if the table already exists, return
		if (SqlTableOps.tableExists(info.store, info.name))
			return;

		// create the table request
		CreateTableRequest request = new CreateTableRequest(null);
		request.setTable(info.name);
		ColumnList r = new ColumnList();
		for (int i = 0; i < columns.length; i++)
		{
			ColumnDef sc = new ColumnDef();
			sc.name = columns[i].getName();
			sc.dataType = SqlTypes.getTypeName(columns[i].getType());
			// Size and precision are passed to the SQL generator as strings.
			sc.size = columns[i].getSize() + "";
			sc.precision = columns[i].getPrecision() + "";
			r.add(sc);
		}

		// set the table columns
		request.setColumns(r);

		RequestHandle req = RequestHandle.create(SqlBuilder.getInstance().buildStatement(request));

		// execute the request
		ResultCursor createResults = null;
		Statement resultAccessor = null;
		try
		{
			createResults = info.store.execute(new QueryRequest(req, 1));
			resultAccessor = info.store.getAccessor(createResults, null, 0);
		}
		catch (Exception e)
		{
			connection.getLogger().log(3, LogCategory.BULK, ConfigUtils.getMessage(e));
			throw e;
		}
		finally
		{
			if (resultAccessor != null)
				resultAccessor.close();

			if (createResults != null)
				createResults.dispose();
		}
	}


	/**
	 * Creates the LastResultInfo results table and adds any columns defined by the user.
	 *
	 * @throws Exception Thrown if an error occurs.
	 */
	public void createResultsTable() throws Exception
	{
		connection.getLogger().log(3, LogCategory.BULK, "Create BulkRows Results table.");

		// Because the column list is cached, the results table is always created with the columns
		// first computed.
		List cols = getColumns();
		createTable(lastResultInfoName, (Property[])cols.toArray(new Property[cols.size()]));
	}


	/**
	 * Returns the LastResultInfo columns followed by the specified columns.
	 *
	 * @param columns The list of columns.
	 * @return Returns the LastResultInfo columns followed by the specified columns.
	 * @throws Exception Thrown if an error occurs.
	 */
	public Property[] withResultInfoColumns(Property[] columns) throws Exception
	{
		List<Property> results = new ArrayList<Property>();
		// This builds the same five columns as getColumns but never caches them. Passing null
		// yields only the five.
		results.add(new Property(0, null, null, "LastResultInfo", "Success", Types.BOOLEAN, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));
		results.add(new Property(1, null, null, "LastResultInfo", "ErrorStatusCode", Types.VARCHAR, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));
		results.add(new Property(2, null, null, "LastResultInfo", "ErrorMessage", Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
		results.add(new Property(3, null, null, "LastResultInfo", "ErrorDescription", Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
		results.add(new Property(4, null, null, "LastResultInfo", "AffectedRows", Types.INTEGER, 10, 11, 0, false, false, false, true, false, false, false, null, null, null));

		if (columns != null)
		{
			for (Property temp : columns)
			{
				results.add(temp);
			}
		}

		return results.toArray(new Property[results.size()]);
	}


	/**
	 * Creates the LastResultInfo results table and adds any columns defined by the user.
	 * Equivalent to calling createTableByName("LastResultInfo", withResultInfoColumns(extendedCols)).
	 *
	 * @param extendedCols The list of columns.
	 * @throws Exception Thrown if an error occurs.
	 */
	public void createLastResultTable(Property[] extendedCols) throws Exception
	{
		createTableByName("LastResultInfo", withResultInfoColumns(extendedCols));
	}


	/**
	 * Determines whether the specified table exists.
	 *
	 * @param qualifiedTableName The name of the table.
	 * @return Returns whether the specified table exists.
	 * @throws Exception Thrown if an error occurs.
	 */
	public boolean tableExistsByName(String qualifiedTableName) throws Exception
	{
		return tableExists(QualifiedName.parse(qualifiedTableName).build());
	}


	/**
	 * Determines whether the specified table exists.
	 *
	 * @param qualifiedTableName The name of the table.
	 * @return Returns whether the specified table exists.
	 * @throws Exception Thrown if an error occurs.
	 */
	public boolean tableExists(QualifiedName qualifiedTableName) throws Exception
	{
		TableHandle tableInfo = resolveHandle(qualifiedTableName);
		Property[] cols = null;
		try
		{
			cols = tableInfo.store.getColumns(tableInfo.name.getCatalog(), tableInfo.name.getSchema(), tableInfo.name.getTableName(), null);
		}
		catch (Exception e)
		{
			// Any failure while reading columns counts as the table not existing, and so does an
			// empty column list.
			return false;
		}

		return cols != null && cols.length > 0;
	}


	/**
	 * Drops the specified table.
	 *
	 * @param qualifiedTableName The name of the table.
	 * @throws Exception Thrown if an error occurs.
	 */
	public void dropTable(QualifiedName qualifiedTableName) throws Exception
	{
		connection.getLogger().log(3, LogCategory.BULK, "Drop BulkRows table:" + qualifiedTableName.getFullName());

		TableHandle tableInfo = resolveHandle(qualifiedTableName);

		// Bulk stores drop the table in memory. Other stores issue DROP TABLE, which is logged and
		// rethrown if it fails.
		if (tableInfo.store instanceof BulkStore)
		{
			BulkStore store = (BulkStore)tableInfo.store;
			BulkTable table = store.getTable(tableInfo.name);

			if (table != null)
				store.dropTable(table);
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append("DROP TABLE ").append(quotedTableName(tableInfo));

			Statement resultAccessor = null;
			ResultCursor dropResults = null;
			try
			{
				dropResults = tableInfo.store.execute(new QueryRequest(RequestHandle.create(sb.toString()), 1));
				resultAccessor = tableInfo.store.getAccessor(dropResults, null, 0);
			}
			catch (Exception e)
			{
				connection.getLogger().log(3, LogCategory.BULK, ConfigUtils.getMessage(e));
				throw e;
			}
			finally
			{
				if (resultAccessor != null)
					resultAccessor.close();

				if (dropResults != null)
					dropResults.dispose();
			}
		}
	}


	public void close()
	{
	}


	/**
	 * Returns store and name information for the specified table.
	 *
	 * @param qual The name of the table to resolve.
	 * @return Returns store and name information for the specified table.
	 * @throws Exception Thrown if an error occurs.
	 */
	private TableHandle resolveHandle(QualifiedName qual) throws Exception
	{
		String physicalTableName = qual.getTableName();

		DataStore ds = null;
		// Only the last '#' counts. For example, "a#b#TEMP" keeps "a#b" as the table name.
		int at = physicalTableName.lastIndexOf("#");

		// handle the #TEMP and #CACHE suffixes
		if (at > -1)
		{
			String name = physicalTableName.substring(at + 1);

			// TEMP is matched exactly, ignoring case, while CACHE only has to start the suffix, so
			// "CACHE2" also routes to the cache store. Any other suffix stays part of the name.
			if (ConfigUtils.equalsIgnoreCase(name, "TEMP"))
			{
				physicalTableName = physicalTableName.substring(0, at);
			}
			else if (ConfigUtils.startsWithIgnoreCase(name, "CACHE"))
			{
				// The cache store is requested with false. If it returns null, the table falls
				// back to the default store below.
				ds = connection.getCacheStore(false);
				physicalTableName = physicalTableName.substring(0, at);
			}
		}

		// otherwise use the default store
		if (ds == null)
			ds = connection.getStoreManager().getDefaultStore();

		// always deal with fully qualified names
		QualifiedName name = QualifiedName.create(qual.getCatalog(), qual.getSchema(), physicalTableName).build();

		// get the physical name
		String tempName = name.getFullName();

		return new TableHandle(ds, name, tempName);
	}


	/**
	 * Adds the row to the table, adding any new columns first.
	 *
	 * @param tableInfo The table handle.
	 * @param row The row to be inserted.
	 * @throws Exception Thrown if an error occurs.
	 */
	private void updateRow(TableHandle tableInfo,  Record row) throws Exception
	{
		BulkTable table = ((BulkStoreProvider)tableInfo.store).findTable(tableInfo.name);
		if (table != null)
		{
			// add any new columns
			if (row.isIndexed())
			{
				// go through the row columns and add to the result set
				HashMap<String, Integer> map = row.getColumnIndexes();
				// Columns are added before the row vector is sized, so every index looked up below
				// is already inside the vector.
				for (String column : map.keySet())
				{
					// auto-add the columns
					table.addColumn(column);
				}

				// add to the row position
				Vector ordered = new Vector(table.getColumnCount());
				// Slots for table columns the row lacks stay null.
				ordered.setSize(table.getColumnCount());

				// set the ordinal values
				for (Object key : map.keySet())
				{
					Integer index = map.get(key);
					ordered.set(table.getColumnIndex((String)key), row.getValues().get(index.intValue()));
				}

				// add to the table
				table.addRow(ordered);
			}
			else
			{
				// go through the row columns and add to the result set
				String[] columns = row.getColumns();
				for (String column : columns)
				{
					// auto-add the columns
					table.addColumn(column);
				}

				// add to the row position
				Vector ordered = new Vector(table.getColumnCount());
				ordered.setSize(table.getColumnCount());

				// set the ordinal values
				for (String column : columns)
				{
					ordered.set(table.getColumnIndex(column), row.get(column));
				}

				// add to the table
				table.addRow(ordered);
			}
		}
		else
		{
			throw ErrorFactory.create(ErrorCategory.BULK, 0, "The table [{0}] does not exist.", new Object[] { tableInfo.name.getTableName() });
		}
	}


	private static String quotedTableName(TableHandle info) throws Exception
	{
		return info.name.toQuotedString('[', ']');
	}


	private Object convertValue(String val, int javaSqlType, int iLen) throws ConnectorException
	{
		if (javaSqlType == Types.BOOLEAN && val != null)
		{
			// "1", "y", "true", "yes", and "T" are translated to true, anything else maps to false; no value stays null
			if (val.equals("1") || val.equalsIgnoreCase("y") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("true") || val.equalsIgnoreCase("T"))
				return true;
			else
				return false;
		}
		else
		{
			return val;
		}
	}


	class TableHandle
	{
		public final DataStore store;
		public final QualifiedName name;
		public final String physicalName;

		public TableHandle(DataStore store, QualifiedName name, String physicalName)
		{
			this.store = store;
			this.name = name;
			this.physicalName = physicalName;
		}
	}
}
