package CyraLor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The client-side SQL engine: it runs a SELECT over the rows the table scripts fetch. A table queried without the
 * key its endpoint needs gets it from the parent table that InstagramInsightsRelations names; joins are rewritten
 * by JoinWherePushdownRewriter and joined here; WHERE terms are evaluated by ConditionEvaluator, except those
 * InstagramFieldRestrictions says the Graph API evaluates fully; YEAR and the JSON functions are evaluated per row;
 * a name that is no table may be a view of the UserDefinedViews file. A name with a #TEMP or #CACHE suffix is a table
 * of the connection's stores (BulkRowsManager); with AutoCache a SELECT's rows are kept in the table's #CACHE table,
 * and with Offline they are read from it.
 */
public class SqlEngine implements DataConnection
{
	private static final ConditionEvaluator EVALUATOR = new ConditionEvaluator();

	private final ConnectionSettings settings;
	private final ConnectionConfig connectionConfig = new ConnectionConfig();
	private final QueryEngineConfig config;
	private final InstagramFieldRestrictions policy = new InstagramFieldRestrictions();
	private final StatementContext context;
	private final NamedViewsProbe views;
	private final int behavior;
	private final BulkRowsManager bulk;
	private final boolean autoCache;
	private final boolean offline;
	private final StoreManager stores;
	/**
	 * Sources keyed by the table name as written, kept as long as this engine, so a view or store
	 * table is read once; another letter case loads again.
	 */
	private final Map<String, Source> sources = new HashMap<String, Source>();

	/** One row of a query: the record of each of its tables, by alias. */
	static class Row implements RowContext
	{
		final Map<String, RowSource> sources = new LinkedHashMap<String, RowSource>();
		final Map<String, Record> records = new LinkedHashMap<String, Record>();
		int number;

		/**
		 * Copies rather than changes this row, so one left row joined with several right rows
		 * keeps separate maps. A repeated alias replaces the earlier one.
		 */
		Row with(String alias, RowSource source, Record record)
		{
			Row r = new Row();
			r.sources.putAll(sources);
			r.records.putAll(records);
			r.sources.put(alias, source);
			r.records.put(alias, record);
			return r;
		}

		@Override
		public int getRowNumber()
		{
			return number;
		}

		/** The alias of the table that has the column, or null. */
		String aliasOf(String table, String column)
		{
			// Without a table, the first table in join order that has the column wins, so a name
			// two tables share reads from the leftmost.
			for (String alias : sources.keySet())
			{
				if ((table == null || table.equalsIgnoreCase(alias)) && sources.get(alias).getProperty(column) != null)
				{
					return alias;
				}
			}
			return null;
		}

		String text(String table, String column)
		{
			String alias = aliasOf(table, column);
			// Null both for an unknown column and for a table a LEFT join padded with a null
			// record.
			return alias == null || records.get(alias) == null ? null : records.get(alias).get(column);
		}

		@Override
		public Object getValue(String table, String column) throws ConnectorException
		{
			String alias = aliasOf(table, column);
			if (alias == null)
			{
				throw new ConnectorException("The column '" + (table == null ? "" : table + ".") + column + "' does not exist.");
			}
			String value = records.get(alias) == null ? null : records.get(alias).get(column);
			if (value == null)
			{
				return null;
			}
			// INTEGER gives a Long, DOUBLE a Double, BOOLEAN goes through Boolean.valueOf
			// (anything but true, in any case, is false), dates are parsed by DateTime; other
			// types stay text.
			switch (sources.get(alias).getProperty(column).getSqlType())
			{
				case Types.INTEGER:
					return new ValueConverter().asLong(value, 0);
				case Types.DOUBLE:
					return new ValueConverter().asDouble(value, 0);
				case Types.BOOLEAN:
					return Boolean.valueOf(value);
				case Types.TIMESTAMP:
				case Types.DATE:
					return DateTime.parse(value);
				default:
					return value;
			}
		}
	}

	/** The columns and rows of a result, the values typed for JDBC. */
	static class Result
	{
		final List<Property> columns = new ArrayList<Property>();
		final List<Object[]> rows = new ArrayList<Object[]>();
	}

	/** behavior: Behavior.SCHEMA_ONLY gives the columns of a query without fetching its rows. */
	public SqlEngine(ConnectionSettings settings, SettingsProvider connection, int behavior) throws ConnectorException
	{
		this.settings = settings;
		this.behavior = behavior;
		bulk = new BulkRowsManager(connection);
		autoCache = ConfigUtils.toBoolean(settings.get("autocache"), false);
		offline = ConfigUtils.toBoolean(settings.get("offline"), false);
		stores = connection.getStoreManager();
		connectionConfig.attributes.putAll(settings.entries().entrySet().stream().filter(e -> e.getValue() != null)
			.collect(java.util.stream.Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
		config = new QueryEngineConfig(connectionConfig);
		context = new StatementContext(settings);
		String file = settings.get("userdefinedviews");
		views = new NamedViewsProbe(connectionConfig, ConfigUtils.isNullOrEmpty(file) ? null : new UserDefinedViews(file));
	}

	/** The names of the views of the UserDefinedViews file. */
	public String[] getViewNames() throws Exception
	{
		return views.getViewNames();
	}

	/** The size, precision and scale the column sizes give a column of the type. */
	public int[] columnSizes(int sqlType)
	{
		return ColumnSizes.resolve(connectionConfig, sqlType, null, null, true);
	}

	@Override
	public List<Record> query(String sql) throws ConnectorException
	{
		List<Record> records = new ArrayList<Record>();
		// Each row gives one record per table, in alias order.
		for (Row row : rows(SqlParser.parse(sql, List.of())))
		{
			records.addAll(row.records.values());
		}
		return records;
	}

	/** Runs a SELECT: its rows, projected on its columns. */
	public Result select(SqlSelect select, int maxRows) throws ConnectorException
	{
		List<Row> rows = rows(select);
		// Caching sees every filtered row before projection and before maxRows, so #CACHE gets
		// whole records.
		cache(select, rows);
		Result result = new Result();
		List<Expression> items = new ArrayList<Expression>();
		// The wildcard takes its tables from the first row when there is one, since a script
		// without columns has its columns only there; with no rows it falls back to the FROM
		// chain.
		Row first = rows.isEmpty() ? null : rows.get(0);
		for (Expression e : select.getColumns())
		{
			if (e instanceof WildcardExpression)
			{
				for (Map.Entry<String, RowSource> table : (first != null ? first.sources : sourcesOf(select)).entrySet())
				{
					List<Property> properties = new ArrayList<Property>();
					table.getValue().getProperties().forEach(properties::add);
					if (properties.isEmpty() && first != null && first.records.get(table.getKey()) != null)
					{
						// A script without columns (SYS_CONNECT) answers with the columns of the rows it wrote.
						for (String name : first.records.get(table.getKey()).getColumns())
						{
							properties.add(new Property(name, Map.of("name", name)));
						}
						first.sources.put(table.getKey(), RowSource.of(table.getKey(), properties));
					}
					for (Property p : properties)
					{
						items.add(new ColumnExpression(table.getKey(), p.getName(), null));
						result.columns.add(p);
					}
				}
			}
			else
			{
				items.add(e);
				// A function column carries only its label; its values go out as strings.
				result.columns.add(e instanceof FunctionExpression ? new Property(((FunctionExpression)e).getLabel(), Map.of())
					: column(select, (ColumnExpression)e));
			}
		}
		for (Row row : rows)
		{
			// A maxRows of 0 or less means no limit; the limit counts rows already filtered by
			// WHERE.
			if (maxRows > 0 && result.rows.size() == maxRows)
			{
				break;
			}
			Object[] values = new Object[items.size()];
			for (int i = 0; i < values.length; i++)
			{
				Expression e = items.get(i);
				if (e instanceof ColumnExpression)
				{
					values[i] = ScriptRunner.toSqlValue(row.text(((ColumnExpression)e).getTable(), e.getSource()),
						result.columns.get(i).getSqlType());
				}
				else
				{
					Object v = value(e, row);
					values[i] = NullValues.isNull(v) ? null : v.toString();
				}
			}
			result.rows.add(values);
		}
		return result;
	}

	/** The tables of the query's FROM chain, for the columns of a query without rows. */
	private Map<String, RowSource> sourcesOf(SqlSelect select) throws ConnectorException
	{
		Map<String, RowSource> sources = new LinkedHashMap<String, RowSource>();
		// Follows the joins left to right, the order in which rows carry their aliases.
		for (TableRef t = select.getFrom(); t != null; t = t.getJoin() == null ? null : t.getJoin().getTable())
		{
			sources.put(t.getReference(), source(t).source);
		}
		return sources;
	}

	/** The property of a selected column; with QueryEngineMode=CaseSensitive its name must match exactly. */
	private Property column(SqlSelect select, ColumnExpression c) throws ConnectorException
	{
		for (Map.Entry<String, RowSource> table : sourcesOf(select).entrySet())
		{
			Property p = table.getValue().getProperty(c.getSource());
			// A qualified column matches only that table reference; unqualified, the first table
			// of the chain that has it wins.
			if ((c.getTable() == null || c.getTable().equalsIgnoreCase(table.getKey())) && p != null
				&& (!config.isCaseSensitive() || p.getName().equals(c.getSource())))
			{
				return p;
			}
		}
		throw new ConnectorException("The column '" + c + "' does not exist.");
	}

	/** The rows of a SELECT before projection: fetched, joined and filtered. */
	List<Row> rows(SqlSelect select) throws ConnectorException
	{
		if (select.getFrom().getJoin() != null && select instanceof SimpleSelect)
		{
			try
			{
				// Only a SimpleSelect with a join is rewritten; a null result leaves the select as
				// written.
				Filter rewritten = new JoinWherePushdownRewriter(new RewriteContext(select)).rewriteSelect(new RewriteContext(select), new QueryUnit());
				if (rewritten != null)
				{
					select = (SqlSelect)rewritten;
				}
			}
			catch (ConnectorException e)
			{
				// Connector errors pass through unchanged; any other failure is wrapped so callers
				// see one exception type.
				throw e;
			}
			catch (Exception e)
			{
				throw new ConnectorException("The join could not be planned: " + ConfigUtils.getMessage(e));
			}
		}
		// Only a lone table with no join and no nested chain sends its whole WHERE clause in the
		// request; for joins each table sends its own terms and the full clause is tested here.
		boolean single = select.getFrom().getJoin() == null && select.getFrom().getSource() == null;
		List<Row> rows = evaluate(select.getFrom(), select, single);
		Condition where = single ? clientWhere(select.getWhereClause(), select, select.getFrom(), source(select.getFrom()).source)
			: select.getWhereClause();
		List<Row> kept = new ArrayList<Row>();
		for (Row row : rows)
		{
			if (where == null || test(where, row))
			{
				// Rows are numbered from 0 after filtering, so row numbers count kept rows only.
				row.number = kept.size();
				kept.add(row);
			}
		}
		return kept;
	}

	/** The rows of a table reference: its own table or the chain it stands for, joined with what follows it. */
	private List<Row> evaluate(TableRef table, SqlSelect select, boolean single) throws ConnectorException
	{
		List<Row> left = table.getSource() != null ? evaluate(table.getSource(), select, false) : fetch(table, select, single);
		Join join = table.getJoin();
		if (join == null)
		{
			return left;
		}
		// The right side is evaluated once, then every left row is paired with every right row, so
		// the work is left count times right count.
		List<Row> right = evaluate(join.getTable(), select, false);
		List<Row> joined = new ArrayList<Row>();
		for (Row l : left)
		{
			boolean matched = false;
			for (Row r : right)
			{
				Row both = l;
				for (String alias : r.sources.keySet())
				{
					both = both.with(alias, r.sources.get(alias), r.records.get(alias));
				}
				if (join.getCondition() == null || test(join.getCondition(), both))
				{
					joined.add(both);
					matched = true;
				}
			}
			// An unmatched left row gets the right tables with null records; when the right side
			// has no rows at all there are no aliases to add, and reading a right column then
			// fails as unknown.
			if (!matched && join.getType() == JoinType.LEFT)
			{
				Row alone = l;
				for (String alias : right.isEmpty() ? List.<String>of() : right.get(0).sources.keySet())
				{
					alone = alone.with(alias, right.get(0).sources.get(alias), null);
				}
				joined.add(alone);
			}
		}
		return joined;
	}

	/** A table's script; or the rows of a view or of a table of the stores, read once. */
	private static class Source
	{
		String name;
		RowSource source;
		List<Record> records;
	}

	/** The source of a table name, read once per statement. */
	private Source source(TableRef table) throws ConnectorException
	{
		Source known = sources.get(table.getName());
		if (known == null)
		{
			known = load(table);
			sources.put(table.getName(), known);
		}
		return known;
	}

	private Source load(TableRef table) throws ConnectorException
	{
		// A name with # goes to the stores before the index, so a #TEMP or #CACHE table is never
		// taken for a script table or view.
		if (table.getName().contains("#"))
		{
			return stored(table.getName());
		}
		Source s = new Source();
		// A null from the index means no script; the name is then tried as a view.
		s.name = config.getIndex().resolve(table.getName());
		if (s.name != null)
		{
			s.source = RowSource.parse(settings.getScript(s.name + ".RSD"));
			return s;
		}
		String view;
		try
		{
			view = views.getViewDefinition(table.getName());
		}
		catch (Exception e)
		{
			throw new ConnectorException("The views could not be read: " + ConfigUtils.getMessage(e));
		}
		if (view == null)
		{
			throw new ConnectorException("The table '" + table.getName() + "' does not exist.");
		}
		s.name = table.getName();
		SqlSelect query = SqlParser.parse(view, List.of());
		policy.visitChild(new NestedSelect(query), new NestedSelect(query));
		// The view runs as a full SELECT with no row limit and its rows are held in memory; with
		// AutoCache this inner select may fill a #CACHE table too.
		Result result = select(query, 0);
		s.source = RowSource.of(s.name, result.columns);
		s.records = new ArrayList<Record>();
		for (Object[] values : result.rows)
		{
			s.records.add(record(result.columns.toArray(new Property[0]), values));
		}
		return s;
	}

	/** The rows of one table: through its relation when the query lacks the key, else from its script. */
	private List<Row> fetch(TableRef table, SqlSelect select, boolean single) throws ConnectorException
	{
		Source source = source(table);
		String alias = table.getReference();
		List<Row> rows = new ArrayList<Row>();
		// Views, store tables and cached tables make no request; rows() filters them afterwards.
		if (source.records != null || fromCache(source.name))
		{
			// The #CACHE table is read anew on each fetch; it is not kept in sources.
			for (Record record : source.records != null ? source.records : stored(source.name + "#CACHE").records)
			{
				rows.add(new Row().with(alias, source.source, record));
			}
			return rows;
		}
		// The columns a query of one table reads must exist before a request is built for them.
		List<Expression> read = new ArrayList<Expression>();
		if (single)
		{
			read.addAll(select.getColumns());
			columnsOf(select.getWhereClause(), read);
		}
		for (Expression e : read)
		{
			if (e instanceof ColumnExpression)
			{
				// Called only so an unknown column fails here; the property is not used.
				column(select, (ColumnExpression)e);
			}
		}
		Condition own = ownConditions(select.getWhereClause(), alias, single);
		// A relation that applies takes over the whole fetch.
		List<Row> related = fetchThroughRelation(table, source, own, select, single);
		if (related != null)
		{
			return related;
		}
		// The request asks for the selected columns and those the WHERE clause reads, or for all of them.
		List<Expression> columns = new ArrayList<Expression>(List.of(new WildcardExpression()));
		// With AutoCache every column is requested, since the #CACHE table is built from all of
		// the table's columns; a function among the selected columns also falls back to all of
		// them.
		if (single && !autoCache && select.getColumns().stream().allMatch(e -> e instanceof ColumnExpression))
		{
			columns = new ArrayList<Expression>(select.getColumns());
			columnsOf(select.getWhereClause(), columns);
		}
		SqlSelect query = new SqlSelect(select.toString(), Operation.SELECT, source.name, alias, columns, own);
		for (Record record : ScriptRunner.run(settings, query, behavior).getRows())
		{
			// An input pseudo-column reads back the value that the WHERE clause gave it.
			for (Property input : source.source.getInputs())
			{
				String value = ConnectionStringParser.extractFilterValue(own, input.getName());
				// A value the script gave is kept; a pseudo-column with no term in the request's
				// conditions stays null.
				if (value != null && record.get(input.getName()) == null)
				{
					record.set(input.getName(), value);
				}
			}
			rows.add(new Row().with(alias, source.source, record));
		}
		return rows;
	}

	/** Adds the columns an expression reads. */
	private static void columnsOf(Expression e, List<Expression> into)
	{
		if (e instanceof BinaryCondition)
		{
			columnsOf(((BinaryCondition)e).getLeft(), into);
			columnsOf(((BinaryCondition)e).getRight(), into);
		}
		else if (e instanceof ComparisonCondition)
		{
			columnsOf(((ComparisonCondition)e).getLeft(), into);
			columnsOf(((ComparisonCondition)e).getRight(), into);
		}
		else if (e instanceof FunctionExpression)
		{
			((FunctionExpression)e).getArguments().forEach(a -> columnsOf(((SubQuery)a).getExpression(), into));
		}
		else if (e instanceof ColumnExpression)
		{
			into.add(e);
		}
	}

	/**
	 * The rows of a table whose relation gives the key its query lacks: the parent's rows, each giving the key of
	 * one query of the table. Null when no relation applies; a relation whose connection property is set, or
	 * whose key columns the query gives, does not.
	 */
	private List<Row> fetchThroughRelation(TableRef table, Source source, Condition own, SqlSelect select, boolean single)
		throws ConnectorException
	{
		InstagramInsightsRelations relations = new InstagramInsightsRelations(this, new QueryContext(own));
		for (Relation relation : relations.getRelations(source.name, own == null ? "" : own.toString()))
		{
			if (relation.connectionProperty != null && !ConfigUtils.isNullOrEmpty(settings.get(relation.connectionProperty)))
			{
				continue;
			}
			Map<String, String> missing = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> key : relation.getColumnMap().entrySet())
			{
				// A key counts as given when the table's own conditions hold a value for it; only
				// the missing keys come from the parent.
				if (ConnectionStringParser.extractFilterValue(own, key.getKey()) == null)
				{
					missing.put(key.getKey(), key.getValue());
				}
			}
			if (missing.isEmpty())
			{
				continue;
			}
			String parentSql = "SELECT * FROM " + relation.parentTable + (ConfigUtils.isNullOrEmpty(relation.filter) ? "" : " " + relation.filter);
			List<Row> rows = new ArrayList<Row>();
			// The parent query runs through rows(), so it may go through a relation of its own;
			// each parent row costs one more request for this table.
			for (Row parent : rows(SqlParser.parse(parentSql, List.of())))
			{
				Condition keyed = own;
				for (Map.Entry<String, String> key : missing.entrySet())
				{
					String value = parent.text(null, key.getValue());
					// A parent row with no value for a key is skipped, not queried without it.
					if (value == null)
					{
						keyed = null;
						break;
					}
					Condition equal = new ComparisonCondition(new ColumnExpression(null, key.getKey(), null), Operator.EQUAL,
						new ValueExpression(value));
					// The keys are ANDed onto the table's own conditions, e.g. own "since = 5"
					// with key id 7 gives "since = 5 AND id = 7".
					keyed = keyed == null ? equal : new BinaryCondition(keyed, LogicalOperator.And, equal);
				}
				if (keyed != null)
				{
					SimpleSelect child = new SimpleSelect(select.toString(), TableRef.builder(null, null, source.name)
						.alias(table.getReference()).build(), List.of(new WildcardExpression()), keyed);
					// The nested fetch gives every key of this relation, so this relation does not
					// apply there again.
					rows.addAll(fetch(child.getFrom(), child, true));
				}
			}
			// The first relation that applies decides; later ones are not tried.
			return rows;
		}
		return null;
	}

	/**
	 * The AND-joined terms of the WHERE clause that name only this table (every term, for a query of one table);
	 * they go into the table's request.
	 */
	private static Condition ownConditions(Condition where, String alias, boolean single)
	{
		if (single || where == null)
		{
			return where;
		}
		if (where instanceof BinaryCondition && ((BinaryCondition)where).getOperator() == LogicalOperator.And)
		{
			Condition l = ownConditions(((BinaryCondition)where).getLeft(), alias, false);
			Condition r = ownConditions(((BinaryCondition)where).getRight(), alias, false);
			// Terms on other tables are left out of this request; the full clause is still tested
			// on the joined rows.
			return l == null ? r : r == null ? l : new BinaryCondition(l, LogicalOperator.And, r);
		}
		// Only "alias.column op literal" on this table goes into the request, with the qualifier
		// removed: a.id = 5 under alias a becomes id = 5. Unqualified columns and OR terms stay
		// out.
		if (where instanceof ComparisonCondition && ((ComparisonCondition)where).getLeft() instanceof ColumnExpression
			&& ((ComparisonCondition)where).getRight() instanceof ValueExpression
			&& alias.equalsIgnoreCase(((ColumnExpression)((ComparisonCondition)where).getLeft()).getTable()))
		{
			ComparisonCondition c = (ComparisonCondition)where;
			return new ComparisonCondition(new ColumnExpression(null, c.getLeft().getSource(), null), c.getOperator(), c.getRight());
		}
		return null;
	}

	/**
	 * The WHERE clause without the AND-joined terms the request takes: those on input pseudo-columns (FromDateTime,
	 * SearchTerms, ...), which rows do not carry, and those the Graph API evaluates fully.
	 */
	private Condition clientWhere(Condition where, SqlSelect select, TableRef table, RowSource source) throws ConnectorException
	{
		// Only AND is split; an OR that holds an input column is kept and tested on the rows.
		if (where instanceof BinaryCondition && ((BinaryCondition)where).getOperator() == LogicalOperator.And)
		{
			Condition l = clientWhere(((BinaryCondition)where).getLeft(), select, table, source);
			Condition r = clientWhere(((BinaryCondition)where).getRight(), select, table, source);
			return l == null ? r : r == null ? l : new BinaryCondition(l, LogicalOperator.And, r);
		}
		if (where instanceof ComparisonCondition && ((ComparisonCondition)where).getLeft() instanceof ColumnExpression)
		{
			String column = ((ComparisonCondition)where).getLeft().getSource();
			if (source.getInputs().stream().anyMatch(p -> p.getName().equalsIgnoreCase(column)))
			{
				return null;
			}
			FieldRestriction restriction = policy.restrictionOf(select, table, column);
			// An Ultimate term is dropped only for = and only when rows come from the Graph API;
			// rows read from #CACHE were not filtered by it, so it is still tested here.
			if (!fromCache(source.getName()) && ((ComparisonCondition)where).getOperator() == Operator.EQUAL && restriction != null
				&& restriction.level == FieldRestriction.Level.Ultimate)
			{
				return null;
			}
		}
		return where;
	}

	/**
	 * Whether a table is answered from its #CACHE table: with Offline, or with AutoCache when this connection cached
	 * it less than CacheTolerance seconds ago.
	 */
	private boolean fromCache(String table)
	{
		Long at = autoCache && stores != null ? stores.cachedAt.get(table) : null;
		// cachedAt is in milliseconds and CacheTolerance in seconds, 600 by default: cached at T,
		// the cache answers until T + 600000. Offline answers from cache whatever the age.
		return offline || (at != null && System.currentTimeMillis() - at < ConfigUtils.toLong(settings.get("cachetolerance"), 600) * 1000);
	}

	/** A table of the connection's stores: its columns and rows. */
	private Source stored(String name) throws ConnectorException
	{
		QualifiedName table = QualifiedName.parse(name).build();
		try
		{
			RowSet set = bulk.openCursor(table);
			try
			{
				Source s = new Source();
				s.name = name;
				s.source = RowSource.of(name, List.of(set.getCursor().getColumns()));
				s.records = new ArrayList<Record>();
				for (RowIterator rows = new BulkRowsReader(bulk.getTable(table)).readRows(set.getCursor()); rows.next();)
				{
					s.records.add(rows.getRow());
				}
				return s;
			}
			finally
			{
				// The cursor is closed even when reading the rows fails.
				set.close();
			}
		}
		catch (ConnectorException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConnectorException("The table '" + name + "' could not be read: " + ConfigUtils.getMessage(e));
		}
	}

	/** Columns of a store table for properties of a result, named as given. */
	private Property[] storeColumns(List<Property> properties, List<String> names)
	{
		Property[] columns = new Property[properties.size()];
		for (int i = 0; i < columns.length; i++)
		{
			int type = properties.get(i).getSqlType();
			// The size is the first value columnSizes gives for the type; a column past the given
			// names keeps its own name.
			columns[i] = new Property(i < names.size() ? names.get(i) : properties.get(i).getName(), type, columnSizes(type)[0]);
		}
		return columns;
	}

	/**
	 * With AutoCache, the rows of a SELECT of one table replace those of the table's #CACHE table; a SELECT of the whole
	 * table starts its CacheTolerance.
	 */
	private void cache(SqlSelect select, List<Row> rows) throws ConnectorException
	{
		TableRef table = select.getFrom();
		// Nothing is cached for a schema-only query, a join or a nested chain.
		if (!autoCache || behavior == Behavior.SCHEMA_ONLY || table.getJoin() != null || table.getSource() != null)
		{
			return;
		}
		Source source = source(table);
		// Rows that came from a view, a store table or the cache are not cached again.
		if (source.records != null || fromCache(source.name))
		{
			return;
		}
		List<Property> properties = new ArrayList<Property>();
		source.source.getProperties().forEach(properties::add);
		String name = source.name + "#CACHE";
		try
		{
			bulk.createTableByName(name, storeColumns(properties, List.of()));
			// Clearing right after creating replaces the rows of an earlier SELECT, so the table
			// holds only the last SELECT's rows, filtered or not.
			bulk.clearRows(QualifiedName.parse(name).build());
			for (Row row : rows)
			{
				bulk.insertRowByName(name, row.records.get(table.getReference()));
			}
			// Only a SELECT without WHERE sets cachedAt; a filtered one leaves it as it was.
			if (stores != null && select.getWhereClause() == null)
			{
				stores.cachedAt.put(source.name, System.currentTimeMillis());
			}
		}
		catch (ConnectorException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConnectorException("The rows could not be cached: " + ConfigUtils.getMessage(e));
		}
	}

	/**
	 * INSERT into a #TEMP or #CACHE table (VALUES or SELECT), which creates the table as needed; or INSERT INTO a
	 * table SELECT ..., which posts each row and writes a LastResultInfo row for it: whether it succeeded, the error,
	 * the rows it affected and the columns the Graph API gave back. The count of rows written or posted.
	 */
	public int insert(SqlSelect insert) throws ConnectorException
	{
		List<String> names = new ArrayList<String>();
		insert.getColumns().forEach(e -> names.add(e.getSource()));
		List<Property> properties = new ArrayList<Property>();
		List<Object[]> values = new ArrayList<Object[]>();
		if (insert.getQuery() == null)
		{
			Object[] row = new Object[names.size()];
			for (int i = 0; i < row.length; i++)
			{
				properties.add(new Property(names.get(i), Map.of()));
				// VALUES form: the parser stored each value as the column's literal.
				row[i] = ((ValueExpression)((ColumnExpression)insert.getColumns().get(i)).getValue()).getLiteral();
			}
			values.add(row);
		}
		else
		{
			Result result = select(insert.getQuery(), 0);
			properties = result.columns;
			values = result.rows;
		}
		// Result columns are renamed by position to the listed names.
		Property[] columns = storeColumns(properties, names);
		String table = insert.getSqlText();
		try
		{
			if (table.contains("#"))
			{
				bulk.createTableByName(table, columns);
				for (Object[] row : values)
				{
					bulk.insertRowByName(table, record(columns, row));
				}
				// The count for a store table is the rows written.
				return values.size();
			}
			RowSource target = source(TableRef.builder(null, null, table).build()).source;
			List<Record> infos = new ArrayList<Record>();
			Set<String> returned = new LinkedHashSet<String>();
			int posted = 0;
			for (Object[] row : values)
			{
				List<Expression> set = new ArrayList<Expression>();
				for (int i = 0; i < columns.length; i++)
				{
					// Every value is sent as text.
					set.add(new ColumnExpression(null, columns[i].getName(), new ValueExpression(RowDecoder.toText(row[i]))));
				}
				Record info = new Record();
				try
				{
					List<Record> created = ScriptRunner.run(settings, new SqlSelect(insert.toString(), Operation.INSERT, table, null, set, null), behavior).getRows();
					// Posted counts the records the script gave back, not the rows sent; a failed
					// row adds nothing.
					posted += created.size();
					info.set("Success", "true");
					info.set("AffectedRows", String.valueOf(created.size()));
					// Only the first returned record goes into LastResultInfo; a name takes the
					// target table's spelling when the table has that column.
					for (String column : created.isEmpty() ? new String[0] : created.get(0).getColumns())
					{
						info.set(column, created.get(0).get(column));
						returned.add(target.getProperty(column) == null ? column : target.getProperty(column).getName());
					}
				}
				catch (ConnectorException e)
				{
					info.set("Success", "false");
					info.set("ErrorStatusCode", String.valueOf(e.getCode()));
					info.set("ErrorMessage", e.getMessage());
					info.set("AffectedRows", "0");
				}
				infos.add(info);
			}
			List<Property> extended = new ArrayList<Property>();
			returned.forEach(name -> extended.add(new Property(name, Types.VARCHAR, columnSizes(Types.VARCHAR)[0])));
			// LastResultInfo is dropped and rebuilt after all rows, so it holds only this insert's
			// rows, the returned columns as VARCHAR.
			bulk.dropTable(BulkRowsManager.lastResultInfoName);
			bulk.createLastResultTable(extended.toArray(new Property[0]));
			for (Record info : infos)
			{
				bulk.insertRow(BulkRowsManager.lastResultInfoName, info);
			}
			return posted;
		}
		catch (ConnectorException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConnectorException("The rows could not be inserted into " + table + ": " + ConfigUtils.getMessage(e));
		}
	}

	/** A row of values as a record of text. */
	private static Record record(Property[] columns, Object[] values)
	{
		Record record = new Record();
		for (int i = 0; i < columns.length; i++)
		{
			record.set(columns[i].getName(), RowDecoder.toText(values[i]));
		}
		return record;
	}

	private Object value(Expression e, Row row) throws ConnectorException
	{
		try
		{
			if (e instanceof ValueExpression)
			{
				Object literal = ((ValueExpression)e).getLiteral();
				// An IN list is handed on as an array.
				return literal instanceof List ? ((List<?>)literal).toArray() : literal;
			}
			if (e instanceof ColumnExpression)
			{
				return row.getValue(((ColumnExpression)e).getTable(), e.getSource());
			}
			FunctionExpression f = (FunctionExpression)e;
			// The function gets the statement context before each evaluation.
			f.setContext(context);
			return f.evaluate(row);
		}
		catch (ConnectorException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ConnectorException(ConfigUtils.getMessage(ex));
		}
	}

	/** Whether the row meets the condition. */
	private boolean test(Condition condition, Row row) throws ConnectorException
	{
		if (condition instanceof BinaryCondition)
		{
			BinaryCondition b = (BinaryCondition)condition;
			// AND and OR stop early, so the right side may never be evaluated.
			return b.getOperator() == LogicalOperator.And ? test(b.getLeft(), row) && test(b.getRight(), row)
				: test(b.getLeft(), row) || test(b.getRight(), row);
		}
		// A condition that is not binary must be a comparison; the parser builds no other kind.
		ComparisonCondition c = (ComparisonCondition)condition;
		try
		{
			return EVALUATOR.evaluate(value(c.getLeft(), row), value(c.getRight(), row), c.getOperator());
		}
		catch (ConnectorException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConnectorException("The condition " + c + " could not be evaluated: " + ConfigUtils.getMessage(e));
		}
	}
}
