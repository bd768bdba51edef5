package CyraLor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs a parsed statement through its table's script: finds the script in InstagramSchema, picks the operation of
 * the statement's method (GET for SELECT, POST for INSERT, DELETE for DELETE), and runs it. A SELECT follows the
 * paging links its rows carry and the date windows its handler queues; an INSERT or DELETE writes one row per object
 * the Graph API reports created or deleted.
 */
public final class ScriptRunner
{
	/**
	 * Attempts per page in select, counting the first. The waits between attempts grow by one
	 * second each time.
	 */
	private static final int RETRIES = 3;
	/** The boundary of the multipart body, as GraphPagedRequest announces it in the Content-Type. */
	private static final String BOUNDARY = "------------------------69e39b6336b56e07d";

	private ScriptRunner()
	{
	}

	/**
	 * Runs the statement and answers the context that holds its rows. behavior is kept as the
	 * "behavior" attribute for the handlers.
	 */
	public static OperationContext run(ConnectionSettings settings, SqlSelect query, int behavior) throws ConnectorException
	{
		boolean procedure = query.getOperation() == Operation.EXECUTE;
		// Procedures (EXECUTE) are .RSB scripts and tables are .RSD scripts, both keyed by the
		// statement's name.
		String script = settings.getScript(query.getSqlText() + (procedure ? ".RSB" : ".RSD"));
		if (script == null)
		{
			throw new ConnectorException("The " + (procedure ? "procedure" : "table") + " '" + query.getSqlText() + "' does not exist.");
		}
		RowSource table = RowSource.parse(script);
		Record params = new Record();
		// The script's settings seed the parameters, so a procedure input of the same name, set
		// afterwards, overrides one.
		for (Map.Entry<String, String> set : table.getSettings().entrySet())
		{
			params.set(set.getKey(), set.getValue());
		}
		// A procedure's inputs are parameters of its operation.
		for (Expression input : procedure ? query.getColumns() : List.<Expression>of())
		{
			// Each input's value must be a ValueExpression, or the cast fails. A null literal sets
			// the parameter to null.
			Object value = ((ValueExpression)input.getValue()).getLiteral();
			params.set(input.getSource(), value == null ? null : value.toString());
		}
		OperationContext context = new OperationContext(settings, table, query, params);
		context.setAttribute("behavior", behavior);
		// SELECT maps to GET and INSERT to POST. Any other operation goes by its own name, such as
		// DELETE or EXECUTE.
		String method = query.getOperation() == Operation.SELECT ? "GET"
			: query.getOperation() == Operation.INSERT ? "POST" : query.getOperation().name();
		// An operation under the empty method name serves every method the script does not list.
		String op = table.getOperation(method) != null ? table.getOperation(method) : table.getOperation("");
		if (op == null)
		{
			// The request builder has the error for a statement no script serves, such as UPDATE.
			new InstagramGraphQuery(query, table, query.getOperation(), null).buildRequestUrl();
			throw new ConnectorException(method + " is not supported by the table '" + table.getName() + "'.");
		}
		// The script's operation name picks the handler, and an unknown name is refused.
		switch (op)
		{
			case "instagramadoSelect":
				select(context);
				break;
			case "instagramadoInsert":
				send(context, "POST");
				break;
			case "instagramadoDelete":
				send(context, "DELETE");
				break;
			case "instagramadoTestConnection":
				testConnection(context);
				break;
			case "coreListIndexes":
				listIndexes(context);
				break;
			case "instagramadoExecuteOperation":
				executeOperation(context);
				break;
			case "coreClearMetadataCache":
				// The metadata is read from the scripts at each call, so no cache holds any.
				context.setValue("Success", "true");
				context.commitRow();
				break;
			case "coreInstallLicense":
				LicenseServiceStandIn.install(context);
				break;
			default:
				throw new ConnectorException("The operation '" + op + "' is not supported.");
		}
		return context;
	}

	/** Runs the select handler, then again for each paging link and queued date window, each link once. */
	private static void select(OperationContext context) throws ConnectorException
	{
		// Links already followed. Meeting one again ends the loop, so a repeated next link cannot
		// page forever.
		Set<String> fetched = new HashSet<String>();
		while (true)
		{
			int before = context.getRows().size();
			// A retryable failure is tried again, up to RETRIES attempts in all, after waits of 1
			// s and then 2 s. The last failure is thrown.
			for (int attempt = 1; ; attempt++)
			{
				try
				{
					new InsightsRequestHandler().handleRequest(context);
					break;
				}
				catch (ConnectorException e)
				{
					if (!e.isRetryable() || attempt == RETRIES)
					{
						throw e;
					}
					ConfigUtils.sleep(1000L * attempt);
				}
			}
			String next = null;
			// Only this page's rows are scanned, and the last non-empty rows@next among them wins.
			for (Record row : context.getRows().subList(before, context.getRows().size()))
			{
				next = ConfigUtils.firstNonEmpty(row.get("rows@next"), next);
			}
			TokenList queued = (TokenList)context.getState().get("tokenlist");
			// A queued date window is taken only once there is no fresh link, so each window is
			// paged to its end first.
			if ((next == null || fetched.contains(next)) && queued != null && !queued.isEmpty())
			{
				next = queued.remove(0);
			}
			// Ends when nothing is left or the link was already fetched. A queued window that was
			// already fetched also ends it, with the rest of the queue left in place. add records
			// the link.
			if (next == null || !fetched.add(next))
			{
				return;
			}
			// The next handler run gets the link as the rows@next parameter.
			context.getParams().set("rows@next", next);
		}
	}

	/**
	 * The OAuth procedures: GetOAuthAuthorizationURL gives the sign-in URL; GetOAuthAccessToken runs the code grant
	 * (AuthMode=WEB with the Verifier, else the desktop flow) and RefreshOAuthAccessToken exchanges the refresh token,
	 * both keeping the tokens in the connection's settings and answering them.
	 */
	private static void executeOperation(OperationContext context) throws ConnectorException
	{
		String operation = context.getString("operationname");
		if ("GetOAuthAuthorizationURL".equalsIgnoreCase(operation))
		{
			FacebookTokenExchanger exchanger = new FacebookTokenExchanger();
			OAuthSession session = OAuthSession.createSession(context);
			// An empty scope leaves the session's scope as createSession made it.
			if (!ConfigUtils.isNullOrEmpty(context.getParam("scope")))
			{
				session.getParams().put("scope", context.getParam("scope"));
			}
			exchanger.configureSession(context, session);
			context.setValue("URL", AuthFlow.authorizationUrl(session));
			context.commitRow();
			return;
		}
		if ("GetOAuthAccessToken".equalsIgnoreCase(operation))
		{
			new FacebookTokenExchanger().authenticate(context);
		}
		else if ("RefreshOAuthAccessToken".equalsIgnoreCase(operation))
		{
			refresh(context, context.getParam("oauthrefreshtoken"));
		}
		else
		{
			throw new ConnectorException("The operation '" + operation + "' is not supported.");
		}
		// Both flows leave their tokens in the connection settings, and the answer is read from
		// there.
		context.setValue("OAuthAccessToken", context.getSettings().get("oauthaccesstoken"));
		context.setValue("OAuthRefreshToken", context.getSettings().get("oauthrefreshtoken"));
		context.setValue("ExpiresIn", context.getSettings().get("oauthexpiresin"));
		context.commitRow();
	}

	/** Exchanges a long-lived token (the refresh token) for a new one, which the settings then hold. */
	private static void refresh(OperationContext context, String refreshToken) throws ConnectorException
	{
		if (ConfigUtils.isNullOrEmpty(refreshToken))
		{
			throw new ConnectorException("No OAuthRefreshToken is set to refresh the access token with.");
		}
		OAuthSession session = OAuthSession.createSession(context);
		// The long-lived token stands as both tokens, with an expiry of 0, for storeTokens to work
		// from.
		session.setTokens(refreshToken, refreshToken, 0);
		new FacebookTokenExchanger().storeTokens(context, session);
	}

	/**
	 * InitiateOAuth at connect: OFF uses the given token; GETANDREFRESH takes the token saved at
	 * OAuthSettingsLocation while it is valid, refreshes it when it has expired, and otherwise runs the sign-in;
	 * REFRESH only refreshes.
	 */
	public static void initiateOAuth(ConnectionSettings settings) throws ConnectorException
	{
		// With no InitiateOAuth the mode is OFF. The mode is compared in upper case.
		String mode = ConfigUtils.valueOrDefault(settings.get("initiateoauth"), "OFF").toUpperCase();
		if (mode.equals("OFF"))
		{
			return;
		}
		// Loads any saved tokens before the fields below are read.
		settings.loadOAuthSettings();
		OperationContext context = new OperationContext(settings, null, null, new Record());
		String token = settings.get("oauthaccesstoken");
		long expiresIn = ConfigUtils.toLong(settings.get("oauthexpiresin"), 0);
		long savedAt = ConfigUtils.toLong(settings.get("oauthtokentimestamp"), 0);
		// oauthexpiresin is in seconds and the timestamp in milliseconds. For example, a token
		// saved at 1,000,000 ms with 3600 s expires at 4,600,000 ms. An expiry that is 0 or
		// missing never counts as expired.
		boolean expired = expiresIn > 0 && savedAt + expiresIn * 1000 <= System.currentTimeMillis();
		String refreshToken = settings.get("oauthrefreshtoken");
		ConnectionLog log = new ConnectionLog();
		// REFRESH always refreshes, and refresh refuses it when no refresh token is set. Any other
		// mode refreshes only an expired token that has a refresh token.
		if (mode.equals("REFRESH") || (!ConfigUtils.isNullOrEmpty(token) && expired && !ConfigUtils.isNullOrEmpty(refreshToken)))
		{
			log.log(2, LogCategory.AUTH, "InitiateOAuth=" + mode + ": refreshing the access token.");
			refresh(context, refreshToken);
		}
		else if (ConfigUtils.isNullOrEmpty(token) || expired)
		{
			log.log(2, LogCategory.AUTH, "InitiateOAuth=" + mode + ": getting an access token through the sign-in.");
			new FacebookTokenExchanger().authenticate(context);
		}
		else
		{
			log.log(2, LogCategory.AUTH, "InitiateOAuth=" + mode + ": using the access token saved at OAuthSettingsLocation.");
		}
	}

	/** The parameters of one request to a URL under the base URL, answered by one JSON object. */
	private static Record request(OperationContext context, String url, String method)
	{
		Record params = new Record();
		// url is appended to the base URL exactly as given.
		params.set("url", GraphRequestBase.baseUrl(context) + url);
		params.set("requesttype", method);
		params.set("token", context.getParam("oauthaccesstoken"));
		params.set("client_secret", context.getParam("oauthclientsecret"));
		// The root JSON object is the one repeated element, so each answer gives one record.
		params.set("repeatElementXpath", "/json");
		return params;
	}

	/** Asks the Graph API for the account behind the token, and answers with one row when it replies. */
	private static void testConnection(OperationContext context) throws ConnectorException
	{
		// A missing token is sent as an empty access_token.
		String token = ConfigUtils.valueOrDefault(context.getParam("oauthaccesstoken"), "");
		context.execute(new GraphPagedRequest(), request(context, "me?fields=id&access_token=" + ConfigUtils.urlEncode(token), "GET"),
			new ResultHandler()
			{
			});
		// This is reached only if execute returns without throwing.
		context.setValue("Connected", "true");
		context.commitRow();
	}

	/**
	 * Sends an INSERT as a POST (its values also as multipart form fields) or a DELETE as a DELETE, to the URL the
	 * request builder makes of it. A row is written for each {"id":..} or {"success":true} answer. A table whose
	 * endpoints leave out the operation refuses the statement.
	 */
	private static void send(OperationContext context, String method) throws ConnectorException
	{
		SqlSelect query = context.getQuery();
		RowSource table = context.getRowSource();
		// A table with no endpoint for this operation refuses the statement before any URL is
		// built.
		if (InstagramGraphQuery.getEndpoints(table.getName().toLowerCase(), query.getOperation(), "").length == 0)
		{
			throw ErrorFactory.create(ErrorCategory.SQL, 393220, "The SQL statement '{0}' is not supported.", query.toString());
		}
		String url = new InstagramGraphQuery(query, table, query.getOperation(), context.getParam("oauthaccesstoken")).buildRequestUrl();
		if (url == null)
		{
			throw new ConnectorException("The statement does not give the key the request needs: " + query);
		}
		Record params = request(context, url, method);
		StringBuilder body = new StringBuilder();
		// Each column is one form-data part: delimiter, header, blank line, value, then CRLF. A
		// null literal is written as the text "null".
		for (Expression column : query.getColumns())
		{
			body.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(column.getSource())
				.append("\"\r\n\r\n").append(((ValueExpression)column.getValue()).getLiteral()).append("\r\n");
		}
		// The closing delimiter ends the body. A DELETE carries the same body, which is only this
		// delimiter when there are no columns.
		params.set("multipart", body.append("--").append(BOUNDARY).append("--\r\n").toString());
		context.execute(new GraphPagedRequest(), params, new ResultHandler()
		{
			@Override
			public void readRows(Record answer)
			{
				// An answer with no id and no success=true writes no row, so the rows count the
				// objects changed.
				if (answer.get("id") != null || ConfigUtils.toBoolean(answer.get("success"), false))
				{
					context.setValue("Id", answer.get("id"));
					context.commitRow();
				}
			}
		});
	}

	/** One row per key column of each table, or of the table an equality on TableName names. */
	private static void listIndexes(OperationContext context) throws ConnectorException
	{
		// Null when the query gives no TableName equality, in which case every table is listed.
		String only = new QueryOptions(context).get("TableName");
		InstagramSchema schema = InstagramSchema.getInstagram();
		for (String[] descriptor : schema.getDescriptors())
		{
			String table = descriptor[2];
			if (only != null && !only.equalsIgnoreCase(table))
			{
				continue;
			}
			for (Property column : RowSource.parse(context.getSettings().getScript(table + ".RSD")).getProperties())
			{
				if ("true".equalsIgnoreCase(column.getAttribute("key")))
				{
					// Every key column of a table shares the one index PK_<table>.
					context.setValue("IndexName", "PK_" + table);
					context.setValue("ColumnName", column.getName());
					context.setValue("CatalogName", InstagramMetaData.CATALOG);
					context.setValue("SchemaName", InstagramMetaData.SCHEMA);
					context.setValue("TableName", table);
					context.setValue("IsUnique", "true");
					context.setValue("IsPrimary", "true");
					context.setValue("Type", String.valueOf(java.sql.DatabaseMetaData.tableIndexOther));
					context.setValue("SortOrder", "A");
					context.commitRow();
				}
			}
		}
	}

	/**
	 * The rows of a SELECT as a ResultSet: the selected columns (all of the table's for *), each value typed by its
	 * column.
	 */
	public static ResultSet toResultSet(OperationContext context, int maxRows) throws SQLException, ConnectorException
	{
		RowSource table = context.getRowSource();
		List<Property> columns = new ArrayList<Property>();
		// A procedure answers with its outputs.
		for (Expression e : context.getQuery().getOperation() == Operation.EXECUTE ? List.<Expression>of(new WildcardExpression())
			: context.getQuery().getColumns())
		{
			if (e instanceof WildcardExpression)
			{
				table.getProperties().forEach(columns::add);
				// Outputs follow the properties only for a procedure. For a table, * gives its
				// properties alone.
				columns.addAll(context.getQuery().getOperation() == Operation.EXECUTE ? table.getOutputs() : List.of());
			}
			else
			{
				// A named column must be a property of the table, or the query is refused.
				Property p = table.getProperty(e.getSource());
				if (p == null)
				{
					throw new ConnectorException("The column '" + e.getSource() + "' does not exist in '" + table.getName() + "'.");
				}
				columns.add(p);
			}
		}
		// This applies only when nothing is declared. With no rows as well, the result has no
		// columns.
		if (columns.isEmpty() && !context.getRows().isEmpty())
		{
			// A script without columns (SYS_CONNECT) answers with the columns of the rows it wrote.
			for (String name : context.getRows().get(0).getColumns())
			{
				columns.add(new Property(name, Map.of("name", name)));
			}
		}
		String[] names = new String[columns.size()];
		int[] types = new int[columns.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = columns.get(i).getName();
			types[i] = columns.get(i).getSqlType();
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Record row : context.getRows())
		{
			// A maxRows of 0 or less means no limit. For example, 50 keeps the first 50 rows.
			if (maxRows > 0 && rows.size() == maxRows)
			{
				break;
			}
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++)
			{
				// A row that lacks a column gives null for it.
				values[i] = toSqlValue(row.get(names[i]), types[i]);
			}
			rows.add(values);
		}
		return ResultSets.of(names, types, rows);
	}

	/** A column's text as the Java value of its SQL type. */
	static Object toSqlValue(String text, int type) throws ConnectorException
	{
		// Null stays null whatever the type.
		if (text == null)
		{
			return null;
		}
		try
		{
			switch (type)
			{
				case Types.INTEGER:
					// The text is parsed as a long and narrowed only when it fits: "5" gives
					// Integer 5, while "3000000000" gives a Long.
					long n = Long.parseLong(text.trim());
					return n == (int)n ? (Object)(int)n : (Object)n;
				case Types.DOUBLE:
					return Double.valueOf(text.trim());
				case Types.BOOLEAN:
					// Any text other than "true" in any case gives false, never an error.
					return Boolean.valueOf(text.trim());
				case Types.TIMESTAMP:
					return Timestamp.from(DateTime.parse(text).toInstant());
				case Types.DATE:
					DateTime date = DateTime.parse(text);
					// Only the year, month and day that DateTime parsed are kept.
					return java.sql.Date.valueOf(java.time.LocalDate.of(date.getYear(), date.getMonth(), date.getDay()));
				default:
					return text;
			}
		}
		catch (RuntimeException e)
		{
			// Any parse failure is reported with the JDBC name of the column's type.
			throw new ConnectorException("The value '" + text + "' is not a " + java.sql.JDBCType.valueOf(type).getName() + ".");
		}
	}
}
