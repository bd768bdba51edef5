/*
 * Turns a parsed SQL statement on one virtual table into a Graph API request URL. buildRequestUrl
 * is the entry point: it lowercases the table name and sends SELECT and DELETE to buildSelectUrl
 * and INSERT to buildInsertUrl. On the select path, collectFilters walks the WHERE clause and
 * fills the parameter list, the date/period filter map and the id, metric and audience fields.
 * getEndpoints then supplies placeholder templates, and addFieldParams and addDateParams add
 * query-string parameters before buildUrl joins them with the access token. Afterwards callers
 * read the results through getMediaId, getAccountId, needsDataId, isFilterApplied and
 * getDateRanges, and setLimit must be called before the build to have any effect.
 */
package CyraLor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Instance state is only ever appended to or overwritten during a build and is never cleared, so
 * one instance corresponds to one statement and one call to buildRequestUrl.
 */
public class InstagramGraphQuery extends BaseQuery {
	private SqlSelect query;
	private Operation operation;
	private RowSource schema;
	/**
	 * Values taken from WHERE conditions (or from INSERT columns), keyed by internal name; they
	 * fill the {name} placeholders of the endpoint templates and are also searched by
	 * getParamValue and markFilterMatches.
	 */
	private List<QueryParam> parameters = new ArrayList<QueryParam>();
	/**
	 * Extra query-string parameters such as fields, metric, since, until, period, timeframe and
	 * limit, appended by buildUrl after access_token in insertion order.
	 */
	private List<QueryParam> queryParams = new ArrayList<QueryParam>();
	/**
	 * Filled only when both since and until filters are present; while non-empty, the single
	 * since/until pair is left out of queryParams.
	 */
	private List<String> dateRanges = new ArrayList<String>();
	private String tableName;
	private String objectId = "";
	private String requestUrl = "";
	private String accessToken;
	/**
	 * Holds the id taken from whichever filter drives the endpoint: mediaid for media-insight
	 * tables, commentid or mediaid for replies, and instagrambusinessaccountid for tags, stories
	 * and the account-level tables.
	 */
	private String mediaId = null;
	private String accountId = null;
	/**
	 * Set by collectFilters when media is filtered on data_id or comments on id; needsDataId
	 * reports it.
	 */
	private boolean dataIdRequired = false;
	/**
	 * Keys must be lowercase because tableName is lowercased before any lookup; each array element
	 * is one whole comma-separated list, and element 0 is what a SELECT * sends.
	 */
	private static Hashtable<String, String[]> fieldsByTable = new Hashtable<String, String[]>();
	/**
	 * Keyed by a property's other:filtername attribute for date, period and timeframe conditions;
	 * addDateParams reads it under the keys since, until, period and timeframe.
	 */
	private Hashtable<String, String> filters = new Hashtable<String, String>();
	/**
	 * Comma-separated metric list for the account breakdown tables, built from a Metric filter or,
	 * failing that, from the schema default in getMetric.
	 */
	private String metric = "";
	private String audienceType = "";
	private boolean filterApplied = false;
	/**
	 * Zero or negative means no limit parameter is sent.
	 */
	private int limit = 0;

	static {
		// These lists feed addFieldParams; for the insight tables they become the metric parameter
		// instead of fields.
		fieldsByTable.put("instagrampages", new String[] { "instagram_business_account,name,access_token" });
		fieldsByTable.put("accountinsights", new String[] { "reach" });
		fieldsByTable.put("mediainsightsreels", new String[] {
				"comments,likes,reach,saved,shares,total_interactions,views,reposts,reels_skip_rate" });

		fieldsByTable.put("media", new String[] {
				"media_product_type,caption,comments_count,id,ig_id,is_comment_enabled,like_count,media_type,media_url,owner,permalink,thumbnail_url,timestamp,username",
				"caption,comments_count,ig_id,id,is_comment_enabled,like_count,media_type,media_url,owner,permalink,shortcode,thumbnail_url,timestamp" });

		fieldsByTable.put("instagrambusinessprofile", new String[] {
				"biography,followers_count,follows_count,id,ig_id,media_count,name,username,profile_picture_url,website" });
		fieldsByTable.put("comments", new String[] { "hidden,id,like_count,text,media,timestamp,user,replies,username",
				"hidden,id,like_count,text,media,timestamp,user,replies,username" });
		fieldsByTable.put("replies", new String[] { "like_count,media,text,id,timestamp,user,username" });
		fieldsByTable.put("tags", new String[] {
				"id,caption,comments_count,like_count,media_type,media_url,owner,timestamp,username" });
		fieldsByTable.put("igmedia", new String[] {
				"id,caption,comments_count,ig_id,is_comment_enabled,like_count,media_type,media_product_type,media_url,permalink,shortcode,thumbnail_url,owner,timestamp,username" });
		fieldsByTable.put("mediainsightspost", new String[] {
				"comments,follows,likes,profile_activity,profile_visits,shares,total_interactions,views,reposts" });
		fieldsByTable.put("mediainsightspostalbum", new String[] { "total_interactions,views" });
		fieldsByTable.put("mediainsights", new String[] { "reach,total_interactions,saved,views,reposts" });
		fieldsByTable.put("mediainsightsstory", new String[] {
				"follows,reach,profile_activity,profile_visits,shares,total_interactions,navigation,views,reposts" });

	}

	public InstagramGraphQuery(SqlSelect select, RowSource schema, Operation operation, String accessToken) {
		query = select;
		this.schema = schema;
		this.operation = operation;
		this.accessToken = accessToken;
	}

	/**
	 * Returns path templates whose {name} placeholders are later filled from the parameters list;
	 * several tables yield more than one candidate. Unknown tables, and operations a table does
	 * not handle (replies, tags and igmedia outside their listed operations), yield an empty
	 * array.
	 */
	public static String[] getEndpoints(String tableName, Operation operation, String objectId) {
	    if (tableName.equals("instagrambusinessprofile")) {
	        return new String[] { "{id}" };
	    }
	    if (tableName.equals("permissions")) {
	        return new String[] { "me/permissions" };
	    }
	    if (tableName.equals("media")) {
	        return new String[] { 
	            "{owner_id}/media",
	            "{data_id}"
	        };
	    }
	    if (tableName.equals("stories")) {
	        return new String[] { "{instagrambusinessaccountid}/stories" };
	    }
	    if (tableName.equals("comments")) {
	        if (operation == Operation.SELECT) {
	            return new String[] {
	                "{id}",
	                "{media_id}/comments",
	            };
	        }
	        if (operation == Operation.INSERT) {
	            return new String[] { 
	                "{media_id}/comments?message={text}"
	            };
	        }
	        if (operation == Operation.DELETE) {
	            return new String[] { "{id}" };
	        }
	        return new String[] { "{media_id}/comments/{id}" };
	    }
	    if (tableName.equals("accountinsights")) {
	        return new String[] { "{instagrambusinessaccountid}/insights" };
	    }
	    if (tableName.equals("mediainsights")) {
	        return new String[] { "{mediaid}/insights" };
	    }
	    if (tableName.equals("mediainsightsreels")) {
	        return new String[] { "{mediaid}/insights" };
	    }
	    if (tableName.equals("mediainsightspost")) {
	        return new String[] { "{mediaid}/insights" };
	    }
	    if (tableName.equals("mediainsightspostalbum")) {
	        return new String[] { "{mediaid}/insights" };
	    }
	    if (tableName.equals("mediainsightsstory")) {
	        return new String[] { "{mediaid}/insights" };
	    }
	    if (tableName.equals("audienceinsights")) {
	        // Templates that already carry a '?' let buildSelectUrl append further parameters with
	        // '&' directly.
	        return new String[] { "{instagrambusinessaccountid}/insights/?metric=follower_demographics&metric_type=total_value&period=lifetime" };
	    }
	    if (tableName.equals("accountfollowtype")) {
	        return new String[] { "{instagrambusinessaccountid}/insights/?metric_type=total_value&breakdown=follow_type" };
	    }
	    if (tableName.equals("accountmediaproducttype")) {
	        return new String[] { "{instagrambusinessaccountid}/insights/?metric_type=total_value&breakdown=media_product_type" };
	    }
	    if (tableName.equals("accountwithoutbreakdown")) {
	        return new String[] { "{instagrambusinessaccountid}/insights/?metric_type=total_value" };
	    }
	    if (tableName.equals("accounttimeserieswithoutbreakdown")) {
	        return new String[] { "{instagrambusinessaccountid}/insights/?metric_type=time_series" };
	    }
	    if (tableName.equals("accounttimeseriesmediaproducttype")) {
	        return new String[] { "{instagrambusinessaccountid}/insights/?metric_type=time_series&breakdown=media_product_type" };
	    }
	    if (tableName.equals("accounttimeseriesfollowtype")) {
	        return new String[] { "{instagrambusinessaccountid}/insights/?metric_type=time_series&breakdown=follow_type" };
	    }
	    if (tableName.equals("accountcontactbuttontype")) {
	        return new String[] { "{instagrambusinessaccountid}/insights/?metric_type=total_value&breakdown=contact_button_type" };
	    }
	    if (tableName.equals("instagrampages")) {
	        return new String[] { "me/accounts" };
	    }
	    if (tableName.equals("onlinefollowers")) {
	        return new String[] { "{instagrambusinessaccountid}/insights/?metric=online_followers" };
	    }
	    if (tableName.equals("pages")) {
	        // {searchterms} may stay unresolved here, because buildSelectUrl skips its
	        // unresolved-placeholder check for this table.
	        return new String[] { "pages/search?q={searchterms}&fields=id,name,location,link" };
	    }
	    if (tableName.equals("replies")) {
	        if (operation == Operation.SELECT) {
	            return new String[] { "{id}", "{commentid}/replies" };
	        }
	        if (operation == Operation.INSERT) {
	            return new String[] { "{commentid}/replies?message={text}" };
	        }
	        return new String[0];
	    }
	    if (tableName.equals("tags")) {
	        if (operation == Operation.SELECT) {
	            return new String[] { "{instagrambusinessaccountid}/tags" };
	        }
	        return new String[0];
	    }
	    if (tableName.equals("igmedia")) {
	        if (operation == Operation.SELECT) {
	            return new String[] { "{id}" };
	        }
	        if (operation == Operation.DELETE) {
	            return new String[] { "{id}" };
	        }
	        return new String[0];
	    }
	    return new String[0];
	}


	/**
	 * Must run before the getters are read, since tableName, requestUrl, mediaId and the other
	 * state are set during this call.
	 */
	public String buildRequestUrl() throws ConnectorException {
		String baseUrl;
		// getSqlText gives the statement's table name; it is lowercased, so fieldsByTable and
		// getEndpoints lookups depend on lowercase keys.
		tableName = query.getSqlText().toLowerCase();
		// DELETE shares the select path, but addFieldParams and addDateParams add nothing for it,
		// so a delete URL carries only the endpoint and the access token.
		if (operation == Operation.SELECT || operation == Operation.DELETE) {
			baseUrl = buildSelectUrl();
		} else if (operation == Operation.INSERT) {
			baseUrl = buildInsertUrl();
		} else {
			// Any other operation, such as UPDATE, is rejected with an SQL-category error.
			throw ErrorFactory.create(ErrorCategory.SQL, 393220,
					"The SQL statement '{0}' is not supported.", query.toString());
		}
		return baseUrl;
	}

	/**
	 * Order matters: collectFilters fills parameters before the templates are resolved and before
	 * markFilterMatches scans them. addFieldParams must also precede addDateParams, because the
	 * latter patches an empty metric parameter that addFieldParams added. The result is null when
	 * a placeholder stays unresolved.
	 */
	private String buildSelectUrl() throws ConnectorException {
		String url;
		if (query.getWhereClause() != null) {
			collectFilters(query.getWhereClause());
		}
		String[] endpoints = getEndpoints(tableName, operation, objectId);
		markFilterMatches();
		// Pages is built with the flag set to true and skips the brace check below, so its URL is
		// kept even if {searchterms} was not supplied.
		if (ConfigUtils.equalsIgnoreCase(tableName, "Pages")) {
			url = ConnectionStringParser.buildQueryString(parameters, endpoints, true);
		} else {
			url = ConnectionStringParser.buildQueryString(parameters, endpoints, false);
			// placeholders left unresolved: no request can be built
			if (url.indexOf('{') != -1 && url.indexOf('}') != -1) {
				return null;
			}
		}
		// Uses the lowercased tableName and reads the WHERE clause again for MetricType.
		addFieldParams();
		addDateParams();
		if (ConfigUtils.equalsIgnoreCase(tableName, "AccountFollowType")
				|| ConfigUtils.equalsIgnoreCase(tableName, "AccountMediaProductType")
				|| ConfigUtils.equalsIgnoreCase(tableName, "AccountWithoutBreakdown")
				|| ConfigUtils.equalsIgnoreCase(tableName, "AccountTimeSeriesWithoutBreakdown")
				|| ConfigUtils.equalsIgnoreCase(tableName, "AccountTimeSeriesMediaProductType")
				|| ConfigUtils.equalsIgnoreCase(tableName, "AccountTimeSeriesFollowType")
				|| ConfigUtils.equalsIgnoreCase(tableName, "AccountContactButtonType")) {

			if (ConfigUtils.isNullOrEmpty(metric))
				metric = getMetric();
			// The account breakdown templates already contain '?metric_type=...', so '&' is the
			// right separator here. For example, Metric IN ('reach','views') gives
			// '&metric=reach,views'.
			url = url + "&metric=" + metric;
		}

		if (ConfigUtils.equalsIgnoreCase(tableName, "AudienceInsights")) {
			// Without an AudienceType filter, the schema's "other:default" attribute on the
			// AudienceType property is used.
			if (ConfigUtils.isNullOrEmpty(audienceType))
				audienceType = schema.getProperty("AudienceType").getAttribute("other:default");
			// The audienceinsights template already contains a query string, so the breakdown is
			// appended with '&'.
			url = url + "&breakdown=" + audienceType;
		}
		// Caches the URL so needsDataId can inspect which endpoint was chosen.
		requestUrl = buildUrl(url, queryParams);
		return requestUrl;
	}

	/**
	 * Adds the time window and period parameters for account and media insight tables; it does
	 * nothing for non-SELECT operations, which also means setLimit is ignored there.
	 */
	private void addDateParams() throws ConnectorException {
		if (operation != Operation.SELECT) {
			return;
		}
		if (ConfigUtils.equalsIgnoreCase(tableName, "accountinsights")
				|| ConfigUtils.equalsIgnoreCase(tableName, "onlinefollowers")
				|| ConfigUtils.equalsIgnoreCase(tableName, "accountfollowtype")
				|| ConfigUtils.equalsIgnoreCase(tableName, "accountmediaproducttype")
				|| ConfigUtils.equalsIgnoreCase(tableName, "accountwithoutbreakdown")
				|| ConfigUtils.equalsIgnoreCase(tableName, "accounttimeserieswithoutbreakdown")
				|| ConfigUtils.equalsIgnoreCase(tableName, "accounttimeseriesmediaproducttype")
				|| ConfigUtils.equalsIgnoreCase(tableName, "accounttimeseriesfollowtype")
				|| ConfigUtils.equalsIgnoreCase(tableName, "accountcontactbuttontype")) {
			// The default window is the last 7 days ending now. With only since, the window is
			// since to since+7 days; with only until, it is until−7 days to until. With both, the
			// span is split into 29-day chunks instead.
			String period = "";
			DateTime since = DateTime.now();
			DateTime until = DateTime.now();
			since.addDays(-7);
			if (filters.get("since") != null && filters.get("until") == null) {
				// Parsed twice rather than copied because addDays changes the object in place, so
				// since and until must be separate objects.
				since = DateTime.parse(filters.get("since").toString(), false, true);
				until = DateTime.parse(filters.get("since").toString(), false, true);
				until.addDays(7);
			} else if (filters.get("since") == null && filters.get("until") != null) {
				until = DateTime.parse(filters.get("until").toString(), false, true);
				since = DateTime.parse(filters.get("until").toString(), false, true);
				since.addDays(-7);
			} else if (filters.get("since") != null && filters.get("until") != null) {
				since = DateTime.parse(filters.get("since").toString(), false, true);
				until = DateTime.parse(filters.get("until").toString(), false, true);
				dateRanges = splitDateRanges(since, until);
			}
			if (ConfigUtils.equalsIgnoreCase(tableName, "onlinefollowers")) {
				// Online followers default to the lifetime period; the other account tables
				// default to day.
				period = filters.get("period") != null ? filters.get("period").toString() : "lifetime";
			} else
				period = filters.get("period") != null ? filters.get("period").toString() : "day";
			if (dateRanges.isEmpty()) {
				queryParams.add(new QueryParam("since", since.getTimestamp() + ""));
				queryParams.add(new QueryParam("until", until.getTimestamp() + ""));
			}
			queryParams.add(new QueryParam("period", period));

		} else if (ConfigUtils.equalsIgnoreCase(tableName, "mediainsights")
				|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspost")
				|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspostalbum")
				|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightsstory")) {
			String period = "";
			// Media insight tables default to the lifetime period; mediainsightsreels is not
			// listed here, so it gets no period parameter.
			period = filters.get("period") != null ? filters.get("period").toString() : "lifetime";
			queryParams.add(new QueryParam("period", period));
		} else {
			if (ConfigUtils.equalsIgnoreCase(tableName, "audienceinsights")) {
				String timeframe = "last_90_days";
				// Audience insights take a timeframe instead of since/until, defaulting to
				// last_90_days.
				timeframe = filters.get("timeframe") != null ? filters.get("timeframe") : "last_90_days";
				queryParams.add(new QueryParam("timeframe", timeframe));
			}
		}

		if (ConfigUtils.equalsIgnoreCase(tableName, "mediainsights")
				|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightsreels")
				|| ConfigUtils.equalsIgnoreCase(tableName, "accountinsights")
				|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspost")
				|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspostalbum")
				|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightsstory")) {
			// A metric parameter that addFieldParams left empty, because no selected column had an
			// internalFilterName, falls back to reach. For example, metric="" becomes
			// metric=reach.
			for (int i = 0; i < queryParams.size(); i++) {
				if (ConfigUtils.equalsIgnoreCase(queryParams.get(i).name, "metric")
						&& ConfigUtils.isNullOrEmpty(queryParams.get(i).value))
					queryParams.get(i).value = "reach";
			}
		}
		if (limit > 0)
			queryParams.add(new QueryParam("limit", limit + ""));
	}

	/**
	 * Builds the field or metric list from the selected columns, for SELECT only and only for
	 * tables listed in fieldsByTable. A wildcard contributes the table's default list, and a named
	 * column contributes its other:internalFilterName attribute; columns without that attribute
	 * add nothing.
	 */
	private void addFieldParams() throws ConnectorException {
		if (fieldsByTable.get(tableName) != null && operation == Operation.SELECT) {
			String property;
			StringBuilder fieldsBuilder = new StringBuilder();
			for (Expression column : query.getColumns()) {
				if (column instanceof WildcardExpression) {
					property = fieldsByTable.get(tableName)[0];
					fieldsBuilder.append(property);
				} else if (column instanceof ColumnExpression) {
					// The comma is added only once the builder holds something, so the list never
					// starts with a separator.
					if (ConfigUtils.isNullOrEmpty((fieldsBuilder.toString()))) {
						if (schema.getProperty(column.getSource().toString())
								.getAttribute("other:internalFilterName") != null)
							fieldsBuilder.append(schema.getProperty(column.getSource().toString())
									.getAttribute("other:internalFilterName"));
					} else {
						if (schema.getProperty(column.getSource().toString())
								.getAttribute("other:internalFilterName") != null)
							fieldsBuilder.append("," + schema.getProperty(column.getSource().toString())
									.getAttribute("other:internalFilterName"));
					}
				}
			}
			String[] fieldsArray = fieldsByTable.get(tableName);
			// Insight tables whose entry holds a single list send it as metric rather than fields.
			if (fieldsArray.length == 1
					&& (ConfigUtils.equalsIgnoreCase(tableName, "mediainsights")
							|| ConfigUtils.equalsIgnoreCase(tableName, "igmediainsights")
							|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightsreels")
							|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspost")
							|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspostalbum")
							|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightsstory"))) {
				queryParams.add(new QueryParam("metric", fieldsBuilder.toString()));
			} else if (fieldsArray.length == 1 && ConfigUtils.equalsIgnoreCase(tableName, "accountinsights")) {
				// With no metric column selected the list starts at the added metrics, without a
				// leading comma.
				String separator = fieldsBuilder.length() == 0 ? "" : ",";
				// MetricType decides what is appended. Absent, default or time_series add
				// follower_count, and total_value adds views,reposts; any other value adds no
				// metric parameter, only metric_type. For example, SELECT * with no MetricType
				// gives metric=reach,follower_count.
				String metric_type = ConnectionStringParser.extractFilterValue(query.getWhereClause(),
						"MetricType");
				if (ConfigUtils.isNullOrEmpty(metric_type)) {
					fieldsBuilder.append(separator + "follower_count");
					queryParams.add(new QueryParam("metric", fieldsBuilder.toString()));
				} else {
					if (ConfigUtils.equalsIgnoreCase(metric_type, "default")) {
						fieldsBuilder.append(separator + "follower_count");
						queryParams.add(new QueryParam("metric", fieldsBuilder.toString()));
					} else if (ConfigUtils.equalsIgnoreCase(metric_type, "total_value")) {
						fieldsBuilder.append(separator + "views,reposts");
						queryParams.add(new QueryParam("metric", fieldsBuilder.toString()));
					} else if (ConfigUtils.equalsIgnoreCase(metric_type, "time_series")) {
						fieldsBuilder.append(separator + "follower_count");
						queryParams.add(new QueryParam("metric", fieldsBuilder.toString()));
					}
					queryParams.add(new QueryParam("metric_type", metric_type));
				}
			} else {
				// Every other table, including the two-list entries media and comments, sends the
				// built list as the fields parameter.
				queryParams.add(new QueryParam("fields", fieldsBuilder.toString()));
			}
		}
	}

	/**
	 * Each INSERT column becomes a parameter keyed by the property's other:internalName attribute,
	 * or by its name when that is empty. These fill template placeholders such as {media_id} and
	 * {text}.
	 */
	private String buildInsertUrl() throws ConnectorException {
		for (Expression value : query.getColumns()) {
			FilterValue innerValue = new FilterValue();
			FilterValue filterValue = (FilterValue) ConnectionStringParser.parseValue((ValueExpression) value.getValue(),
					innerValue);
			filterValue.property = schema.getProperty(value.getSource());
			String key = filterValue.property.getAttribute("other:internalName");
			if (ConfigUtils.isNullOrEmpty(key)) {
				key = filterValue.property.getName();
			}
			parameters.add(new QueryParam(key, filterValue.value));
		}
		String[] endpoints = getEndpoints(tableName, operation, objectId);
		String url = ConnectionStringParser.buildQueryString(parameters, endpoints, true);
		// The comments and replies insert templates already contain '?message=', so the token must
		// be joined with '&' there.
		if (url.contains("?")) {
			return url + "&access_token=" + accessToken;
		}
		return url + "?access_token=" + accessToken;
	}

	/**
	 * Only AND trees are descended. A binary condition with any other operator is ignored
	 * completely, as is any condition that parseComparison rejects. outerValue.value holds the
	 * property's other:internalName, which the branches below compare against.
	 */
	public void collectFilters(Condition where) throws ConnectorException {
		if (where instanceof BinaryCondition) {
			BinaryCondition and = (BinaryCondition) where;
			if (and.getOperator() == LogicalOperator.And) {
				collectFilters(and.getLeft());
				collectFilters(and.getRight());
			}
		} else if (where instanceof ComparisonCondition) {
			ComparisonCondition condition = (ComparisonCondition) where;
			FilterValue outerValue = new FilterValue();
			FilterValue innerValue = new FilterValue();
			Operator operator = condition.getOperator();
			if (ConnectionStringParser.parseComparison(condition, outerValue, innerValue, schema, operator,
					"other:internalName")) {
				// Negative comparisons are dropped entirely: they reach neither parameters nor
				// filters.
				if (operator == Operator.NOT_IN || operator == Operator.NOT_EQUAL) {
					return;
				}
				if (ConfigUtils.equalsIgnoreCase(outerValue.value, "fromdatetime")
						|| ConfigUtils.equalsIgnoreCase(outerValue.value, "todatetime")
						|| ConfigUtils.equalsIgnoreCase(outerValue.value, "period")
						|| ConfigUtils.equalsIgnoreCase(outerValue.value, "timeframe")) {
					// For media, date bounds become since/until epoch timestamps in parameters.
					// For other tables, they go into filters under the property's other:filtername
					// for addDateParams to use.
					if (ConfigUtils.equalsIgnoreCase(tableName, "Media")) {
						if (ConfigUtils.equalsIgnoreCase(outerValue.value, "fromdatetime")) {
							parameters.add(new QueryParam("since",
									DateTime.parse(innerValue.value, false, true).getTimestamp() + ""));
						} else
							parameters.add(new QueryParam("until",
									DateTime.parse(innerValue.value, false, true).getTimestamp() + ""));
					} else
						filters.put(outerValue.property.getAttribute("other:filtername"), innerValue.value);
				}
				if ((ConfigUtils.equalsIgnoreCase(tableName, "mediainsights")
						|| ConfigUtils.equalsIgnoreCase(tableName, "igmediainsights")
						|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightsreels")
						|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspost")
						|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspostalbum")
						|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightsstory"))
						&& ConfigUtils.equalsIgnoreCase(outerValue.getProperty().getName(), "mediaid")) {
					mediaId = innerValue.getValue();
				}

				if ((ConfigUtils.equalsIgnoreCase(tableName, "mediainsights")
						|| ConfigUtils.equalsIgnoreCase(tableName, "igmediainsights")
						|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightsreels")
						|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspost")
						|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightspostalbum")
						|| ConfigUtils.equalsIgnoreCase(tableName, "mediainsightsstory"))
						&& ConfigUtils.equalsIgnoreCase(outerValue.getProperty().getName(), "instagrambusinessaccountid")) {
					accountId = innerValue.getValue();
				}
				if (ConfigUtils.equalsIgnoreCase(tableName, "replies") && ConfigUtils.equalsIgnoreCase(outerValue.getProperty().getName(), "commentid")) 
					mediaId = innerValue.getValue();
				
				if (ConfigUtils.equalsIgnoreCase(tableName, "replies") && ConfigUtils.equalsIgnoreCase(outerValue.getProperty().getName(), "mediaid")) 
					mediaId = innerValue.getValue();
				
				if ((ConfigUtils.equalsIgnoreCase(tableName, "tags")
						|| ConfigUtils.equalsIgnoreCase(tableName, "stories")
						|| ConfigUtils.equalsIgnoreCase(tableName, "onlinefollowers")
						|| ConfigUtils.equalsIgnoreCase(tableName, "accountinsights")
						|| ConfigUtils.equalsIgnoreCase(tableName, "audienceinsights")
						|| ConfigUtils.equalsIgnoreCase(tableName, "accountfollowtype")
						|| ConfigUtils.equalsIgnoreCase(tableName, "accountmediaproducttype")
						|| ConfigUtils.equalsIgnoreCase(tableName, "accountwithoutbreakdown")
						|| ConfigUtils.equalsIgnoreCase(tableName, "accounttimeserieswithoutbreakdown")
						|| ConfigUtils.equalsIgnoreCase(tableName, "accounttimeseriesmediaproducttype")
						|| ConfigUtils.equalsIgnoreCase(tableName, "accounttimeseriesfollowtype")
						|| ConfigUtils.equalsIgnoreCase(tableName, "accountcontactbuttontype"))
						&& ConfigUtils.equalsIgnoreCase(outerValue.getProperty().getName(), "instagrambusinessaccountid")) {
					mediaId = innerValue.getValue();
				}
				if ((ConfigUtils.equalsIgnoreCase(tableName, "AccountFollowType")
						|| ConfigUtils.equalsIgnoreCase(tableName, "AccountMediaProductType")
						|| ConfigUtils.equalsIgnoreCase(tableName, "AccountWithoutBreakdown")
						|| ConfigUtils.equalsIgnoreCase(tableName, "AccountTimeSeriesWithoutBreakdown")
						|| ConfigUtils.equalsIgnoreCase(tableName, "AccountTimeSeriesMediaProductType")
						|| ConfigUtils.equalsIgnoreCase(tableName, "AccountTimeSeriesFollowType")
						|| ConfigUtils.equalsIgnoreCase(tableName, "AccountContactButtonType"))
						&& ConfigUtils.equalsIgnoreCase(outerValue.getProperty().getName(), "Metric")) {
					if (operator == Operator.IN) {
						for (int i = 0; i < innerValue.getValues().size(); i++) {
							// IN values are joined with trailing commas and the last comma is then
							// cut off. For example, ('reach','views') gives "reach,views".
							metric += innerValue.getValues().get(i) + ","; 
						}
						metric = metric.substring(0,metric.length() - 1);
					} else
						metric = innerValue.getValue();
				}

				if (ConfigUtils.equalsIgnoreCase(tableName, "AudienceInsights")
						&& ConfigUtils.equalsIgnoreCase(outerValue.getProperty().getName(), "AudienceType")) {
					if (operator == Operator.IN) {
						for (int i = 0; i < innerValue.getValues().size(); i++) {
							audienceType += innerValue.getValues().get(i) + ","; 
						}
						audienceType = audienceType.substring(0,audienceType.length() - 1);
					} else {
						audienceType = innerValue.getValue();
						// The single value GenderAndAge is expanded to the two-part breakdown
						// "gender,age"; IN lists are passed through unchanged.
						if (ConfigUtils.equalsIgnoreCase(audienceType, "GenderAndAge"))
							audienceType = "gender,age";
					}
						
				}
				// Conditions whose value is NULL are not added to parameters, so they cannot
				// satisfy a placeholder.
				if (innerValue.getType() != ConnectionStringParser.ValueType.NULL) {
					parameters.add(new QueryParam(outerValue.getValue(), innerValue.getValue(), operator.toString()));
				}
				if (ConfigUtils.equalsIgnoreCase(tableName, "media")
						&& ConfigUtils.equalsIgnoreCase(outerValue.value, "data_id")) {
					dataIdRequired = true;
				}
				if (ConfigUtils.equalsIgnoreCase(tableName, "comments")
						&& ConfigUtils.equalsIgnoreCase(outerValue.value, "id")) {
					dataIdRequired = true;
				}
			}
		}
	}

	/**
	 * The access token always comes first, followed by each queued parameter in order.
	 */
	private String buildUrl(String queryUrl, List<QueryParam> parameterList) {
		UrlBuilder urlBuilder = new UrlBuilder(queryUrl);
		urlBuilder.addParam("access_token", accessToken);
		for (QueryParam param : parameterList) {
			urlBuilder.addParam(param.name, param.value);
		}
		return urlBuilder.toString();
	}

	/**
	 * Returns the first value whose name matches case-insensitively, or null. Only filter and
	 * insert parameters are searched, not queryParams.
	 */
	protected String getParamValue(String name) {
		for (QueryParam item : parameters) {
			if (ConfigUtils.equalsIgnoreCase(item.name, name)) {
				return item.value;
			}
		}
		return null;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getAccountId() {
		return accountId;
	}

	/**
	 * For media, a URL built on the '/media' listing template needs no data id, even if a data_id
	 * filter was given. Before buildRequestUrl has run, requestUrl is empty and tableName is
	 * unset.
	 */
	public boolean needsDataId() {
		if (ConfigUtils.equalsIgnoreCase(tableName, "media") && ConfigUtils.containsText(requestUrl, "/media", true)) {
			return false;
		}
		return dataIdRequired;
	}

	/**
	 * Only tables listed in InstagramInsightsRelations.SKIP_ENTITIES are checked. The flag becomes
	 * true when any collected parameter name matches a schema filter's internalFilterName, or its
	 * plain name when that attribute is empty, and it is never reset.
	 */
	public void markFilterMatches() throws ConnectorException {
		if (!ConfigUtils.arrayContains(InstagramInsightsRelations.SKIP_ENTITIES,tableName)) {
			return;
		}

		for (int i = 0; i < schema.getFilterCount(); i++) {
			if (schema.isFilter(i)) {
				Property filter = schema.getFilter(i);
				String dataName = ConfigUtils.firstNonEmpty(
						schema.getFilterAttribute(i, "other:internalFilterName"), filter.getName());
				for (int j = 0; j < parameters.size(); j++) {
					if (ConfigUtils.equalsIgnoreCase(parameters.get(j).name, dataName)) {
						this.filterApplied = true;
					}
				}
			}
		}
	}

	public boolean isFilterApplied() {
		return filterApplied;
	}

	/**
	 * Overwrites the metric field with the default of the first property named Metric; when there
	 * is no such property, the current value is returned unchanged.
	 */
	public String getMetric() {
		for (Property item : schema.getProperties()) {
			if (ConfigUtils.equalsIgnoreCase(item.getName(), "Metric")) {
				metric = item.getAttribute("other:default");
				break;
			}
		}
		return metric;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	// Splits the interval into consecutive 29-day windows; advances the passed start date.
	public static List<String> splitDateRanges(DateTime since, DateTime until) {
		// For example, with since at day 0 and until at day 70, the ranges are 0–29 and 29–58,
		// followed by the remainder 58–70; neighbouring ranges share their boundary. If since is
		// not before until, the list is empty.
		List<String> dateRanges = new ArrayList<String>();

		// endDate is a separate object built from since's year, month and day, so advancing it
		// does not move since directly.
		DateTime endDate = new DateTime(since.getYear(), since.getMonth(), since.getDay());
		endDate.addDays(29);
		while (endDate.compareTo(until) < 0) {
			String dateRange = "&since=" + since.getTimestamp() + "&until=" + endDate.getTimestamp();
			dateRanges.add(dateRange);

			since.addDays(29);
			endDate.addDays(29);
		}

		// The last partial chunk runs from the advanced since up to until.
		if (since.compareTo(until) < 0) 
			dateRanges.add("&since=" + since.getTimestamp() + "&until=" + until.getTimestamp());
		
		return dateRanges;
	}

	/**
	 * Each entry is a query-string fragment starting with '&since='; the list is empty unless both
	 * bounds were filtered on.
	 */
	public List<String> getDateRanges() {
		return dateRanges;
	}
}
