package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed SQL statement on one table: its kind, its columns (INSERT columns carry their values), and its WHERE
 * condition. getSqlText gives the table name, which is what the request builders read from it.
 */
public class SqlSelect implements Cloneable, SelectStatement
{
	private final String text;
	private final Operation operation;
	private final String table;
	private final String alias;
	private List<Expression> columns;
	private Condition where;
	private TableRef from;
	private SqlSelect query;

	/**
	 * The FROM chain starts as the bare table with its alias and no catalog, schema or joins;
	 * setFrom replaces it.
	 */
	public SqlSelect(String text, Operation operation, String table, String alias, List<Expression> columns, Condition where)
	{
		this.text = text;
		this.operation = operation;
		this.table = table;
		this.alias = alias;
		this.columns = columns;
		this.where = where;
		this.from = TableRef.builder(null, null, table).alias(alias).build();
	}

	/** The table the statement names. */
	public String getSqlText()
	{
		// This is the table name, not the statement text; toString gives the text.
		return table;
	}

	public Operation getOperation()
	{
		return operation;
	}

	public String getAlias()
	{
		return alias;
	}

	public List<Expression> getColumns()
	{
		return columns;
	}

	public Condition getWhereClause()
	{
		return where;
	}

	/** The FROM chain: the table and the joins that follow it. */
	public TableRef getFrom()
	{
		return from;
	}

	public void setFrom(TableRef from)
	{
		this.from = from;
	}

	/** The SELECT whose rows an INSERT ... SELECT inserts, or null. */
	public SqlSelect getQuery()
	{
		return query;
	}

	public void setQuery(SqlSelect query)
	{
		this.query = query;
	}

	public void setWhereClause(Condition where)
	{
		this.where = where;
	}

	@Override
	public SqlSelect clone()
	{
		try
		{
			// The copy shares where, from, query and the Expression objects with this statement.
			SqlSelect copy = (SqlSelect)super.clone();
			// Only the list is new, so adding or removing columns on the copy leaves this
			// statement's columns as they were.
			copy.columns = new ArrayList<Expression>(columns);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString()
	{
		return text;
	}
}
