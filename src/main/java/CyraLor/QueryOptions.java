package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * What a query asks of a request: the account, the values its WHERE clause gives, the date windows and the
 * metrics to request, and whether the whole document is one row.
 */
public class QueryOptions
{
	private final OperationContext connection;
	/**
	 * Both lists start empty and are replaced whole by their setters.
	 */
	private List<String> tokens = new ArrayList<String>();
	private List<String> metrics = new ArrayList<String>();
	private boolean fetchAll;

	public QueryOptions(OperationContext connection)
	{
		this.connection = connection;
	}

	/** The value an equality in the WHERE clause gives the column, or null. */
	public String get(String column)
	{
		// The current WHERE clause is read on each call, not a copy made at construction.
		return ConnectionStringParser.extractFilterValue(connection.getQuery().getWhereClause(), column);
	}

	/** The business account of the WHERE clause, or else of the BusinessAccountId setting. */
	public String getAccountId()
	{
		// A value in the WHERE clause wins over the businessaccountid setting.
		return ConfigUtils.firstNonEmpty(get("InstagramBusinessAccountId"), connection.getParam("businessaccountid"));
	}

	/** The &since=..&until=.. windows to request one after another; empty for a single request. */
	public List<String> getTokens()
	{
		return tokens;
	}

	public void setTokens(List<String> tokens)
	{
		this.tokens = tokens;
	}

	public List<String> getMetrics()
	{
		return metrics;
	}

	public void setMetrics(List<String> metrics)
	{
		this.metrics = metrics;
	}

	/** The AutoFetch entry of Other: the Media list is read as one document. */
	public boolean isAutoFetch()
	{
		return ConfigUtils.toBoolean(connection.getParam("autofetch"), false);
	}

	/** True when the request is for one object, so the document itself is the row. */
	public boolean isFetchAll()
	{
		return fetchAll;
	}

	public void setFetchAll(boolean fetchAll)
	{
		this.fetchAll = fetchAll;
	}
}
