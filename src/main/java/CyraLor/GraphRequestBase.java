package CyraLor;

import java.util.Collections;

/**
 * The common part of the operation handlers: the request parameters built from the script and the settings, the
 * query's options, and the request URL built from the parsed statement.
 */
public abstract class GraphRequestBase
{
	protected OperationContext client;
	protected Record requestParams;
	protected QueryOptions options;
	protected String tableName;
	protected RowSource columns;
	/** The repeat element of the responses (data for /json/data). */
	protected Property source;

	/** Reads the operation's script values and settings into the request parameters. */
	public void prepare(OperationContext connection) throws ConnectorException
	{
		client = connection;
		columns = connection.getRowSource();
		tableName = columns.getName();
		// The last segment of xpath names the repeat element, so xpath must give at least one
		// segment.
		String[] path = ConfigUtils.split(connection.getString("xpath"), "/");
		source = new Property(path[path.length - 1], Collections.<String, String>emptyMap());
		requestParams = new Record();
		Record scriptValues = connection.getParams();
		// Script values are copied first, so the baseurl, token and client_secret set below
		// replace script values of those names.
		for (String name : scriptValues.getColumns())
		{
			requestParams.set(name, scriptValues.get(name));
		}
		requestParams.set("baseurl", baseUrl(connection));
		requestParams.set("token", connection.getParam("oauthaccesstoken"));
		requestParams.set("client_secret", connection.getParam("oauthclientsecret"));
		options = new QueryOptions(connection);
	}

	/** The BaseURL setting (an entry of Other), or else the Graph API of the Version setting. */
	static String baseUrl(OperationContext connection)
	{
		String base = connection.getParam("baseurl");
		if (ConfigUtils.isNullOrEmpty(base))
		{
			base = "https://graph.facebook.com/v" + ConfigUtils.firstNonEmpty(connection.getParam("version"), "25.0") + "/";
		}
		return base.endsWith("/") ? base : base + "/";
	}

	/**
	 * The request URL of the statement under the base URL, or null when the statement lacks a value the endpoint
	 * needs. When that value is the account, the BusinessAccountId setting gives it.
	 */
	protected String buildUrl(String baseUrl) throws ConnectorException
	{
		SqlSelect query = client.getQuery();
		String url = request(query);
		String account = client.getParam("businessaccountid");
		// The account is added only when the table has the column, the setting is given, and the
		// statement has not already set it.
		if (url == null && columns.getProperty("InstagramBusinessAccountId") != null && !ConfigUtils.isNullOrEmpty(account)
			&& options.get("InstagramBusinessAccountId") == null)
		{
			// The statement of this run takes the condition, so the column's mirror shows the account too.
			Condition byAccount = new ComparisonCondition(new ColumnExpression(null, "InstagramBusinessAccountId", null),
				Operator.EQUAL, new ValueExpression(account));
			query.setWhereClause(query.getWhereClause() == null ? byAccount
				: new BinaryCondition(query.getWhereClause(), LogicalOperator.And, byAccount));
			// request() updates the options on every call, so after this retry they match the
			// second URL.
			url = request(query);
		}
		return url == null ? null : baseUrl + url;
	}

	/** The relative URL the request builder makes of the statement, with the options it implies. */
	private String request(SqlSelect query) throws ConnectorException
	{
		InstagramGraphQuery graphQuery = new InstagramGraphQuery(query, columns, query.getOperation(), requestParams.get("token"));
		// A missing or unreadable PageSize gives a limit of 0.
		graphQuery.setLimit((int)ConfigUtils.toLong(client.getParam("pagesize"), 0));
		String url = graphQuery.buildRequestUrl();
		options.setTokens(graphQuery.getDateRanges());
		options.setFetchAll(graphQuery.needsDataId());
		// "metric=a,b" gives the metrics [a, b]; no metric gives an empty list.
		String metric = new UrlQuery(url == null ? "" : url).get("metric");
		options.setMetrics(ConfigUtils.isNullOrEmpty(metric) ? new java.util.ArrayList<String>() : java.util.List.of(metric.split(",")));
		return url;
	}
}
