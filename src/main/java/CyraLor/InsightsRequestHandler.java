/*
 * Runs one request for the current table against the Graph API client and sends the resulting rows
 * to whichever handler fits the table. handleRequest picks the URL, either a stored next-page link
 * or one built from baseurl, and works out the Instagram business account id. It fills
 * requestParams with aliases, aggregates and the repeat-element xpath, then dispatches to one of
 * five specialized recorders according to flags in requestParams. When no flag applies, the class
 * handles the rows itself: handleResponse maps the column layout once, from the first record, maps
 * every row, and decides through needsFetch whether to tell the client to finish. When tokens are
 * configured, handleRequest only queues one URL per token in shared state and makes no request.
 */
package CyraLor;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
  * Builds the requests for the current table, dispatches them to the
  * matching insight handler and receives the resulting rows.
  */
public class InsightsRequestHandler extends GraphRequestBase implements RequestHandler, ResultHandler
{
  /**
   * Filled from each column's other:internalName in handleRequest and applied in handleResponse to
   * the first record's column map; nothing here clears it between calls.
   */
  private Hashtable<String, String> aliases = new Hashtable<>();
  private Hashtable otherAliases = new Hashtable<>();
  /**
   * Null until the first record arrives; after that it holds the column-index map that is reused
   * for every later row.
   */
  private HashMap response = null;
  /**
   * Set per row in handleResponse; while true, client.finish is not called.
   */
  private boolean needsFetch = false;

  @Override
  public void handleRequest(OperationContext connection) throws ConnectorException
  {
	  // The behavior attribute may be absent; only a non-null value is checked for skipping the
	  // query.
	  Integer behavior = (Integer) connection.getAttribute("behavior");
      if(behavior != null && Behavior.skipsQuery(behavior))
      {
          return;    
      }
      else
      {
          String nextLink = null;
          prepare(connection);
          // A next-page link already stored under rows@next takes priority over building a URL
          // from the current fields.
          if(!ConfigUtils.isNullOrEmpty(client.getValue("rows@next"))) //set by fetch next
          {
              nextLink = client.getValue("rows@next");
          }
          else//else compose url using the current set of fields
          {
              nextLink = buildUrl(requestParams.get("baseurl"));
          }

          // The account id from options is the default; a business account id found in the client
          // state overrides it.
          String igId = options.getAccountId();
          if(GraphHelper.getState(client).get("InstagramBusinessAccountId") != null)
          {
              igId  = (String)GraphHelper.getValue(GraphHelper.getState(client), "InstagramBusinessAccountId");
          }
          // This check comes before the empty-URL check. With tokens it only queues URLs and
          // stores the options account id in state, then returns without making a request.
          if(!options.getTokens().isEmpty())
          {//queue one request per token
                addTokens(options.getTokens(), nextLink);
                GraphHelper.setValue(GraphHelper.getState(client), "InstagramBusinessAccountId", options.getAccountId());
                return;
          }
          else if(ConfigUtils.isNullOrEmpty(nextLink)) {
              return;
          }
 
          // The "id" parameter is set only when some account id was found.
          if(!ConfigUtils.isNullOrEmpty(igId))
          {
              requestParams.set("id",igId);
          }

          // Both table names are matched ignoring case and mark the request as an account insight.
          if(ConfigUtils.equalsIgnoreCase(tableName, "profileviews") || ConfigUtils.equalsIgnoreCase(tableName, "accountinsights"))
          {//accountinsights entity
              requestParams.set("isinsight", "true");
          }
          
         // Runs over every column, adding its alias and, when the column declares an aggregate,
         // the aggregate xpath and name parameters under /json/data/.
         for (Property temp : columns.getProperties())
         {
              GraphHelper.collectAlias(temp, aliases, "other:internalName");
              GraphHelper.collectAggregate(temp, requestParams, "other:aggregate","aggregatexpaths#","aggregatenames#", "/json/data/");
         }
          
            String repeatXpath = connection.getString("xpath");
            // The whole /json document becomes the repeat element when auto-fetch is on for the
            // Media table, or whenever fetch-all is on; otherwise the connection's xpath is used.
            if((options.isAutoFetch() && ConfigUtils.equalsIgnoreCase(tableName,"Media"))||(options.isFetchAll()))
            {
                repeatXpath = "/json";
            }
            
            requestParams.set("requesttype", "GET");
            requestParams.set("repeatElementXpath", repeatXpath);
            requestParams.set("url", nextLink);        

            requestParams.set("tablename", tableName);//for post processing
            
            // The flags are tested in this order, and only the first true one picks a handler; a
            // missing flag counts as false through the default given to toBoolean.
            if(ConfigUtils.toBoolean(requestParams.get("hasaccountinsight"), false))
            {
                final InsightsRowCollector collector = new InsightsRowCollector(connection, igId);
                // The URL is handed to the collector as its metric key; the rows are written only
                // after execute returns, with ToDateTime from options.
                collector.setMetricKey(nextLink);
                client.execute(new GraphPagedRequest(), requestParams, collector);
                collector.writeRows(options.get("ToDateTime"));
            }
            else if(ConfigUtils.toBoolean(requestParams.get("hasonlinefollowers"), false))
            {//online_followers
                final InsightsRecorder recorder = new InsightsRecorder(connection, columns, igId);
                client.execute(new GraphPagedRequest(), requestParams, recorder);
            }
            else if(ConfigUtils.toBoolean(requestParams.get("hasmediainsight"), false))
            {
                final MediaInsightsRecorder insightRecorder = new MediaInsightsRecorder(connection, columns, igId, options.getMetrics());
                try {
                    client.execute(new GraphPagedRequest(), requestParams, insightRecorder);
                    // flush runs only when execute returns normally; on any of the tolerated
                    // errors below, nothing buffered is flushed.
                    insightRecorder.flush();
                }
                catch(ConnectorException e)
                {
                    // Two kinds of error message end the request quietly: media posted before the
                    // business-account conversion, and metrics the media does not support. Any
                    // other ConnectorException is rethrown.
                    if(ConfigUtils.containsText(ConfigUtils.getMessage(e), "The media was posted before the most recent time that the user's account was converted to a business account from a personal account.", false))
                    {
                        // media predates the business account; no insights available
                    }
                    else if(ConfigUtils.containsText(ConfigUtils.getMessage(e), "Incompatible metric (total_interactions) with the media", true) || (ConfigUtils.containsText(ConfigUtils.getMessage(e), "The Media Insights API does not support the ", true) && ConfigUtils.containsText(ConfigUtils.getMessage(e), " metric for this media product type", true)) )
                    {
                        // metric not supported for this media; ignored
                    }
                    else{
                        throw e;
                    }
                }
            }
            else if(ConfigUtils.toBoolean(requestParams.get("hasaudienceinsight"), false))
            {
                AudienceInsightsRecorder audienceRecorder = new AudienceInsightsRecorder(connection, columns, igId, options.get("timeframe"));
                client.execute(new GraphPagedRequest(), requestParams, audienceRecorder);
            }
            else if(ConfigUtils.toBoolean(requestParams.get("hasmetricandbreakdown"), false))
            {
                final InsightsMetricQuery query = new InsightsMetricQuery(connection,columns,igId, tableName);
                query.setDateRange(nextLink);
                client.execute(new GraphPagedRequest(), requestParams, query);
            }
            else
            {
                // With no flag set, the class itself receives the rows through handleResponse.
                client.execute(new GraphPagedRequest(), requestParams, this);
            }
      }
  }
  
  //row handler implementation to receive the rows requested for
  @Override
  public void handleResponse(Record record) throws ConnectorException
  {
       // Only the first record sets up the column mapping; later records reuse response.
       if (response == null)
       {
         response = record.getColumnIndexes();
         GraphHelper.mapAliases(response, aliases);
         GraphHelper.mapColumns(response, columns, this.source.getName(), otherAliases);
         
         
         // For instagrampages the first record's business account id is copied into the
         // InstagramBusinessAccountId column, but only when it is non-empty.
         if(ConfigUtils.equalsIgnoreCase(tableName, "instagrampages")){
             String instagramBusinessId = record.get("instagram_business_account_id");
             if(!ConfigUtils.isNullOrEmpty(instagramBusinessId))
             {
                record.set("InstagramBusinessAccountId", instagramBusinessId);
             }
         }
       }
       
       Vector row = record.getValues();
       // Every record, the first included, is remapped through the shared column map and the other
       // aliases.
       GraphHelper.mapRow(response, row, otherAliases);
       
       // needsFetch is recomputed for every instagrampages row, so the last row seen decides; for
       // other tables it keeps its earlier value.
       if(ConfigUtils.equalsIgnoreCase(tableName, "instagrampages")){
           if(record.get("instagrambusinessaccountid") == null)
           {//no business account id in this record
               needsFetch = true;
           }
           else
           {
               needsFetch = false;
           }
       }
       
       
       // For any table, a message column holding this error text sets needsFetch, and only an
       // instagrampages row can clear it again.
       int index = record.indexOf("message");
       if(index >= 0)
       {
           if(row.get(index)!= null && row.get(index).toString().contains("Unsupported get request. Object with ID"))
           {//error response, no business account id found
              needsFetch = true;
           }
       }
       
       // Example: for a table other than instagrampages whose rows carry no such message,
       // needsFetch stays false and client.finish is called right after the first row.
       if(!needsFetch)
       {
           client.finish();
       }
       
  }

  @Override
  public String getRequestName()
  {
    return null;
  }
  
  /**
   * Each queued entry is nextLink with the token appended, so "base" and token "abc" give
   * "baseabc". The list replaces any earlier "tokenlist" entry in the client state.
   */
  private void addTokens(List<String> tokens, String nextLink) throws ConnectorException
  {
      TokenList list = new TokenList();
      for (String token : tokens)
      {
          list.add(nextLink+token);
      }

      GraphHelper.getState(client).put("tokenlist", list);
  }
}
