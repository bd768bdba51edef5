/*
 * Implements a JDBC driver that DriverManager loads and calls for Instagram connection URLs.
 * connect checks the URL prefix and strips it. It then merges the caller's Properties with the
 * name/value pairs parsed from the rest of the URL, with URL pairs written last. Names are checked
 * against a known set unless validation is turned off, and the result goes to SettingsManager,
 * whose settings object open passes to a new InstagramConnection. With UseConnectionPooling on,
 * the nested Pool reuses connections per URL and Properties and uses a shared daemon timer to trim
 * idle ones. getPropertyInfo reports the connection properties in a fixed order, with values from
 * the URL, the caller's Properties or built-in defaults.
 */
package CyraLor;

import cdata.jdbc.instagram.InstagramConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Extends BaseDriver, which supplies validatePropertyName used by connect. The static initializer
 * below registers one instance, so loading the class is enough to make it reachable through
 * DriverManager.
 */
public class InstagramDriver extends BaseDriver implements Driver {

  /**
   * When set, this value fills the rtk parameter in connect, but only for a connection whose URL
   * and Properties give no non-empty rtk. It is static, so it applies to every later connect in
   * the JVM.
   */
  public static String runtimeKey;
  /**
   * Holds the same array object as ProductRegistry.productNames, not a copy. Both URL loops start
   * at index 1, so the entry at index 0 is never used as a URL prefix.
   */
  private static final String[] productPrefixes = ProductRegistry.productNames;
  /**
   * Does no work of its own. Declaring SQLException lets the static initializer call it inside its
   * try.
   */
  public InstagramDriver() throws SQLException { }
  // DriverManager finds the class through META-INF/services/java.sql.Driver; loading it registers one instance.
  static {
    try {
      // A static initializer cannot throw a checked exception. Wrapping the SQLException in
      // ExceptionInInitializerError makes class loading fail, so the driver is never left
      // half-registered.
      java.sql.DriverManager.registerDriver(new InstagramDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }
  /**
   * Returns true for the two Instagram prefixes, compared without regard to case: the short one,
   * jdbc:instagram:, and a longer one with one extra segment before instagram:. It also returns
   * true for either prefix preceded by a product name and a colon.
   */
  @Override
  public boolean acceptsURL(String url) throws SQLException {
	  // Reads a system property through ConfigUtils, with false as the default. When it is true, a
	  // bare URL with the short prefix is rejected and only the longer prefix is accepted. The
	  // product-prefixed forms below are not gated by this flag and still accept both prefixes.
	  boolean useCDataPrefixOnly = Boolean.parseBoolean(ConfigUtils.getSystemProperty("cdata.jdbc.useCDataPrefixOnly","false" ));
	  // JDBC asks a driver to answer false, not to throw, for URLs it does not handle. Null and
	  // empty URLs are turned away here before toLowerCase could be called on them.
	  if (url == null)
		  return false;
	  if (url.isEmpty())
		  return false;
	  // Lower-casing once lets every prefix test below ignore case. For example,
	  // JDBC:Instagram:Version=25.0 becomes jdbc:instagram:version=25.0 and matches the short
	  // prefix.
	  String urlLower = url.toLowerCase();
	  // A plain prefix match is enough. The rest of the URL is not parsed here, so a malformed
	  // tail is accepted now and fails later in connect.
	  if(urlLower.startsWith("jdbc:cdata:instagram:") || 
      		(!useCDataPrefixOnly && urlLower.startsWith("jdbc:instagram:"))) 
      	return true;	     
	  // Tries each product name from index 1 onward, joined to either prefix by a colon. For a
	  // product name p, the URL p:jdbc:instagram:X is accepted. The loop stops at the first match.
	  for (int i=1;i < productPrefixes.length;i++) {
      if(urlLower.startsWith(productPrefixes[i]+":" + "jdbc:cdata:instagram:") || 
         	urlLower.startsWith(productPrefixes[i]+":" + "jdbc:instagram:")) 
      	return true;
	  }
    return false;
  }

  /**
   * Builds a new list on each call of extra property names, all in lower case. connect uses the
   * list twice: every name in it counts as valid, and each one is copied from the caller's
   * Properties into the parameters, with no fallback value when absent.
   */
  private static ArrayList<String> getAllowedPropertyNames() {
  	ArrayList<String> allowedKeys = new ArrayList<String>();
  	allowedKeys.add("allownormalizebitasbool");
  	allowedKeys.add("allowreadonlycolumnsinupdate");
  	allowedKeys.add("appendzerosuffixtodecimal");
  	allowedKeys.add("booleanasbit");
  	allowedKeys.add("booleancolumnsize");
  	allowedKeys.add("cachecommandtimeout");
  	allowedKeys.add("cachedbhaspoolingenabled");
  	allowedKeys.add("cacheoptions");
  	allowedKeys.add("cacheschema");
  	allowedKeys.add("cachestatusconnection");
  	allowedKeys.add("cachestatusprovider");
  	allowedKeys.add("cachetransactionsize");
  	allowedKeys.add("charset");
  	allowedKeys.add("checkpromptmode");
  	allowedKeys.add("class");
  	allowedKeys.add("clientculture");
  	allowedKeys.add("connecttimeout");
  	allowedKeys.add("contentbidiformatstr");
  	allowedKeys.add("convertdatetimetogmt");
  	allowedKeys.add("culture");
  	allowedKeys.add("customizeddefaultcatalogname");
  	allowedKeys.add("customizeddefaultschemaname");
  	allowedKeys.add("customizedlog");
  	allowedKeys.add("database");
  	allowedKeys.add("datestringformat");
  	allowedKeys.add("datetimestringformat");
  	allowedKeys.add("dbtable");
  	allowedKeys.add("decimalroundingmode");
  	allowedKeys.add("defaultbinarysize");
  	allowedKeys.add("defaultcolumnsize");
  	allowedKeys.add("defaultdecimalprecision");
  	allowedKeys.add("defaultdecimalscale");
  	allowedKeys.add("defaultlongvarcharcolumnsize");
  	allowedKeys.add("defaulttimestampscale");
  	allowedKeys.add("disabletelemetry");
  	allowedKeys.add("driver");
  	allowedKeys.add("driverconfigonly");
  	allowedKeys.add("emptydatevalue");
  	allowedKeys.add("enabledscripttypes");
  	allowedKeys.add("enableexecspschemaonlyquery");
  	allowedKeys.add("enableloosecriteriaevaluation");
  	allowedKeys.add("enablemultipesyncs");
  	allowedKeys.add("enablepowerbicriteriamodifier");
  	allowedKeys.add("encalgo");
  	allowedKeys.add("enciv");
  	allowedKeys.add("enckey");
  	allowedKeys.add("enckeylen");
  	allowedKeys.add("excludeembeddedschemas");
  	allowedKeys.add("executestoredprocforschema");
  	allowedKeys.add("fetchsize");
  	allowedKeys.add("hideconnectionstringinlog");
  	allowedKeys.add("hidecustomerdatainexceptions");
  	allowedKeys.add("hideproperties");
  	allowedKeys.add("httpversion");
  	allowedKeys.add("identifierquotestring");
  	allowedKeys.add("ignoretypeerrors");
  	allowedKeys.add("ignoretypes");
  	allowedKeys.add("includespresultcolumns");
  	allowedKeys.add("includesynonyms");
  	allowedKeys.add("invariantdecimalstring");
  	allowedKeys.add("jar");
  	allowedKeys.add("javatruststorepassword");
  	allowedKeys.add("javatruststorepath");
  	allowedKeys.add("javatruststoreprovider");
  	allowedKeys.add("javatruststoretype");
  	allowedKeys.add("jdbcdriverclassname");
  	allowedKeys.add("jdbcurl");
  	allowedKeys.add("logprefix");
  	allowedKeys.add("maxbinarysize");
  	allowedKeys.add("maxkeycolumnsize");
  	allowedKeys.add("maxprecision");
  	allowedKeys.add("maxthreads");
  	allowedKeys.add("metadatabidiformatstr");
  	allowedKeys.add("metadatasources");
  	allowedKeys.add("minimumdatetime");
  	allowedKeys.add("oauthencryptkey");
  	allowedKeys.add("oauthgranttype");
  	allowedKeys.add("oauthrefreshcontext");
  	allowedKeys.add("odadriverclass");
  	allowedKeys.add("odajndiname");
  	allowedKeys.add("odapassword");
  	allowedKeys.add("odapropertyconfigid");
  	allowedKeys.add("odaurl");
  	allowedKeys.add("odauser");
  	allowedKeys.add("oemkey");
  	allowedKeys.add("password");
  	allowedKeys.add("platformsslvalidatormode");
  	allowedKeys.add("pli");
  	allowedKeys.add("preferreddateformats");
  	allowedKeys.add("preferredtimeformats");
  	allowedKeys.add("preloaddatalocation");
  	allowedKeys.add("prompt");
  	allowedKeys.add("providerpermissions");
  	allowedKeys.add("pwd");
  	allowedKeys.add("query");
  	allowedKeys.add("querycache");
  	allowedKeys.add("queryenginemode");
  	allowedKeys.add("refreshmetadataonschemadiscovery");
  	allowedKeys.add("remarksreporting");
  	allowedKeys.add("replaceinvaliddateswithnull");
  	allowedKeys.add("replaceinvalidvalueswithnull");
  	allowedKeys.add("replicateignoredeletederrors");
  	allowedKeys.add("replicateinterval");
  	allowedKeys.add("replicatestartdate");
  	allowedKeys.add("reportmetadataexceptions");
  	allowedKeys.add("returncatalog");
  	allowedKeys.add("returnschema");
  	allowedKeys.add("returnviewsastables");
  	allowedKeys.add("schemacacheduration");
  	allowedKeys.add("selectmethod");
  	// Key normalization in connect removes only spaces and underscores, so the dot in this name
  	// must appear as written to match.
  	allowedKeys.add("serialization.format");
  	allowedKeys.add("setbigstringtryclob");
  	allowedKeys.add("sqldbmsname");
  	allowedKeys.add("sslcert");
  	allowedKeys.add("supportaccesslinkedmode");
  	allowedKeys.add("supportenhancedsql");
  	allowedKeys.add("supportnativedatatype");
  	allowedKeys.add("supportscatalogsintabledefinitions");
  	allowedKeys.add("supportsschemasintabledefinitions");
  	allowedKeys.add("testpooledconnection");
  	allowedKeys.add("throwskeynotfound");
  	allowedKeys.add("timestringformat");
  	allowedKeys.add("tokenstorecontext");
  	allowedKeys.add("transactionasbatch");
  	allowedKeys.add("uid");
  	allowedKeys.add("url");
  	allowedKeys.add("useappsecretproof");
  	allowedKeys.add("usecacheinaccesslinkedmode");
  	allowedKeys.add("usecolumnlabelascolumnname");
  	allowedKeys.add("useinternalsecurityapi");
  	allowedKeys.add("useplatformsslvalidator");
  	allowedKeys.add("user");
  	allowedKeys.add("useragent");
  	allowedKeys.add("userid");
  	allowedKeys.add("username");
  	allowedKeys.add("userviewsschemaname");
  	allowedKeys.add("validatestoredprocedureparameters");
  	allowedKeys.add("webservertimeout");
  	return allowedKeys;
  }
  
  /**
   * Returns null for a URL this driver does not accept, as JDBC expects. The steps run in a fixed
   * order: strip the prefix, merge and validate the caller's Properties, apply property
   * definitions, parse and merge the URL pairs, and apply the rtk and config-only flags. It then
   * builds the settings and opens a connection, from the pool when pooling is on.
   */
  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null rather than throwing lets DriverManager go on to try other registered drivers
    // with the same URL.
    if (!acceptsURL(url)) {
      return null;
    }

    // The set of names that validatePropertyName checks keys against. It holds the connection
    // properties listed here plus every name from getAllowedPropertyNames. All entries are lower
    // case without spaces, the same form that key normalization below produces.
    HashSet<String> valid = new HashSet<String>();
    valid.add("authenticateaspage");
    valid.add("autocache");
    valid.add("batchsize");
    valid.add("browsableschemas");
    valid.add("businessaccountid");
    valid.add("cacheconnection");
    valid.add("cachedriver");
    valid.add("cachelocation");
    valid.add("cachemetadata");
    valid.add("cachetolerance");
    valid.add("callbackurl");
    valid.add("connectionlifetime");
    valid.add("connectonopen");
    valid.add("firewallpassword");
    valid.add("firewallport");
    valid.add("firewallserver");
    valid.add("firewalltype");
    valid.add("firewalluser");
    valid.add("initiateoauth");
    valid.add("location");
    valid.add("logfile");
    valid.add("logmodules");
    valid.add("maxlogfilecount");
    valid.add("maxlogfilesize");
    valid.add("maxrows");
    valid.add("oauthaccesstoken");
    valid.add("oauthclientid");
    valid.add("oauthclientsecret");
    valid.add("oauthexpiresin");
    valid.add("oauthrefreshtoken");
    valid.add("oauthsettingslocation");
    valid.add("oauthtokentimestamp");
    valid.add("oauthverifier");
    valid.add("offline");
    valid.add("other");
    valid.add("pagesize");
    valid.add("poolidletimeout");
    valid.add("poolmaxsize");
    valid.add("poolminsize");
    valid.add("poolwaittime");
    valid.add("proxyauthscheme");
    valid.add("proxyautodetect");
    valid.add("proxyexceptions");
    valid.add("proxypassword");
    valid.add("proxyport");
    valid.add("proxyserver");
    valid.add("proxyssltype");
    valid.add("proxyuser");
    valid.add("pseudocolumns");
    valid.add("readonly");
    valid.add("rtk");
    valid.add("sslservercert");
    valid.add("tables");
    valid.add("timeout");
    valid.add("useconnectionpooling");
    valid.add("userdefinedviews");
    valid.add("verbosity");
    valid.add("version");
    valid.add("views");
    // The same list is kept in a local variable because it is read again later, to copy these
    // names out of the caller's Properties.
    ArrayList<String> allowedProperties = getAllowedPropertyNames();
    for (String s : allowedProperties) {
    	valid.add(s);
    }
	// uri holds the URL text after the prefix. It stays empty when the URL is exactly a prefix
	// with nothing after it, because the length tests below then fail and no product prefix
	// matches.
	String uri = "";
    PropertyDefinitions definition = null;
    boolean configOnly = false;
    // The config form is tested first because it also starts with the longer prefix. Matching it
    // sets configOnly, which later adds driverconfigonly=true to the parameters. Unlike the next
    // two branches, it has no length test, so an empty tail still counts.
    if(url.toLowerCase().startsWith("jdbc:cdata:instagram:config:")) {
      configOnly = true;
      uri = url.substring("jdbc:cdata:instagram:config:".length());
    }
    else if(url.toLowerCase().startsWith("jdbc:cdata:instagram:") && url.length() > "jdbc:cdata:instagram:".length()) {
      uri = url.substring("jdbc:cdata:instagram:".length());
    }
    else if(url.toLowerCase().startsWith("jdbc:instagram:") && url.length() > "jdbc:instagram:".length()) {
      uri = url.substring("jdbc:instagram:".length());
    }
    else {
      // Only the product-prefixed forms set a property definition, fetched by product name from
      // ProductRegistry. Since definition is then non-null, the caller's Properties are also
      // copied straight into params in the merge below.
      String lowerURL = url.toLowerCase();
      for (int i=1;i < productPrefixes.length;i++) {
        String productPrefix = productPrefixes[i]+":" + "jdbc:instagram:";
        String productPrefixCData = productPrefixes[i]+":" + "jdbc:cdata:instagram:";
        // Both spellings are checked for each product before moving to the next one. The break
        // keeps the first product in array order that matches.
        if(lowerURL.startsWith(productPrefix)) {
          uri = url.substring(productPrefix.length());
          definition = ProductRegistry.getPropertyDefinitions(productPrefixes[i]);
          break;
        }
        if(lowerURL.startsWith(productPrefixCData)) {
          uri = url.substring(productPrefixCData.length());
          definition = ProductRegistry.getPropertyDefinitions(productPrefixes[i]);
          break;
        }
      }
    }

	// productFound starts true and is cleared only when the generic jdbc definition has to be
	// used. validation controls whether property names are checked against the valid set.
	boolean productFound = true;
	boolean validation = true;
	// The test is case-sensitive and looks only at the start of the tail. The 13 characters
	// removed are exactly the length of the novalidation: marker, so the rest is parsed as usual
	// but no names are checked.
	if (uri.startsWith("novalidation:")) {
		uri = uri.substring(13);
		validation = false;
	}    
	
	// properties holds the normalized caller Properties and is later handed to open. settings
	// collects raw values from both sources. params holds the values that createContext turns into
	// connection settings.
	Properties properties = new Properties();
    Hashtable settings = new Hashtable();
	Hashtable params = new Hashtable();
	// When SettingsManager finds existing settings for this uri, the whole block is skipped. The
	// caller's Properties are then not read at all, properties stays empty, and params holds only
	// the URL pairs added below.
	if (SettingsManager.getInstance().find(uri) == null) {
	    for (Iterator it = info.keySet().iterator(); it.hasNext();) {
	      String key = (String)it.next();
		  // Keys lose their spaces and are lower-cased. All keys except _persist_ ones also lose
		  // their underscores. For example, Business Account_Id becomes businessaccount_id and
		  // then businessaccountid, which is in the valid set.
		  String newKey = key.replace(" ", "").toLowerCase();
		  // Keys starting with _persist_ keep their underscores and are never validated, so they
		  // pass through whatever names they carry.
		  if (!newKey.startsWith("_persist_")) {
			newKey = newKey.replace("_", "");
            // This validation runs outside the later try block, so anything it throws reaches the
            // caller without going through ConnectionErrors.toSQLException.
            if (validation) {
		        validatePropertyName(valid, newKey.toLowerCase());
	        }
          }
		  // Values are stored under the normalized key. Two caller keys that normalize to the same
		  // name, such as Time Out and timeout, leave only the one read last in iteration order.
		  properties.put(newKey,info.get(key));
		  settings.put(newKey,info.get(key));
		  // definition is non-null here only when a product prefix matched. In that case every
		  // caller value is copied into params, not just the names known to a definition.
		  if (definition != null) {
            putObjectValue(params, newKey, properties.get(newKey));
		  }
	    }

      // Without a product match, the generic jdbc definition is used and productFound is cleared.
      // The loop below then reads only the rows that definition marks as generic.
      if(definition == null) {
        definition = ProductRegistry.getPropertyDefinitions("jdbc");
		productFound = false;
      }
      if(definition == null) {
        throw new SQLException("No property definitions found for product: jdbc");
      }
      // Walks the definition rows with next(). Column 0 is the property name and column 3 the
      // value used as fallback.
      while(definition.next()) {
        // without a product-specific definition only the generic entries are read
        boolean read = productFound | definition.isGeneric();
        if(!read) {
          continue;
        }
        // The caller's value under the lower-cased name wins over the column 3 fallback. For
        // example, if a row named Timeout has 60 in column 3, an absent timeout gives params
        // timeout=60, while a caller value of 30 gives 30.
        putPropertyValue(params, definition.getValue(0), properties, definition.getValue(0).toLowerCase(), definition.getValue(3));
      }
	  // No fallback is passed, so these names reach params only when the caller's Properties
	  // actually hold them.
	  for (String s : allowedProperties) {
	    putPropertyValue(params, s, properties, s.toLowerCase(), null);
	  }
	}
    // Everything from here on, including URL name validation, settings creation and the pool, runs
    // inside this try. Any exception leaves through ConnectionErrors.toSQLException.
    try {
      // The uri goes through ConnectionErrors.resolve before ConnectionStringParser splits it into
      // name/value pairs.
      uri = ConnectionErrors.resolve(uri);
      Hashtable propstab = ConnectionStringParser.parse(uri);
      Enumeration en = propstab.keys();
      while (en.hasMoreElements()) {
      	String key = (String) en.nextElement();
      	// Parsed values are trimmed, and their keys are normalized the same way as the caller's
      	// Properties keys above. A URL key and a Properties key for the same property therefore
      	// land on one entry.
      	String value = ((String) propstab.get(key)).trim();
         String newKey = key.replace(" ", "").toLowerCase();
	    if (!newKey.startsWith("_persist_")) {
	         newKey = newKey.replace("_", "");
          if (validation) {
	           validatePropertyName(valid, newKey.toLowerCase());
	        }
        }
         
      	// URL pairs are written after the Properties pass, so for the same normalized name the URL
      	// value wins. For example, Properties timeout=30 and a URL Timeout of 90 leave params
      	// timeout=90.
      	params.put(newKey, value);
		settings.put(newKey, value);
      }

      // The static runtimeKey is used only when rtk is absent or an empty string after both
      // merges. A key given in the URL or the Properties is never replaced.
      if(runtimeKey != null && (params.get("rtk") == null || params.get("rtk").toString().isEmpty())) {
    	  params.put("rtk", runtimeKey);
      }
	  // Set after both merges, so a driverconfigonly value given by the caller cannot turn the
	  // config-only mode off.
	  if(configOnly) {
	    params.put("DriverConfigOnly".toLowerCase(), "true");
	  }
	  // The result is used as a ConnectionSettings everywhere below. The same object goes to the
	  // pool check, to the pool's own limits and to every connection opened from it.
	  Object contextId = SettingsManager.getInstance().createContext("JDBC Driver", uri, params, settings);
      // ConfigUtils.toBoolean falls back to false, so pooling is off unless UseConnectionPooling
      // is set.
      if (ConfigUtils.toBoolean(((ConnectionSettings) contextId).get("useconnectionpooling"), false)) {
        // The pool key joins the full URL and the caller's Properties copied into a TreeMap. The
        // TreeMap sorts the keys, so equal Properties give the same text whatever their insertion
        // order. The open lambda runs only when the pool needs a new physical connection, and the
        // pool's limits come from the settings of the call that created it.
        return Pool.of(url + "\n" + new java.util.TreeMap<Object, Object>(info), (ConnectionSettings) contextId)
          .take(() -> open(contextId, properties, url));
      }
      // Without pooling, each connect opens a new InstagramConnection that no pool tracks.
      return open(contextId, properties, url);
    } catch (Exception e) {
      throw ConnectionErrors.toSQLException(e);
    }
  }

  /**
   * Builds a connection from the settings and records this driver, the normalized Properties and
   * the original URL on it. Both the pooled and the direct path in connect use this method, so
   * every new connection gets the same setup.
   */
  private InstagramConnection open(Object contextId, Properties properties, String url) throws SQLException {
      InstagramConnection connection = new InstagramConnection((ConnectionSettings) contextId);
      // wrap hands back the connection itself, so the driver info and URL set on it reach the caller.
      ConnectionBase connectionBase = (ConnectionBase) ConnectionErrors.wrap(connection);
      // this is passed as the driver, with the normalized properties map from connect. When
      // SettingsManager had existing settings, that map is empty.
      connectionBase.setDriverInfo((this), properties);
      connectionBase.setUrl(url);
      // Returns the connection object itself, not the value wrap returned, so callers get the
      // InstagramConnection type.
      return connection;
  }

  /**
   * The connections of one URL and Properties that the driver keeps with UseConnectionPooling: close gives one back,
   * connect takes an idle one, or opens one while fewer than PoolMaxSize are open, or waits up to PoolWaitTime for
   * one to come back and then fails. An idle one closes after PoolIdleTimeout while more than PoolMinSize are open,
   * and one older than ConnectionLifeTime seconds (0 for no limit) is closed instead of handed out again.
   */
  public static final class Pool {
    /**
     * Maps each pool key built in connect to its pool. Access goes only through the static
     * synchronized method of, so the class lock guards this plain HashMap.
     */
    private static final java.util.Map<String, Pool> POOLS = new java.util.HashMap<String, Pool>();
    /**
     * The second constructor argument makes the timer thread a daemon, so pending idle checks
     * never keep the JVM alive. One timer thread serves every pool.
     */
    private static final java.util.Timer TIMER = new java.util.Timer("Instagram connection pool", true);
    /**
     * Idle connections, with the most recently released at the front. take removes from the front,
     * so the connection used last is reused first, and closeIdle scans from the back, where the
     * longest-idle ones are.
     */
    private final java.util.ArrayDeque<InstagramConnection> idle = new java.util.ArrayDeque<InstagramConnection>();
    /**
     * Read once in the constructor. maxSize and minSize are counts, and the three times are
     * converted from seconds to milliseconds.
     */
    private final long maxSize, minSize, idleMillis, waitMillis, lifeMillis;
    /**
     * Counts connections this pool has opened and not yet retired, whether handed out or idle.
     * Every method that reads or changes it runs under the pool's monitor, since expired and
     * retire are called only from synchronized methods.
     */
    private int size;

    /**
     * The fallbacks are 100 connections at most, 1 kept, 60 seconds idle, 60 seconds wait and no
     * lifetime limit. They match the defaults getPropertyInfo shows. For example,
     * PoolIdleTimeout=30 gives idleMillis of 30000.
     */
    private Pool(ConnectionSettings settings) {
      maxSize = ConfigUtils.toLong(settings.get("poolmaxsize"), 100);
      minSize = ConfigUtils.toLong(settings.get("poolminsize"), 1);
      idleMillis = ConfigUtils.toLong(settings.get("poolidletimeout"), 60) * 1000;
      waitMillis = ConfigUtils.toLong(settings.get("poolwaittime"), 60) * 1000;
      lifeMillis = ConfigUtils.toLong(settings.get("connectionlifetime"), 0) * 1000;
    }

    /**
     * computeIfAbsent creates the pool only on first use of a key. Settings passed later with the
     * same key are ignored.
     */
    static synchronized Pool of(String key, ConnectionSettings settings) {
      return POOLS.computeIfAbsent(key, k -> new Pool(settings));
    }

    /**
     * Loops until it can return a connection or the wait runs out. Each pass takes the newest idle
     * connection: an expired one is closed and the loop goes on, and a live one is reopened. With
     * none idle, it opens a new one while size is below maxSize, and otherwise waits. If open
     * throws, size is not raised and the exception leaves take.
     */
    synchronized InstagramConnection take(java.util.concurrent.Callable<InstagramConnection> open) throws Exception {
      // The deadline is fixed once, so repeated waits share one PoolWaitTime budget rather than
      // each getting a full one.
      long deadline = System.currentTimeMillis() + waitMillis;
      while (true) {
        InstagramConnection connection = idle.pollFirst();
        // A connection past ConnectionLifeTime is closed here rather than handed out. retire
        // lowers size, so the next pass may open a new one in its place.
        if (connection != null && expired(connection)) {
          retire(connection);
        } else if (connection != null) {
          // A live idle connection is reopened before it is returned, because release received it
          // after the caller closed it.
          connection.reopen();
          return connection;
        } else if (size < maxSize) {
          // This runs while the pool's monitor is held, so other takers and release calls on the
          // same pool block until the open finishes.
          connection = open.call();
          // Setting pool links the connection to this pool, and size counts it from now until
          // retire.
          connection.pool = this;
          size++;
          return connection;
        } else if (deadline <= System.currentTimeMillis()) {
          throw new SQLException("No pooled connection was free within PoolWaitTime: all " + maxSize + " (PoolMaxSize) are in use.");
        } else {
          // wait releases the monitor so release can run. Its notifyAll, a timeout or a spurious
          // wakeup all send the loop back to re-check the idle list, the size and the deadline.
          wait(deadline - System.currentTimeMillis());
        }
      }
    }

    /** Takes a closed connection back. */
    public synchronized void release(InstagramConnection connection) {
      // An expired connection is closed instead of kept. Either way notifyAll runs below, since a
      // freed slot also lets a waiting take open a new connection.
      if (expired(connection)) {
        retire(connection);
      } else {
        // The timestamp is what closeIdle compares against PoolIdleTimeout. Each release resets
        // it, so a connection reused and returned is treated as freshly idle.
        connection.idleSince = System.currentTimeMillis();
        // Putting the connection at the front makes take reuse the most recently returned one.
        // Older ones drift to the back, where closeIdle trims first.
        idle.addFirst(connection);
        // Each release schedules its own one-shot check for one idle period later. For example,
        // with idleMillis of 60000, a connection released at time t is checked at t plus 60 s. If
        // it was taken and returned at t plus 30 s, it survives that check because its newer
        // timestamp is checked by a later task.
        TIMER.schedule(new java.util.TimerTask() {
          @Override
          public void run() {
            closeIdle();
          }
        }, Math.max(idleMillis, 1));
      }
      // Wakes every waiting take on this pool so each can re-check the idle list and the size.
      notifyAll();
    }

    /**
     * Runs on the timer thread and takes the pool's monitor, so it never overlaps take or release
     * on the same pool.
     */
    private synchronized void closeIdle() {
      // Scans from the oldest idle connection and stops once size falls to minSize. For example,
      // with minSize 1 and three idle connections all past the timeout, it closes two and keeps
      // the newest.
      for (java.util.Iterator<InstagramConnection> it = idle.descendingIterator(); it.hasNext() && size > minSize;) {
        InstagramConnection connection = it.next();
        // A connection is closed when it has been idle for at least idleMillis or has passed its
        // lifetime. Removing it through the iterator keeps the scan valid.
        if (System.currentTimeMillis() - connection.idleSince >= idleMillis || expired(connection)) {
          it.remove();
          retire(connection);
        }
      }
    }

    /**
     * A lifeMillis of 0 turns the age check off. For example, with ConnectionLifeTime=300, a
     * connection created 301 seconds ago counts as expired.
     */
    private boolean expired(InstagramConnection connection) {
      return lifeMillis > 0 && System.currentTimeMillis() - connection.created >= lifeMillis;
    }

    /**
     * size is lowered before closeNow, so the slot is already free even if closeNow throws.
     */
    private void retire(InstagramConnection connection) {
      size--;
      connection.closeNow();
    }
  }

  /**
   * Reported as major version 26, minor version 0.
   */
  @Override
  public int getMajorVersion() { return 26; }

  @Override
  public int getMinorVersion() { return 0; }

  /**
   * Turns every row of a product's property definitions into a DriverPropertyInfo, in row order.
   * Column 0 gives the name, column 3 the value, column 4 the choices, column 5 the description
   * and column 6 the required flag.
   */
  private DriverPropertyInfo[] getPropertyInfoFromDefinitions(PropertyDefinitions definition) {
  List<DriverPropertyInfo> infoList  = new ArrayList<DriverPropertyInfo>();
      while(definition.next()) {
        String stringValues = definition.getValue(4);
        String[] values = null;
        // Choices are set only when column 4 contains a comma. For example, A,B gives two choices,
        // while a single value or an empty column leaves choices null.
        if(stringValues.indexOf(",") > -1) values = stringValues.split(",");
        // required is true only when column 6 reads true, ignoring case. Any other text, including
        // an empty column, gives false.
        infoList.add(createPropertyInfo(definition.getValue(0),definition.getValue(3),definition.getValue(6).equalsIgnoreCase("true"), definition.getValue(5), values));
      }
    return infoList.toArray(new DriverPropertyInfo[infoList .size()]);
  }

  /**
   * Describes the connection properties for a URL without connecting. A product-prefixed URL
   * returns that product's definitions as they are. Any other URL gets the fixed list below, where
   * each value comes from the URL, the caller's Properties or a built-in default, in that order of
   * preference.
   */
  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
    // A null Properties is replaced with an empty one, so every getProperty call below falls back
    // to its default.
    if(properties == null) properties = new Properties();
    String uri = "";
    // Unlike connect, there is no config-only branch here. A config-prefixed URL is stripped of
    // the longer prefix only, so config: stays at the front of the text that is parsed.
    if(url.toLowerCase().startsWith("jdbc:cdata:instagram:") && url.length() > "jdbc:cdata:instagram:".length()) {
      uri = url.substring("jdbc:cdata:instagram:".length());
    }
    else if(url.toLowerCase().startsWith("jdbc:instagram:") && url.length() > "jdbc:instagram:".length()) {
      uri = url.substring("jdbc:instagram:".length());
    }
    else {
      // A product-prefixed URL ends the method early, so any name/value pairs in it are not
      // reflected in the result.
      String lowerURL = url.toLowerCase();
      for (int i=1;i < productPrefixes.length;i++) {
        String productPrefix = productPrefixes[i]+":" + "jdbc:instagram:";
        String productPrefixCData = productPrefixes[i]+":" + "jdbc:cdata:instagram:";
        if(lowerURL.startsWith(productPrefix) || lowerURL.startsWith(productPrefixCData)) {
          return getPropertyInfoFromDefinitions(ProductRegistry.getPropertyDefinitions(productPrefixes[i]));
        }
      }
    }
	// Stays empty unless the parse below runs. In that case every block falls back to the caller's
	// Properties or its default.
	Hashtable props = new Hashtable();
// This test is case-sensitive, unlike the lower-cased prefix match above. A URL with an upper-case
// prefix therefore gets its uri set but not parsed, and shows only Properties values and defaults.
if (url != null && (url.startsWith("jdbc:instagram:") || url.startsWith("jdbc:cdata:instagram:"))) {
    try {
      String connstr = ConnectionErrors.resolve(uri);
    	props = ConnectionStringParser.parse(connstr);
    } catch (Exception e) {
      throw ConnectionErrors.toSQLException(e);
    }
}
	
	// Parsed URL pairs, keyed by name with spaces removed and in lower case, as the lookups below.
	Hashtable used = new Hashtable();
	Enumeration en = props.keys();
	while (en.hasMoreElements()) {
    	String name = (String)en.nextElement();
    	// Keys here lose spaces and are lower-cased but keep their underscores, unlike in connect.
    	// A URL name such as Business_Account_Id is therefore not matched by the businessaccountid
    	// block.
    	String value = ((String)props.get(name)).trim();
		used.put(name.replace(" ", "").toLowerCase(), new ConnectionProperty(name, value, false, null, null));
	}
	
    // Each block below follows one pattern. It reads the default from the caller's Properties
    // under the lower-case key, falling back to the built-in default held in defaultValue.
    // It then switches the key to its display spelling. If the URL supplied the property, that
    // entry is reused with its value, and its name, description, required flag and choices are
    // overwritten. Otherwise a new entry is added. The output order follows the order of the
    // blocks.
    List<ConnectionProperty> vec = new ArrayList();
    // Reused by every block. It points at the entry taken from used when the URL supplied the
    // property.
    ConnectionProperty connProp = null;
  	String defaultValue = "";

    // These two locals are reused by every block. The key first holds the lower-case name for the
    // Properties lookup and then the display spelling, and the value holds the caller's value or
    // the default for a newly built entry.
    String customheadersKey = "";
    String customheadersValue = "";

	// BusinessAccountId is the first entry in the output. It is empty by default and not required.
	customheadersKey = "businessaccountid";

    defaultValue = "";

    // Properties keys are case-sensitive, so only a lower-case key in the caller's Properties is
    // seen. getProperty also ignores a value that is not a String and returns the default instead.
    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "BusinessAccountId";
  	String businessAccountIdDesc = "A unique identifier, or Id, is assigned to connect with an Instagram business account. This ID serves as a key to access and manage your account.";
  	// Splitting an empty string gives one empty element, so the length-one test below turns it
  	// into null choices. Only lists containing a comma produce real choices.
  	String[] businessAccountIdValues = "".split(",");
  	boolean businessAccountIdRequired = false;

	// When the URL supplied the property, its value is kept and the caller's Properties value and
	// the default are ignored. For example, a URL with BusinessAccountId of 123 shows 123 even if
	// the Properties hold another id.
	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = businessAccountIdDesc;
      connProp.name = customheadersKey;
      connProp.required = businessAccountIdRequired;
      connProp.choices = businessAccountIdValues.length == 1 ? null : businessAccountIdValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, businessAccountIdRequired, businessAccountIdDesc, businessAccountIdValues.length == 1 ? null : businessAccountIdValues));
	}

	// Version shows 25.0 when neither the URL nor the caller's Properties give a value. This
	// default only appears in the list; nothing here applies it to a connection.
	customheadersKey = "version";

    defaultValue = "25.0";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Version";
  	String versionDesc = "Specifies the version of the Instagram Graph API.";
  	String[] versionValues = "".split(",");
  	boolean versionRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = versionDesc;
      connProp.name = customheadersKey;
      connProp.required = versionRequired;
      // Choices are replaced even on an entry taken from the URL, which was built with null
      // choices.
      connProp.choices = versionValues.length == 1 ? null : versionValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, versionRequired, versionDesc, versionValues.length == 1 ? null : versionValues));
	}

	// AuthenticateAsPage is a boolean but its default is the text False. Values are never
	// converted here, so whatever text was supplied is shown.
	customheadersKey = "authenticateaspage";

    defaultValue = "False";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "AuthenticateAsPage";
  	String authenticateAsPageDesc = "Specifies the authentication for page access tokens when making requests to Instagram. Respond with true or false.";
  	String[] authenticateAsPageValues = "".split(",");
  	boolean authenticateAsPageRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = authenticateAsPageDesc;
      connProp.name = customheadersKey;
      connProp.required = authenticateAsPageRequired;
      connProp.choices = authenticateAsPageValues.length == 1 ? null : authenticateAsPageValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, authenticateAsPageRequired, authenticateAsPageDesc, authenticateAsPageValues.length == 1 ? null : authenticateAsPageValues));
	}

	// InitiateOAuth defaults to OFF.
	customheadersKey = "initiateoauth";

    defaultValue = "OFF";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "InitiateOAuth";
  	String initiateOauthDesc = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.";
  	// This split gives three choices: OFF, REFRESH and GETANDREFRESH. A URL value outside them is
  	// still shown as given, because only the choice list is set, not the value.
  	String[] initiateOauthValues = "OFF,REFRESH,GETANDREFRESH".split(",");
  	boolean initiateOauthRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = initiateOauthDesc;
      connProp.name = customheadersKey;
      connProp.required = initiateOauthRequired;
      connProp.choices = initiateOauthValues.length == 1 ? null : initiateOauthValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, initiateOauthRequired, initiateOauthDesc, initiateOauthValues.length == 1 ? null : initiateOauthValues));
	}

	// OAuthClientId is empty by default and not required. A value from the caller's Properties is
	// read only under the lower-case key oauthclientid.
	customheadersKey = "oauthclientid";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "OAuthClientId";
  	String oauthClientIdDesc = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.";
  	String[] oauthClientIdValues = "".split(",");
  	boolean oauthClientIdRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = oauthClientIdDesc;
      connProp.name = customheadersKey;
      connProp.required = oauthClientIdRequired;
      connProp.choices = oauthClientIdValues.length == 1 ? null : oauthClientIdValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, oauthClientIdRequired, oauthClientIdDesc, oauthClientIdValues.length == 1 ? null : oauthClientIdValues));
	}

	// OAuthClientSecret follows the same pattern, empty by default. The caller's value is shown as
	// plain text in the result.
	customheadersKey = "oauthclientsecret";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "OAuthClientSecret";
  	String oauthClientSecretDesc = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
  	String[] oauthClientSecretValues = "".split(",");
  	boolean oauthClientSecretRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = oauthClientSecretDesc;
      connProp.name = customheadersKey;
      connProp.required = oauthClientSecretRequired;
      connProp.choices = oauthClientSecretValues.length == 1 ? null : oauthClientSecretValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, oauthClientSecretRequired, oauthClientSecretDesc, oauthClientSecretValues.length == 1 ? null : oauthClientSecretValues));
	}

	// OAuthAccessToken is the only block in this method whose required flag is true, so it is
	// reported as required whether it came from the URL or not.
	customheadersKey = "oauthaccesstoken";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "OAuthAccessToken";
  	String oauthAccessTokenDesc = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.";
  	String[] oauthAccessTokenValues = "".split(",");
  	boolean oauthAccessTokenRequired = true;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = oauthAccessTokenDesc;
      connProp.name = customheadersKey;
      connProp.required = oauthAccessTokenRequired;
      connProp.choices = oauthAccessTokenValues.length == 1 ? null : oauthAccessTokenValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, oauthAccessTokenRequired, oauthAccessTokenDesc, oauthAccessTokenValues.length == 1 ? null : oauthAccessTokenValues));
	}

	// The default for OAuthSettingsLocation contains an environment-style placeholder. It is
	// returned as literal text; nothing in this method expands it.
	customheadersKey = "oauthsettingslocation";

    defaultValue = "%APPDATA%\\CData\\Instagram Data Provider\\OAuthSettings.txt";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "OAuthSettingsLocation";
  	String oauthSettingsLocationDesc = "Specifies the location of the settings file where OAuth values are saved.";
  	String[] oauthSettingsLocationValues = "".split(",");
  	boolean oauthSettingsLocationRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = oauthSettingsLocationDesc;
      connProp.name = customheadersKey;
      connProp.required = oauthSettingsLocationRequired;
      connProp.choices = oauthSettingsLocationValues.length == 1 ? null : oauthSettingsLocationValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, oauthSettingsLocationRequired, oauthSettingsLocationDesc, oauthSettingsLocationValues.length == 1 ? null : oauthSettingsLocationValues));
	}

	// CallbackURL uses the display spelling with URL in capitals. Lower-casing it gives
	// callbackurl, the key the used map holds for it.
	customheadersKey = "callbackurl";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "CallbackURL";
  	String callbackUrlDesc = "Identifies the URL users return to after authenticating to Instagram via OAuth (Custom OAuth applications only).";
  	String[] callbackUrlValues = "".split(",");
  	boolean callbackUrlRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = callbackUrlDesc;
      connProp.name = customheadersKey;
      connProp.required = callbackUrlRequired;
      connProp.choices = callbackUrlValues.length == 1 ? null : callbackUrlValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, callbackUrlRequired, callbackUrlDesc, callbackUrlValues.length == 1 ? null : callbackUrlValues));
	}

	// OAuthVerifier is empty by default. Its description mentions OAuthSettingsLocation, but
	// nothing here checks that both are set.
	customheadersKey = "oauthverifier";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "OAuthVerifier";
  	String oauthVerifierDesc = "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.";
  	String[] oauthVerifierValues = "".split(",");
  	boolean oauthVerifierRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = oauthVerifierDesc;
      connProp.name = customheadersKey;
      connProp.required = oauthVerifierRequired;
      connProp.choices = oauthVerifierValues.length == 1 ? null : oauthVerifierValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, oauthVerifierRequired, oauthVerifierDesc, oauthVerifierValues.length == 1 ? null : oauthVerifierValues));
	}

	// OAuthRefreshToken, OAuthExpiresIn and OAuthTokenTimestamp all default to empty text and are
	// not required.
	customheadersKey = "oauthrefreshtoken";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "OAuthRefreshToken";
  	String oauthRefreshTokenDesc = "Specifies the OAuth refresh token used to request a new access token after the original has expired.";
  	String[] oauthRefreshTokenValues = "".split(",");
  	boolean oauthRefreshTokenRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = oauthRefreshTokenDesc;
      connProp.name = customheadersKey;
      connProp.required = oauthRefreshTokenRequired;
      connProp.choices = oauthRefreshTokenValues.length == 1 ? null : oauthRefreshTokenValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, oauthRefreshTokenRequired, oauthRefreshTokenDesc, oauthRefreshTokenValues.length == 1 ? null : oauthRefreshTokenValues));
	}

	customheadersKey = "oauthexpiresin";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "OAuthExpiresIn";
  	String oauthExpiresInDesc = "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.";
  	String[] oauthExpiresInValues = "".split(",");
  	boolean oauthExpiresInRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = oauthExpiresInDesc;
      connProp.name = customheadersKey;
      connProp.required = oauthExpiresInRequired;
      connProp.choices = oauthExpiresInValues.length == 1 ? null : oauthExpiresInValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, oauthExpiresInRequired, oauthExpiresInDesc, oauthExpiresInValues.length == 1 ? null : oauthExpiresInValues));
	}

	customheadersKey = "oauthtokentimestamp";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "OAuthTokenTimestamp";
  	String oauthTokenTimestampDesc = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.";
  	String[] oauthTokenTimestampValues = "".split(",");
  	boolean oauthTokenTimestampRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = oauthTokenTimestampDesc;
      connProp.name = customheadersKey;
      connProp.required = oauthTokenTimestampRequired;
      connProp.choices = oauthTokenTimestampValues.length == 1 ? null : oauthTokenTimestampValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, oauthTokenTimestampRequired, oauthTokenTimestampDesc, oauthTokenTimestampValues.length == 1 ? null : oauthTokenTimestampValues));
	}

	// SSLServerCert is empty by default. Any certificate text the caller supplied is returned
	// unchanged.
	customheadersKey = "sslservercert";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "SSLServerCert";
  	String sSLServerCertDesc = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
  	String[] sSLServerCertValues = "".split(",");
  	boolean sSLServerCertRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = sSLServerCertDesc;
      connProp.name = customheadersKey;
      connProp.required = sSLServerCertRequired;
      connProp.choices = sSLServerCertValues.length == 1 ? null : sSLServerCertValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, sSLServerCertRequired, sSLServerCertDesc, sSLServerCertValues.length == 1 ? null : sSLServerCertValues));
	}

		// FirewallType defaults to NONE and offers four choices: NONE, TUNNEL, SOCKS4 and SOCKS5.
		customheadersKey = "firewalltype";

    defaultValue = "NONE";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "FirewallType";
  	String firewallTypeDesc = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
  	String[] firewallTypeValues = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
  	boolean firewallTypeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = firewallTypeDesc;
      connProp.name = customheadersKey;
      connProp.required = firewallTypeRequired;
      connProp.choices = firewallTypeValues.length == 1 ? null : firewallTypeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, firewallTypeRequired, firewallTypeDesc, firewallTypeValues.length == 1 ? null : firewallTypeValues));
	}

	customheadersKey = "firewallserver";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "FirewallServer";
  	String firewallServerDesc = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
  	String[] firewallServerValues = "".split(",");
  	boolean firewallServerRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = firewallServerDesc;
      connProp.name = customheadersKey;
      connProp.required = firewallServerRequired;
      connProp.choices = firewallServerValues.length == 1 ? null : firewallServerValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, firewallServerRequired, firewallServerDesc, firewallServerValues.length == 1 ? null : firewallServerValues));
	}

	// Numeric defaults such as this port of 0 are held as strings, because DriverPropertyInfo
	// values are text.
	customheadersKey = "firewallport";

    defaultValue = "0";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "FirewallPort";
  	String firewallPortDesc = "Specifies the TCP port to be used for a proxy-based firewall.";
  	String[] firewallPortValues = "".split(",");
  	boolean firewallPortRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = firewallPortDesc;
      connProp.name = customheadersKey;
      connProp.required = firewallPortRequired;
      connProp.choices = firewallPortValues.length == 1 ? null : firewallPortValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, firewallPortRequired, firewallPortDesc, firewallPortValues.length == 1 ? null : firewallPortValues));
	}

	customheadersKey = "firewalluser";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "FirewallUser";
  	String firewallUserDesc = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
  	String[] firewallUserValues = "".split(",");
  	boolean firewallUserRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = firewallUserDesc;
      connProp.name = customheadersKey;
      connProp.required = firewallUserRequired;
      connProp.choices = firewallUserValues.length == 1 ? null : firewallUserValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, firewallUserRequired, firewallUserDesc, firewallUserValues.length == 1 ? null : firewallUserValues));
	}

	customheadersKey = "firewallpassword";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "FirewallPassword";
  	String firewallPasswordDesc = "Specifies the password of the user account authenticating to a proxy-based firewall.";
  	String[] firewallPasswordValues = "".split(",");
  	boolean firewallPasswordRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = firewallPasswordDesc;
      connProp.name = customheadersKey;
      connProp.required = firewallPasswordRequired;
      connProp.choices = firewallPasswordValues.length == 1 ? null : firewallPasswordValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, firewallPasswordRequired, firewallPasswordDesc, firewallPasswordValues.length == 1 ? null : firewallPasswordValues));
	}

	// ProxyAutoDetect defaults to the text False. It starts a run of proxy blocks that share the
	// same pattern.
	customheadersKey = "proxyautodetect";

    defaultValue = "False";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ProxyAutoDetect";
  	String proxyAutoDetectDesc = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
  	String[] proxyAutoDetectValues = "".split(",");
  	boolean proxyAutoDetectRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = proxyAutoDetectDesc;
      connProp.name = customheadersKey;
      connProp.required = proxyAutoDetectRequired;
      connProp.choices = proxyAutoDetectValues.length == 1 ? null : proxyAutoDetectValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, proxyAutoDetectRequired, proxyAutoDetectDesc, proxyAutoDetectValues.length == 1 ? null : proxyAutoDetectValues));
	}

	customheadersKey = "proxyserver";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ProxyServer";
  	String proxyServerDesc = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
  	String[] proxyServerValues = "".split(",");
  	boolean proxyServerRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = proxyServerDesc;
      connProp.name = customheadersKey;
      connProp.required = proxyServerRequired;
      connProp.choices = proxyServerValues.length == 1 ? null : proxyServerValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, proxyServerRequired, proxyServerDesc, proxyServerValues.length == 1 ? null : proxyServerValues));
	}

	// ProxyPort defaults to 80, unlike FirewallPort, which defaults to 0.
	customheadersKey = "proxyport";

    defaultValue = "80";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ProxyPort";
  	String proxyPortDesc = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
  	String[] proxyPortValues = "".split(",");
  	boolean proxyPortRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = proxyPortDesc;
      connProp.name = customheadersKey;
      connProp.required = proxyPortRequired;
      connProp.choices = proxyPortValues.length == 1 ? null : proxyPortValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, proxyPortRequired, proxyPortDesc, proxyPortValues.length == 1 ? null : proxyPortValues));
	}

	// ProxyAuthScheme defaults to BASIC and offers five choices: BASIC, DIGEST, NONE, NEGOTIATE
	// and NTLM.
	customheadersKey = "proxyauthscheme";

    defaultValue = "BASIC";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ProxyAuthScheme";
  	String proxyAuthSchemeDesc = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
  	String[] proxyAuthSchemeValues = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
  	boolean proxyAuthSchemeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = proxyAuthSchemeDesc;
      connProp.name = customheadersKey;
      connProp.required = proxyAuthSchemeRequired;
      connProp.choices = proxyAuthSchemeValues.length == 1 ? null : proxyAuthSchemeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, proxyAuthSchemeRequired, proxyAuthSchemeDesc, proxyAuthSchemeValues.length == 1 ? null : proxyAuthSchemeValues));
	}

	customheadersKey = "proxyuser";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ProxyUser";
  	String proxyUserDesc = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
  	String[] proxyUserValues = "".split(",");
  	boolean proxyUserRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = proxyUserDesc;
      connProp.name = customheadersKey;
      connProp.required = proxyUserRequired;
      connProp.choices = proxyUserValues.length == 1 ? null : proxyUserValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, proxyUserRequired, proxyUserDesc, proxyUserValues.length == 1 ? null : proxyUserValues));
	}

	customheadersKey = "proxypassword";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ProxyPassword";
  	String proxyPasswordDesc = "Specifies the password of the user specified in the ProxyUser connection property.";
  	String[] proxyPasswordValues = "".split(",");
  	boolean proxyPasswordRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = proxyPasswordDesc;
      connProp.name = customheadersKey;
      connProp.required = proxyPasswordRequired;
      connProp.choices = proxyPasswordValues.length == 1 ? null : proxyPasswordValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, proxyPasswordRequired, proxyPasswordDesc, proxyPasswordValues.length == 1 ? null : proxyPasswordValues));
	}

	// ProxySSLType defaults to AUTO and offers four choices: AUTO, ALWAYS, NEVER and TUNNEL.
	customheadersKey = "proxyssltype";

    defaultValue = "AUTO";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ProxySSLType";
  	String proxySslTypeDesc = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
  	String[] proxySslTypeValues = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
  	boolean proxySslTypeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = proxySslTypeDesc;
      connProp.name = customheadersKey;
      connProp.required = proxySslTypeRequired;
      connProp.choices = proxySslTypeValues.length == 1 ? null : proxySslTypeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, proxySslTypeRequired, proxySslTypeDesc, proxySslTypeValues.length == 1 ? null : proxySslTypeValues));
	}

	customheadersKey = "proxyexceptions";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ProxyExceptions";
  	String proxyExceptionsDesc = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
  	String[] proxyExceptionsValues = "".split(",");
  	boolean proxyExceptionsRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = proxyExceptionsDesc;
      connProp.name = customheadersKey;
      connProp.required = proxyExceptionsRequired;
      connProp.choices = proxyExceptionsValues.length == 1 ? null : proxyExceptionsValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, proxyExceptionsRequired, proxyExceptionsDesc, proxyExceptionsValues.length == 1 ? null : proxyExceptionsValues));
	}

	// The display spelling Logfile lower-cases to logfile, so the URL lookup still matches even
	// though the spelling differs from the other Log names.
	customheadersKey = "logfile";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Logfile";
  	String logFileDesc = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
  	String[] logFileValues = "".split(",");
  	boolean logFileRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = logFileDesc;
      connProp.name = customheadersKey;
      connProp.required = logFileRequired;
      connProp.choices = logFileValues.length == 1 ? null : logFileValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, logFileRequired, logFileDesc, logFileValues.length == 1 ? null : logFileValues));
	}

	// Verbosity defaults to 1. Its description gives a range of 1 to 5, but nothing in this method
	// checks the value against that range.
	customheadersKey = "verbosity";

    defaultValue = "1";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Verbosity";
  	String verbosityDesc = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
  	String[] verbosityValues = "".split(",");
  	boolean verbosityRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = verbosityDesc;
      connProp.name = customheadersKey;
      connProp.required = verbosityRequired;
      connProp.choices = verbosityValues.length == 1 ? null : verbosityValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, verbosityRequired, verbosityDesc, verbosityValues.length == 1 ? null : verbosityValues));
	}

	customheadersKey = "logmodules";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "LogModules";
  	String logModulesDesc = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
  	String[] logModulesValues = "".split(",");
  	boolean logModulesRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = logModulesDesc;
      connProp.name = customheadersKey;
      connProp.required = logModulesRequired;
      connProp.choices = logModulesValues.length == 1 ? null : logModulesValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, logModulesRequired, logModulesDesc, logModulesValues.length == 1 ? null : logModulesValues));
	}

	// The default 100MB is text with a unit attached. It is not parsed into a byte count here.
	customheadersKey = "maxlogfilesize";

    defaultValue = "100MB";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "MaxLogFileSize";
  	String maxLogFileSizeDesc = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
  	String[] maxLogFileSizeValues = "".split(",");
  	boolean maxLogFileSizeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = maxLogFileSizeDesc;
      connProp.name = customheadersKey;
      connProp.required = maxLogFileSizeRequired;
      connProp.choices = maxLogFileSizeValues.length == 1 ? null : maxLogFileSizeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, maxLogFileSizeRequired, maxLogFileSizeDesc, maxLogFileSizeValues.length == 1 ? null : maxLogFileSizeValues));
	}

	// MaxLogFileCount and MaxRows both default to -1. The meaning of that value is not decided in
	// this method.
	customheadersKey = "maxlogfilecount";

    defaultValue = "-1";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "MaxLogFileCount";
  	String maxLogFileCountDesc = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
  	String[] maxLogFileCountValues = "".split(",");
  	boolean maxLogFileCountRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = maxLogFileCountDesc;
      connProp.name = customheadersKey;
      connProp.required = maxLogFileCountRequired;
      connProp.choices = maxLogFileCountValues.length == 1 ? null : maxLogFileCountValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, maxLogFileCountRequired, maxLogFileCountDesc, maxLogFileCountValues.length == 1 ? null : maxLogFileCountValues));
	}

	// Location, CacheLocation and OAuthSettingsLocation share the same kind of placeholder
	// default, returned unexpanded.
	customheadersKey = "location";

    defaultValue = "%APPDATA%\\CData\\Instagram Data Provider\\Schema";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Location";
  	String locationDesc = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
  	String[] locationValues = "".split(",");
  	boolean locationRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = locationDesc;
      connProp.name = customheadersKey;
      connProp.required = locationRequired;
      connProp.choices = locationValues.length == 1 ? null : locationValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, locationRequired, locationDesc, locationValues.length == 1 ? null : locationValues));
	}

	// BrowsableSchemas, Tables and Views are empty by default. Each takes a list of names whose
	// format its description gives.
	customheadersKey = "browsableschemas";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "BrowsableSchemas";
  	String browsableSchemasDesc = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
  	String[] browsableSchemasValues = "".split(",");
  	boolean browsableSchemasRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = browsableSchemasDesc;
      connProp.name = customheadersKey;
      connProp.required = browsableSchemasRequired;
      connProp.choices = browsableSchemasValues.length == 1 ? null : browsableSchemasValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, browsableSchemasRequired, browsableSchemasDesc, browsableSchemasValues.length == 1 ? null : browsableSchemasValues));
	}

	customheadersKey = "tables";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Tables";
  	String tablesDesc = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
  	String[] tablesValues = "".split(",");
  	boolean tablesRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = tablesDesc;
      connProp.name = customheadersKey;
      connProp.required = tablesRequired;
      connProp.choices = tablesValues.length == 1 ? null : tablesValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, tablesRequired, tablesDesc, tablesValues.length == 1 ? null : tablesValues));
	}

	customheadersKey = "views";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Views";
  	String viewsDesc = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
  	String[] viewsValues = "".split(",");
  	boolean viewsRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = viewsDesc;
      connProp.name = customheadersKey;
      connProp.required = viewsRequired;
      connProp.choices = viewsValues.length == 1 ? null : viewsValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, viewsRequired, viewsDesc, viewsValues.length == 1 ? null : viewsValues));
	}

	// AutoCache defaults to False. It starts the cache-related blocks, through CacheMetadata.
	customheadersKey = "autocache";

    defaultValue = "False";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "AutoCache";
  	String autoCacheDesc = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
  	String[] autoCacheValues = "".split(",");
  	boolean autoCacheRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = autoCacheDesc;
      connProp.name = customheadersKey;
      connProp.required = autoCacheRequired;
      connProp.choices = autoCacheValues.length == 1 ? null : autoCacheValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, autoCacheRequired, autoCacheDesc, autoCacheValues.length == 1 ? null : autoCacheValues));
	}

	customheadersKey = "cachedriver";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "CacheDriver";
  	String cacheDriverDesc = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
  	String[] cacheDriverValues = "".split(",");
  	boolean cacheDriverRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = cacheDriverDesc;
      connProp.name = customheadersKey;
      connProp.required = cacheDriverRequired;
      connProp.choices = cacheDriverValues.length == 1 ? null : cacheDriverValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, cacheDriverRequired, cacheDriverDesc, cacheDriverValues.length == 1 ? null : cacheDriverValues));
	}

	customheadersKey = "cacheconnection";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "CacheConnection";
  	String cacheConnectionDesc = "Specifies the connection string for the specified cache database.";
  	String[] cacheConnectionValues = "".split(",");
  	boolean cacheConnectionRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = cacheConnectionDesc;
      connProp.name = customheadersKey;
      connProp.required = cacheConnectionRequired;
      connProp.choices = cacheConnectionValues.length == 1 ? null : cacheConnectionValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, cacheConnectionRequired, cacheConnectionDesc, cacheConnectionValues.length == 1 ? null : cacheConnectionValues));
	}

	customheadersKey = "cachelocation";

    defaultValue = "%APPDATA%\\CData\\Instagram Data Provider";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "CacheLocation";
  	String cacheLocationDesc = "Specifies the path to the cache when caching to a file.";
  	String[] cacheLocationValues = "".split(",");
  	boolean cacheLocationRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = cacheLocationDesc;
      connProp.name = customheadersKey;
      connProp.required = cacheLocationRequired;
      connProp.choices = cacheLocationValues.length == 1 ? null : cacheLocationValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, cacheLocationRequired, cacheLocationDesc, cacheLocationValues.length == 1 ? null : cacheLocationValues));
	}

	// CacheTolerance defaults to 600, a number of seconds according to its description.
	customheadersKey = "cachetolerance";

    defaultValue = "600";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "CacheTolerance";
  	String cacheToleranceDesc = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
  	String[] cacheToleranceValues = "".split(",");
  	boolean cacheToleranceRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = cacheToleranceDesc;
      connProp.name = customheadersKey;
      connProp.required = cacheToleranceRequired;
      connProp.choices = cacheToleranceValues.length == 1 ? null : cacheToleranceValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, cacheToleranceRequired, cacheToleranceDesc, cacheToleranceValues.length == 1 ? null : cacheToleranceValues));
	}

	customheadersKey = "offline";

    defaultValue = "False";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Offline";
  	String offlineDesc = "Gets the data from the specified cache database instead of live Instagram data.";
  	String[] offlineValues = "".split(",");
  	boolean offlineRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = offlineDesc;
      connProp.name = customheadersKey;
      connProp.required = offlineRequired;
      connProp.choices = offlineValues.length == 1 ? null : offlineValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, offlineRequired, offlineDesc, offlineValues.length == 1 ? null : offlineValues));
	}

	customheadersKey = "cachemetadata";

    defaultValue = "False";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "CacheMetadata";
  	String cacheMetadataDesc = "Determines whether the provider caches table metadata to a file-based cache database.";
  	String[] cacheMetadataValues = "".split(",");
  	boolean cacheMetadataRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = cacheMetadataDesc;
      connProp.name = customheadersKey;
      connProp.required = cacheMetadataRequired;
      connProp.choices = cacheMetadataValues.length == 1 ? null : cacheMetadataValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, cacheMetadataRequired, cacheMetadataDesc, cacheMetadataValues.length == 1 ? null : cacheMetadataValues));
	}

	// BatchSize defaults to 0.
	customheadersKey = "batchsize";

    defaultValue = "0";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "BatchSize";
  	String batchSizeDesc = "Specifies the maximum number of rows included in each batch submitted during batch operations.";
  	String[] batchSizeValues = "".split(",");
  	boolean batchSizeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = batchSizeDesc;
      connProp.name = customheadersKey;
      connProp.required = batchSizeRequired;
      connProp.choices = batchSizeValues.length == 1 ? null : batchSizeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, batchSizeRequired, batchSizeDesc, batchSizeValues.length == 1 ? null : batchSizeValues));
	}

	// The default of 0 matches the Pool constructor, where a lifetime of 0 turns the age check
	// off.
	customheadersKey = "connectionlifetime";

    defaultValue = "0";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ConnectionLifeTime";
  	String connectionLifeTimeDesc = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
  	String[] connectionLifeTimeValues = "".split(",");
  	boolean connectionLifeTimeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = connectionLifeTimeDesc;
      connProp.name = customheadersKey;
      connProp.required = connectionLifeTimeRequired;
      connProp.choices = connectionLifeTimeValues.length == 1 ? null : connectionLifeTimeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, connectionLifeTimeRequired, connectionLifeTimeDesc, connectionLifeTimeValues.length == 1 ? null : connectionLifeTimeValues));
	}

	customheadersKey = "connectonopen";

    defaultValue = "False";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "ConnectOnOpen";
  	String connectOnOpenDesc = "Specifies whether the provider establishes a connection to Instagram immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
  	String[] connectOnOpenValues = "".split(",");
  	boolean connectOnOpenRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = connectOnOpenDesc;
      connProp.name = customheadersKey;
      connProp.required = connectOnOpenRequired;
      connProp.choices = connectOnOpenValues.length == 1 ? null : connectOnOpenValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, connectOnOpenRequired, connectOnOpenDesc, connectOnOpenValues.length == 1 ? null : connectOnOpenValues));
	}

	customheadersKey = "maxrows";

    defaultValue = "-1";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "MaxRows";
  	String maxRowsDesc = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
  	String[] maxRowsValues = "".split(",");
  	boolean maxRowsRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = maxRowsDesc;
      connProp.name = customheadersKey;
      connProp.required = maxRowsRequired;
      connProp.choices = maxRowsValues.length == 1 ? null : maxRowsValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, maxRowsRequired, maxRowsDesc, maxRowsValues.length == 1 ? null : maxRowsValues));
	}

	// Other is empty by default and carries no choices.
	customheadersKey = "other";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Other";
  	String otherDesc = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
  	String[] otherValues = "".split(",");
  	boolean otherRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = otherDesc;
      connProp.name = customheadersKey;
      connProp.required = otherRequired;
      connProp.choices = otherValues.length == 1 ? null : otherValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, otherRequired, otherDesc, otherValues.length == 1 ? null : otherValues));
	}

	// The display spelling Pagesize lower-cases to pagesize, the same key connect places in its
	// valid set.
	customheadersKey = "pagesize";

    defaultValue = "0";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Pagesize";
  	String pageSizeDesc = "Specifies the maximum number of records per page the provider returns when requesting data from Instagram.";
  	String[] pageSizeValues = "".split(",");
  	boolean pageSizeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = pageSizeDesc;
      connProp.name = customheadersKey;
      connProp.required = pageSizeRequired;
      connProp.choices = pageSizeValues.length == 1 ? null : pageSizeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, pageSizeRequired, pageSizeDesc, pageSizeValues.length == 1 ? null : pageSizeValues));
	}

	// The four pool blocks default to 60, 100, 1 and 60, the same values the Pool constructor
	// falls back to. This list therefore shows the limits a pool would use when none are given.
	customheadersKey = "poolidletimeout";

    defaultValue = "60";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "PoolIdleTimeout";
  	String poolIdleTimeoutDesc = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
  	String[] poolIdleTimeoutValues = "".split(",");
  	boolean poolIdleTimeoutRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = poolIdleTimeoutDesc;
      connProp.name = customheadersKey;
      connProp.required = poolIdleTimeoutRequired;
      connProp.choices = poolIdleTimeoutValues.length == 1 ? null : poolIdleTimeoutValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, poolIdleTimeoutRequired, poolIdleTimeoutDesc, poolIdleTimeoutValues.length == 1 ? null : poolIdleTimeoutValues));
	}

	customheadersKey = "poolmaxsize";

    defaultValue = "100";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "PoolMaxSize";
  	String poolMaxSizeDesc = "Specifies the maximum number of connections allowed in the connection pool.";
  	String[] poolMaxSizeValues = "".split(",");
  	boolean poolMaxSizeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = poolMaxSizeDesc;
      connProp.name = customheadersKey;
      connProp.required = poolMaxSizeRequired;
      connProp.choices = poolMaxSizeValues.length == 1 ? null : poolMaxSizeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, poolMaxSizeRequired, poolMaxSizeDesc, poolMaxSizeValues.length == 1 ? null : poolMaxSizeValues));
	}

	customheadersKey = "poolminsize";

    defaultValue = "1";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "PoolMinSize";
  	String poolMinSizeDesc = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
  	String[] poolMinSizeValues = "".split(",");
  	boolean poolMinSizeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = poolMinSizeDesc;
      connProp.name = customheadersKey;
      connProp.required = poolMinSizeRequired;
      connProp.choices = poolMinSizeValues.length == 1 ? null : poolMinSizeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, poolMinSizeRequired, poolMinSizeDesc, poolMinSizeValues.length == 1 ? null : poolMinSizeValues));
	}

	customheadersKey = "poolwaittime";

    defaultValue = "60";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "PoolWaitTime";
  	String poolWaitTimeDesc = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
  	String[] poolWaitTimeValues = "".split(",");
  	boolean poolWaitTimeRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = poolWaitTimeDesc;
      connProp.name = customheadersKey;
      connProp.required = poolWaitTimeRequired;
      connProp.choices = poolWaitTimeValues.length == 1 ? null : poolWaitTimeValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, poolWaitTimeRequired, poolWaitTimeDesc, poolWaitTimeValues.length == 1 ? null : poolWaitTimeValues));
	}

	customheadersKey = "pseudocolumns";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "PseudoColumns";
  	String pseudoColumnsDesc = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
  	String[] pseudoColumnsValues = "".split(",");
  	boolean pseudoColumnsRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = pseudoColumnsDesc;
      connProp.name = customheadersKey;
      connProp.required = pseudoColumnsRequired;
      connProp.choices = pseudoColumnsValues.length == 1 ? null : pseudoColumnsValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, pseudoColumnsRequired, pseudoColumnsDesc, pseudoColumnsValues.length == 1 ? null : pseudoColumnsValues));
	}

	// Readonly defaults to lower-case false, while the other boolean blocks use False. The text is
	// returned exactly as written.
	customheadersKey = "readonly";

    defaultValue = "false";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Readonly";
  	String readonlyDesc = "Toggles read-only access to Instagram from the provider.";
  	String[] readonlyValues = "".split(",");
  	boolean readonlyRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = readonlyDesc;
      connProp.name = customheadersKey;
      connProp.required = readonlyRequired;
      connProp.choices = readonlyValues.length == 1 ? null : readonlyValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, readonlyRequired, readonlyDesc, readonlyValues.length == 1 ? null : readonlyValues));
	}

	// The static runtimeKey is not consulted here, so RTK shows only a value from the URL or the
	// caller's Properties.
	customheadersKey = "rtk";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "RTK";
  	String rTKDesc = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
  	String[] rTKValues = "".split(",");
  	boolean rTKRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = rTKDesc;
      connProp.name = customheadersKey;
      connProp.required = rTKRequired;
      connProp.choices = rTKValues.length == 1 ? null : rTKValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, rTKRequired, rTKDesc, rTKValues.length == 1 ? null : rTKValues));
	}

	// Timeout defaults to 60.
	customheadersKey = "timeout";

    defaultValue = "60";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "Timeout";
  	String timeoutDesc = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
  	String[] timeoutValues = "".split(",");
  	boolean timeoutRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = timeoutDesc;
      connProp.name = customheadersKey;
      connProp.required = timeoutRequired;
      connProp.choices = timeoutValues.length == 1 ? null : timeoutValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, timeoutRequired, timeoutDesc, timeoutValues.length == 1 ? null : timeoutValues));
	}

	// connect reads this value through ConfigUtils.toBoolean to choose between the pooled and the
	// direct path. Here it is shown only as text.
	customheadersKey = "useconnectionpooling";

    defaultValue = "False";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "UseConnectionPooling";
  	String useConnectionPoolingDesc = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
  	String[] useConnectionPoolingValues = "".split(",");
  	boolean useConnectionPoolingRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = useConnectionPoolingDesc;
      connProp.name = customheadersKey;
      connProp.required = useConnectionPoolingRequired;
      connProp.choices = useConnectionPoolingValues.length == 1 ? null : useConnectionPoolingValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, useConnectionPoolingRequired, useConnectionPoolingDesc, useConnectionPoolingValues.length == 1 ? null : useConnectionPoolingValues));
	}

	// UserDefinedViews is the last block, so it is the final entry in the output.
	customheadersKey = "userdefinedviews";

    defaultValue = "";

    customheadersValue = properties.getProperty(customheadersKey, defaultValue).toString();
	customheadersKey = "UserDefinedViews";
  	String userDefinedViewsDesc = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
  	String[] userDefinedViewsValues = "".split(",");
  	boolean userDefinedViewsRequired = false;

	if (used.containsKey(customheadersKey.toLowerCase())) {
      connProp = (ConnectionProperty) used.get(customheadersKey.toLowerCase());
      connProp.description = userDefinedViewsDesc;
      connProp.name = customheadersKey;
      connProp.required = userDefinedViewsRequired;
      connProp.choices = userDefinedViewsValues.length == 1 ? null : userDefinedViewsValues;
      vec.add(connProp);
	} else {
      vec.add(new ConnectionProperty(customheadersKey, customheadersValue, userDefinedViewsRequired, userDefinedViewsDesc, userDefinedViewsValues.length == 1 ? null : userDefinedViewsValues));
	}
	
    // Converts the entries in list order. An entry taken from the URL keeps its URL value; a new
    // entry carries the caller's value or the default.
    DriverPropertyInfo[] retval = new DriverPropertyInfo[vec.size()];
    for (int i = 0; i < vec.size(); i++) {
      ConnectionProperty prop = vec.get(i);
      String name = prop.name;
      // A name equal to user or password, ignoring case, gets one trailing space before
      // createPropertyInfo builds the entry.
      if(name.equalsIgnoreCase("user"))
        name = name + " ";
      else if(name.equalsIgnoreCase("password"))
        name = name + " ";
      retval[i] = createPropertyInfo(name, prop.value, prop.required, prop.description, prop.choices);
    }
    return retval;
  }

  /**
   * Copies one value from the normalized Properties into params under the lower-case key pkey. The
   * key parameter is not read.
   */
  private static void putPropertyValue(Hashtable params, String key, Properties info, String pkey, String def) {
  	Object value = info.get(pkey);
  	// For the CustomizedLog name, as ConfigUtils.namesMatch decides, the value is copied as the
  	// raw object and only when present. No fallback applies.
  	if (ConfigUtils.namesMatch("CustomizedLog",pkey)) {
  	  if(info.containsKey(pkey)) {
  	    params.put(pkey, value);
  	  }
  	}
  	else {
  	  // An InputStream is stored as the object itself. Converting it to a string would lose its
  	  // content.
  	  if (value instanceof InputStream) {
  	  	params.put(pkey, (value));
  	  }
  	  else if(info.containsKey(pkey)) {
  	    params.put(pkey, value.toString());
  	  }
  	  else if (def != null) {
  	    params.put(pkey, def);
  	  }
  	}
  }
  
  /**
   * Used only on the product-prefix path in connect. Unlike putPropertyValue, it always writes,
   * storing an InputStream as is and every other value as its toString text.
   */
  private static void putObjectValue(Hashtable params, String key, Object value) {
    if (value instanceof InputStream) {
  	  params.put(key, (value));
    } else {
      params.put(key, value.toString());
    }
  }

  /**
   * Builds the DriverPropertyInfo with a null value first and then fills every field, so a null
   * value passed in stays null.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
    DriverPropertyInfo retval = new DriverPropertyInfo(name, null);
    retval.value = (value != null) ? value.toString() : null;
    retval.required = required;
    retval.description = description;
    retval.choices = choices;
    return retval;
  }

  /**
   * Always returns false.
   */
  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * A mutable holder for one property entry in getPropertyInfo. Entries parsed from the URL are
   * created with their value and then have their name, description, required flag and choices
   * overwritten by the matching block.
   */
  class ConnectionProperty {
    public String name;
    public String value;
    public boolean required;
    public String description;
    public String[] choices;

    public ConnectionProperty (String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }

  /**
   * Always throws SQLFeatureNotSupportedException. JDBC allows this when a driver does not use
   * java.util.logging.
   */
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("Not supported yet.");
  }

}
