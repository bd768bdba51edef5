package CyraLor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * Builds a scrollable, disconnected ResultSet from column names, SQL types and rows: the JDK's CachedRowSet,
 * seen through a ResultSet proxy that also answers isClosed, which the row set does not implement, and keeps
 * next false past the last row, where the row set throws.
 */
public final class ResultSets
{
	private ResultSets()
	{
	}

	public static ResultSet of(String[] columns, int[] types, List<Object[]> rows) throws SQLException
	{
		return of(columns, types, null, rows);
	}

	/** With the display size of each column (null for the row set's own). */
	public static ResultSet of(String[] columns, int[] types, int[] sizes, List<Object[]> rows) throws SQLException
	{
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		// JDBC metadata counts columns from 1, hence i + 1 throughout.
		meta.setColumnCount(columns.length);
		for (int i = 0; i < columns.length; i++)
		{
			meta.setColumnName(i + 1, columns[i]);
			meta.setColumnLabel(i + 1, columns[i]);
			meta.setColumnType(i + 1, types[i]);
			meta.setNullable(i + 1, ResultSetMetaData.columnNullable);
			if (sizes != null)
			{
				// When sizes is given, it needs one entry per column.
				meta.setColumnDisplaySize(i + 1, sizes[i]);
			}
		}
		CachedRowSet result = RowSetProvider.newFactory().createCachedRowSet();
		result.setMetaData(meta);
		for (Object[] row : rows)
		{
			// Each insert goes after the last row, so the rows keep their order.
			result.last();
			result.moveToInsertRow();
			for (int i = 0; i < columns.length; i++)
			{
				result.updateObject(i + 1, row[i]);
			}
			result.insertRow();
			// Leaves the insert row so that the next last() moves over the rows.
			result.moveToCurrentRow();
		}
		// Puts the cursor before the first row, where a fresh ResultSet stands.
		result.beforeFirst();
		// A one-element array lets the lambda change the flag.
		boolean[] closed = new boolean[1];
		return (ResultSet)Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[]{ResultSet.class},
			(proxy, method, args) ->
			{
				switch (method.getName())
				{
					case "isClosed":
						return closed[0];
					case "close":
						closed[0] = true;
						break;
					case "next":
						// With no rows, or past the last, next answers false without calling the
						// row set.
						if (result.isAfterLast() || rows.isEmpty())
						{
							return false;
						}
						break;
					default:
						break;
				}
				try
				{
					// close also reaches the row set once the flag is set.
					return method.invoke(result, args);
				}
				catch (InvocationTargetException e)
				{
					// Rethrows the row set's own exception instead of the reflection wrapper.
					throw e.getCause();
				}
			});
	}
}
