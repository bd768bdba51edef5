/*
 * Implements JDBC statements as dynamic proxies: create, prepare and prepareCall each wrap one
 * instance, and invoke dispatches by method name. Every execution goes through run, which parses
 * the SQL with the bound parameters. SELECT goes to SqlEngine, an INSERT with a source query or
 * '#' goes to SqlEngine.insert, and every other statement runs through ScriptRunner. The latest
 * result set or update count lives in fields that each run resets, so only one result is available
 * at a time.
 */
package CyraLor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver's Statement, PreparedStatement and CallableStatement: each execution parses the SQL (with the bound ?
 * values) and runs it through the table's or procedure's script. Setters bind a parameter by index whatever their type.
 */
public class InstagramStatement implements InvocationHandler
{
	private final Connection connection;
	private final ConnectionSettings settings;
	/**
	 * Null for a plain Statement; only when it is set do the parameter setters bind values.
	 */
	private final String preparedSql;
	private final List<Object> parameters = new ArrayList<Object>();
	private ResultSet resultSet;
	/**
	 * -1 means no update count, which JDBC expects when the current result is a result set or
	 * nothing.
	 */
	private int updateCount = -1;
	private int maxRows;
	private boolean closed;

	private InstagramStatement(Connection connection, ConnectionSettings settings, String preparedSql)
	{
		this.connection = connection;
		this.settings = settings;
		this.preparedSql = preparedSql;
		// MaxRows is every statement's default row limit; -1 (its default) or 0 means none.
		this.maxRows = (int)Math.max(ConfigUtils.toLong(settings.get("maxrows"), 0), 0);
	}

	public static Statement create(Connection connection, ConnectionSettings settings)
	{
		return (Statement)Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[]{Statement.class},
			new InstagramStatement(connection, settings, null));
	}

	public static PreparedStatement prepare(Connection connection, ConnectionSettings settings, String sql)
	{
		return (PreparedStatement)Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
			new Class<?>[]{PreparedStatement.class}, new InstagramStatement(connection, settings, sql));
	}

	/** A statement for EXEC procedure name = ?, ...; its parameters bind by position. */
	public static CallableStatement prepareCall(Connection connection, ConnectionSettings settings, String sql)
	{
		return (CallableStatement)Proxy.newProxyInstance(CallableStatement.class.getClassLoader(),
			new Class<?>[]{CallableStatement.class}, new InstagramStatement(connection, settings, sql));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		String name = method.getName();
		// After close, only close and isClosed still answer; every other call throws.
		if (closed && !name.equals("close") && !name.equals("isClosed"))
		{
			throw new SQLException("The statement is closed.");
		}
		// A String first argument is taken as the SQL text, as in execute("..."); otherwise the
		// prepared text is used, as in executeQuery() on a PreparedStatement.
		String sql = args != null && args.length > 0 && args[0] instanceof String ? (String)args[0] : preparedSql;
		switch (name)
		{
			case "executeQuery":
				if (!run(sql, Behavior.DEFAULT))
				{
					throw new SQLException("The statement returned no result set: " + sql);
				}
				return resultSet;
			case "executeUpdate":
			case "executeLargeUpdate":
				if (run(sql, Behavior.DEFAULT))
				{
					throw new SQLException("The statement returned a result set: " + sql);
				}
				// executeLargeUpdate must return a long, so the int count is widened.
				return name.equals("executeUpdate") ? (Object)updateCount : (Object)(long)updateCount;
			case "execute":
				return run(sql, Behavior.DEFAULT);
			case "getMetaData":
				// Runs the prepared SQL in SCHEMA_ONLY mode to get its columns, which replaces any
				// result set or update count from an earlier execution.
				run(preparedSql, Behavior.SCHEMA_ONLY);
				return resultSet == null ? null : resultSet.getMetaData();
			case "getResultSet":
				return resultSet;
			case "getUpdateCount":
				return updateCount;
			case "getMoreResults":
				// A statement holds a single result, so moving on drops it and reports that none
				// follows.
				resultSet = null;
				updateCount = -1;
				return false;
			case "clearParameters":
				parameters.clear();
				return null;
			case "setMaxRows":
				// Overrides the MaxRows default for later executions of this statement.
				maxRows = (Integer)args[0];
				return null;
			case "getMaxRows":
				return maxRows;
			case "getConnection":
				return connection;
			case "close":
				closed = true;
				return null;
			case "isClosed":
				return closed;
			case "getWarnings":
				return null;
			case "clearWarnings":
			case "setFetchSize":
			case "setFetchDirection":
			case "setQueryTimeout":
			case "setEscapeProcessing":
			case "setPoolable":
			case "closeOnCompletion":
				// These calls are accepted and ignored.
				return null;
			case "getFetchSize":
			case "getQueryTimeout":
				return 0;
			case "getResultSetType":
				return ResultSet.TYPE_SCROLL_INSENSITIVE;
			case "getResultSetConcurrency":
				return ResultSet.CONCUR_READ_ONLY;
			case "isWrapperFor":
				return ((Class<?>)args[0]).isInstance(proxy);
			case "unwrap":
				return ((Class<?>)args[0]).cast(proxy);
			case "toString":
				return "InstagramStatement(" + preparedSql + ")";
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				break;
		}
		// Binding fallback for prepared and callable statements: any setX(index, value, ...)
		// stores the value by its 1-based index. Example: setString(3, "a") on an empty list pads
		// positions 0 and 1 with null and stores "a" at 2.
		if (preparedSql != null && name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer)
		{
			int index = (Integer)args[0] - 1;
			while (parameters.size() <= index)
			{
				parameters.add(null);
			}
			// setNull stores null whatever SQL type argument it is given.
			parameters.set(index, name.equals("setNull") ? null : args[1]);
			return null;
		}
		throw new SQLFeatureNotSupportedException(name + " is not supported.");
	}

	/** Runs the statement; true when it gave a result set. */
	private boolean run(String sql, int behavior) throws SQLException
	{
		// Cleared first, so a failing run leaves no stale result behind.
		resultSet = null;
		updateCount = -1;
		try
		{
			SqlSelect query = SqlParser.parse(sql, parameters);
			((SettingsProvider)connection).getLogger().log(1, LogCategory.QUERY, "Executing: " + sql);
			// INSERT, UPDATE and DELETE are refused when Readonly is true, unless the SQL text
			// contains '#'.
			if ((query.getOperation() == Operation.INSERT || query.getOperation() == Operation.UPDATE || query.getOperation() == Operation.DELETE)
				&& !query.getSqlText().contains("#") && ConfigUtils.toBoolean(settings.get("readonly"), false))
			{
				throw new SQLException("The connection is read-only (Readonly=true): " + sql);
			}
			if (query.getOperation() == Operation.SELECT)
			{
				SqlEngine engine = new SqlEngine(settings, (SettingsProvider)connection, behavior);
				SqlEngine.Result result = engine.select(query, maxRows);
				String[] names = new String[result.columns.size()];
				int[] types = new int[names.length];
				int[] sizes = new int[names.length];
				for (int i = 0; i < names.length; i++)
				{
					names[i] = result.columns.get(i).getName();
					types[i] = result.columns.get(i).getSqlType();
					// The display size comes from element 0 of columnSizes, the same value the
					// metadata reports as COLUMN_SIZE.
					sizes[i] = engine.columnSizes(types[i])[0];
				}
				resultSet = ResultSets.of(names, types, sizes, result.rows);
				return true;
			}
			// An INSERT with a source query or '#' in its text is counted by SqlEngine; any other
			// INSERT goes to the script below.
			if (query.getOperation() == Operation.INSERT && (query.getQuery() != null || query.getSqlText().contains("#")))
			{
				updateCount = new SqlEngine(settings, (SettingsProvider)connection, behavior).insert(query);
				return false;
			}
			OperationContext context = ScriptRunner.run(settings, query, behavior);
			if (query.getOperation() == Operation.EXECUTE)
			{
				resultSet = ScriptRunner.toResultSet(context, maxRows);
				return true;
			}
			// The update count is the number of rows the script's context holds.
			updateCount = context.getRows().size();
			return false;
		}
		catch (ConnectorException e)
		{
			// Connector errors become SQLException, so callers see only JDBC exceptions.
			throw ConnectionErrors.toSQLException(e);
		}
	}
}
