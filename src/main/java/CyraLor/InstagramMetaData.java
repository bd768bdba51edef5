/*
 * Answers DatabaseMetaData calls through a dynamic proxy: create wraps one instance, and invoke
 * dispatches on the method name. Fixed facts come back as constants, while catalogue queries build
 * in-memory result sets from the schema descriptors and the .RSD and .RSB scripts. Settings such
 * as BrowsableSchemas, Tables, Views and PseudoColumns decide what is reported. Calls not named in
 * the switch fall back by return type to false, 0 or an empty string, and otherwise throw
 * SQLFeatureNotSupportedException.
 */
package CyraLor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The connection's DatabaseMetaData, answered from the InstagramSchema catalogue: tables and views from its
 * descriptors, columns and keys from the attr elements of their scripts, procedures from the .RSB scripts that
 * are not hidden. The remaining capability questions answer no.
 */
public class InstagramMetaData implements InvocationHandler
{
	/**
	 * Every result row built here carries these two names, so the driver exposes exactly one
	 * catalogue and one schema.
	 */
	public static final String CATALOG = "Instagram";
	public static final String SCHEMA = "Instagram";

	private final ConnectionBase connection;
	private final ConnectionSettings settings;
	/**
	 * Loaded once per metadata object in the constructor; a loading failure reaches the caller of
	 * create as an SQLException.
	 */
	private final InstagramSchema schema;

	private InstagramMetaData(ConnectionBase connection, ConnectionSettings settings) throws ConnectorException
	{
		this.connection = connection;
		this.settings = settings;
		this.schema = InstagramSchema.getInstagram();
	}

	public static DatabaseMetaData create(ConnectionBase connection, ConnectionSettings settings) throws SQLException
	{
		try
		{
			// Every interface call, including toString, hashCode and equals, arrives at invoke.
			return (DatabaseMetaData)Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(),
				new Class<?>[]{DatabaseMetaData.class}, new InstagramMetaData(connection, settings));
		}
		catch (ConnectorException e)
		{
			throw ConnectionErrors.toSQLException(e);
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		switch (method.getName())
		{
			case "getConnection":
				return connection;
			case "getURL":
				return connection.getUrl();
			case "getUserName":
				return connection.getUserName();
			case "isReadOnly":
				// Only a case-insensitive "true" gives true; an unset or any other value gives
				// false.
				return "true".equalsIgnoreCase(settings.get("readonly"));
			case "getDatabaseProductName":
				return "Instagram";
			case "getDatabaseProductVersion":
				return settings.get("version");
			case "getDriverName":
				return "Instagram JDBC Driver";
			case "getDriverVersion":
				return "26.0";
			case "getDriverMajorVersion":
			case "getJDBCMajorVersion":
				// The two cases share a line: 26 for the driver major version and 4 for the JDBC
				// major version, in step with "26.0" above.
				return method.getName().equals("getDriverMajorVersion") ? 26 : 4;
			case "getDriverMinorVersion":
			case "getJDBCMinorVersion":
			case "getDatabaseMajorVersion":
			case "getDatabaseMinorVersion":
				return 0;
			case "getDefaultTransactionIsolation":
				return java.sql.Connection.TRANSACTION_NONE;
			case "getIdentifierQuoteString":
				return "\"";
			case "getCatalogSeparator":
				return ".";
			case "getSearchStringEscape":
				return "\\";
			case "getRowIdLifetime":
				return RowIdLifetime.ROWID_UNSUPPORTED;
			case "getResultSetHoldability":
				return ResultSet.CLOSE_CURSORS_AT_COMMIT;
			case "getSQLStateType":
				return DatabaseMetaData.sqlStateSQL;
			case "supportsResultSetType":
				// Every result set type except TYPE_SCROLL_SENSITIVE is reported as supported;
				// args[0] is the type constant, unboxed for the comparison.
				return (Integer)args[0] != ResultSet.TYPE_SCROLL_SENSITIVE;
			case "isWrapperFor":
				return ((Class<?>)args[0]).isInstance(proxy);
			case "unwrap":
				return ((Class<?>)args[0]).cast(proxy);
			case "getCatalogs":
				return ResultSets.of(new String[]{"TABLE_CAT"}, new int[]{Types.VARCHAR}, List.<Object[]>of(new Object[]{CATALOG}));
			case "getSchemas":
				// The single schema row appears only when BrowsableSchemas is empty or names
				// Instagram; otherwise the result has no rows.
				return ResultSets.of(new String[]{"TABLE_SCHEM", "TABLE_CATALOG"}, new int[]{Types.VARCHAR, Types.VARCHAR},
					listed("browsableschemas", SCHEMA) ? List.<Object[]>of(new Object[]{SCHEMA, CATALOG}) : List.<Object[]>of());
			case "getTableTypes":
				return ResultSets.of(new String[]{"TABLE_TYPE"}, new int[]{Types.VARCHAR},
					List.of(new Object[]{"TABLE"}, new Object[]{"VIEW"}));
			case "getTables":
				// The catalogue and schema patterns in args[0] and args[1] are ignored because
				// only one of each exists; args[2] is the table name pattern and args[3] the type
				// array.
				return getTables((String)args[2], (String[])args[3]);
			case "getColumns":
				return getColumns((String)args[2], (String)args[3]);
			case "getPrimaryKeys":
				return getPrimaryKeys((String)args[2]);
			case "getProcedures":
				return getProcedures((String)args[2]);
			case "toString":
				return "InstagramMetaData(" + connection.getUrl() + ")";
			// Identity-based hash and equality let the proxy act as a plain object in collections.
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				break;
		}
		// The fallback goes by return type: supportsBatchUpdates gives false, getMaxConnections 0
		// and getSQLKeywords "", while a ResultSet-returning call such as getIndexInfo throws.
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
		{
			return false;
		}
		if (type == int.class)
		{
			return 0;
		}
		if (type == String.class)
		{
			return "";
		}
		throw new SQLFeatureNotSupportedException(method.getName() + " is not supported.");
	}

	/** A LIKE pattern (% and _) as a case-insensitive regular expression; null matches everything. */
	private static boolean matches(String pattern, String name)
	{
		// A null pattern means no filter in JDBC.
		if (pattern == null)
		{
			return true;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray())
		{
			// Each literal character is quoted, so a dot or bracket in a pattern matches only
			// itself; for example "Med_a%" matches "media" and "MediaInsights" but not "Medi".
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		// The whole name must match, not a part of it.
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(name).matches();
	}

	/** Whether the comma list of the setting (BrowsableSchemas, Tables, Views) names the name; an empty list names all. */
	private boolean listed(String setting, String name)
	{
		String list = settings.get(setting);
		// Example: BrowsableSchemas "Other, instagram" names Instagram once the entries are
		// trimmed and compared without case.
		return ConfigUtils.isNullOrEmpty(list) || Arrays.stream(list.split(",")).anyMatch(n -> n.trim().equalsIgnoreCase(name));
	}

	/**
	 * Whether getTables reports the table or view: its schema is browsable and the Tables list names it; for a view,
	 * the Views list when that is set.
	 */
	private boolean reported(String type, String name)
	{
		// Example: with Views unset, a view is checked against the Tables list; with Views set,
		// that list alone decides for views, while tables still use Tables.
		return listed("browsableschemas", SCHEMA)
			&& listed(type.equals("VIEW") && !ConfigUtils.isNullOrEmpty(settings.get("views")) ? "views" : "tables", name);
	}

	/** Whether PseudoColumns ('Table=Column;...', * for any) lists the input column of the table. */
	private boolean pseudoColumn(String table, String column)
	{
		// An unset setting becomes "", whose single empty entry has no '=' and is skipped, so the
		// answer is false. Example: "Media=Caption;*=Limit" lists Limit for every table and
		// Caption only for Media.
		for (String pair : ConfigUtils.valueOrDefault(settings.get("pseudocolumns"), "").split(";"))
		{
			String[] names = pair.split("=", 2);
			if (names.length == 2 && (names[0].trim().equals("*") || names[0].trim().equalsIgnoreCase(table))
				&& (names[1].trim().equals("*") || names[1].trim().equalsIgnoreCase(column)))
			{
				return true;
			}
		}
		return false;
	}

	/** The descriptor rows whose title matches the pattern: { kind, title, description }. */
	private List<String[]> tables(String pattern)
	{
		List<String[]> found = new ArrayList<String[]>();
		for (String[] d : schema.getDescriptors())
		{
			if (matches(pattern, d[2]))
			{
				// Only descriptor fields 0, 2 and 4 are kept.
				found.add(new String[]{d[0], d[2], d[4]});
			}
		}
		return found;
	}

	/** The views of the UserDefinedViews file whose name matches the pattern, as far as they are reported. */
	private List<String> views(String pattern) throws Exception
	{
		List<String> found = new ArrayList<String>();
		// A SCHEMA_ONLY engine is built on each call; the connection must also be a
		// SettingsProvider for the cast to succeed.
		for (String name : new SqlEngine(settings, (SettingsProvider)connection, Behavior.SCHEMA_ONLY).getViewNames())
		{
			if (matches(pattern, name) && reported("VIEW", name))
			{
				found.add(name);
			}
		}
		return found;
	}

	private RowSource columnsOf(String table) throws ConnectorException
	{
		// A script that cannot be read or parsed surfaces as ConnectorException.
		return RowSource.parse(settings.getScript(table + ".RSD"));
	}

	private ResultSet getTables(String pattern, String[] types) throws Exception
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String[] t : tables(pattern))
		{
			// A null types array admits every type; after that, the settings lists must report the
			// name.
			if ((types == null || Arrays.asList(types).contains(t[0])) && reported(t[0], t[1]))
			{
				rows.add(new Object[]{CATALOG, SCHEMA, t[1], t[0], t[2], null, null, null, null, null});
			}
		}
		// User-defined views follow the descriptor rows, only when VIEW is requested, each with a
		// fixed remark.
		if (types == null || Arrays.asList(types).contains("VIEW"))
		{
			for (String view : views(pattern))
			{
				rows.add(new Object[]{CATALOG, SCHEMA, view, "VIEW", "A view of UserDefinedViews.", null, null, null, null, null});
			}
		}
		String[] columns = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
			"TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"};
		int[] sqlTypes = new int[columns.length];
		// All ten columns are declared VARCHAR; the last five are always null.
		Arrays.fill(sqlTypes, Types.VARCHAR);
		return ResultSets.of(columns, sqlTypes, rows);
	}

	private ResultSet getColumns(String tablePattern, String columnPattern) throws SQLException, ConnectorException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		SqlEngine engine = new SqlEngine(settings, (SettingsProvider)connection, Behavior.SCHEMA_ONLY);
		// Unlike getTables, no BrowsableSchemas, Tables or Views filter applies here, so every
		// descriptor whose title matches is listed.
		for (String[] t : tables(tablePattern))
		{
			int position = 0;
			RowSource source = columnsOf(t[1]);
			List<Property> properties = new ArrayList<Property>();
			source.getProperties().forEach(properties::add);
			// Inputs named in PseudoColumns follow the script's own properties as extra columns.
			source.getInputs().stream().filter(input -> pseudoColumn(t[1], input.getName())).forEach(properties::add);
			for (Property p : properties)
			{
				// The position is counted before the column filter, so ORDINAL_POSITION keeps the
				// column's place in the full list; the third property stays 3 even when the first
				// two are filtered out.
				position++;
				if (!matches(columnPattern, p.getName()))
				{
					continue;
				}
				// desc is preferred over description.
				String description = p.getAttribute("desc") != null ? p.getAttribute("desc") : p.getAttribute("description");
				// Element 0 of columnSizes gives COLUMN_SIZE and element 2 gives DECIMAL_DIGITS;
				// the radix is fixed at 10 and every column is reported nullable.
				int[] size = engine.columnSizes(p.getSqlType());
				rows.add(new Object[]{CATALOG, SCHEMA, t[1], p.getName(), p.getSqlType(), JDBCType.valueOf(p.getSqlType()).getName(),
					size[0], null, size[2], 10, DatabaseMetaData.columnNullable, description, p.getAttribute("other:default"),
					null, null, null, position, "YES", null, null, null, null, "NO", "NO",
					"true".equalsIgnoreCase(p.getAttribute("key")) ? "YES" : "NO",
					"true".equalsIgnoreCase(p.getAttribute("readonly")) ? "YES" : "NO"});
			}
		}
		String[] columns = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
			"COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
			"SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
			"SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT",
			"IS_GENERATEDCOLUMN", "IS_KEY", "IS_READONLY"};
		int[] sqlTypes = new int[columns.length];
		Arrays.fill(sqlTypes, Types.VARCHAR);
		// These indexes are DATA_TYPE, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS, NUM_PREC_RADIX,
		// NULLABLE, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, ORDINAL_POSITION and
		// SOURCE_DATA_TYPE; the rest stay VARCHAR.
		for (int i : new int[]{4, 6, 7, 8, 9, 10, 13, 14, 15, 16, 21})
		{
			sqlTypes[i] = Types.INTEGER;
		}
		return ResultSets.of(columns, sqlTypes, rows);
	}

	private ResultSet getPrimaryKeys(String table) throws SQLException, ConnectorException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		// The table name goes through the LIKE matcher, so % or _ in it acts as a wildcard.
		for (String[] t : tables(table))
		{
			int seq = 0;
			for (Property p : columnsOf(t[1]).getProperties())
			{
				if ("true".equalsIgnoreCase(p.getAttribute("key")))
				{
					// KEY_SEQ restarts at 1 for each table and follows property order; two key
					// properties get 1 and 2, both under PK_ plus the table name.
					rows.add(new Object[]{CATALOG, SCHEMA, t[1], p.getName(), ++seq, "PK_" + t[1]});
				}
			}
		}
		return ResultSets.of(new String[]{"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"},
			new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR}, rows);
	}

	private ResultSet getProcedures(String pattern) throws SQLException, ConnectorException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		// Every .RSB script is read and parsed, even ones the pattern later rejects.
		for (String name : schema.getScriptNames())
		{
			if (!name.endsWith(".RSB"))
			{
				continue;
			}
			String script = settings.getScript(name);
			RowSource procedure = RowSource.parse(script);
			// Hidden procedures are found by a plain text search for this exact attribute spelling
			// in the script.
			if (!script.contains("other:ishidden=\"true\"") && matches(pattern, procedure.getName()))
			{
				rows.add(new Object[]{CATALOG, SCHEMA, procedure.getName(), null, null, null,
					procedure.getDescription(), DatabaseMetaData.procedureResultUnknown, procedure.getName()});
			}
		}
		// The sort uses case-sensitive compareTo, so names starting with an uppercase letter come
		// before lowercase ones.
		rows.sort((a, b) -> ((String)a[2]).compareTo((String)b[2]));
		String[] columns = {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2",
			"RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME"};
		int[] sqlTypes = new int[columns.length];
		Arrays.fill(sqlTypes, Types.VARCHAR);
		// PROCEDURE_TYPE is the only column that is not text.
		sqlTypes[7] = Types.SMALLINT;
		return ResultSets.of(columns, sqlTypes, rows);
	}
}
