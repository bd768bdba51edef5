/*
 * Holds the settings and session state of one connection as public fields, and answers property
 * lookups from its attributes table. copyOf duplicates every field into a new instance, sharing
 * most referenced objects with the source. A process-wide 64-bit flag word, guarded by LOCK for
 * writes, is set up once in the static initializer and then read or changed through setFlag and
 * isFlagSet. The schema accessors and getCatalog return the InstagramSchema and a Catalog built
 * from InstagramMetaData.CATALOG.
 */
package CyraLor;

import java.lang.management.ManagementFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class ConnectionConfig implements EngineConfig {

  public String host;
  public boolean closed = false;
  public ConnectionChannel channel;
  public String path;
  public Stack history = new Stack();
  public Hashtable attributes = new Hashtable();
  public Vector pending = new Vector();
  public String userName;
  public String password;
  public String clientId;
  public byte[] certificate;
  public boolean reconnecting;
  public boolean active;
  public String realm;
  public String token;
  public boolean verified;
  public String nonce;
  public boolean encrypted;
  public boolean compressed;
  public boolean keepAlive = true;
  public String agent;
  public String locale;
  public String region;
  public String zone;
  public String session;
  public String cookie;
  public String origin;
  public String referrer;
  public String signature;
  public String scope;
  public String audience;
  public String issuer;
  public String subject;
  public int retryCount = -1;
  public String lastError;
  public boolean logged;

  private static final Object LOCK = new Object();
  /**
   * Bit n holds flag n for n below 64; whether a 1 bit reads as set depends on isReservedFlag.
   */
  private static long flagBits = 0;

  static {
    synchronized (LOCK) {      
      // Anything thrown while reading the JVM arguments or setting flags is caught and ignored, so
      // class initialization still completes; flags later in the block are then left unset.
      try {
        // Check if this is being debugged
        String args = ManagementFactory.getRuntimeMXBean().getInputArguments().toString();
        // Flag 1 is set only when the JVM's input arguments contain the jdwp agent option.
        if( ConfigUtils.containsText(args, "-agentlib:jdwp", true) ) {
          setFlag(1, true);
        }

        // Writing false to an ordinary flag stores a 1 bit, so flags 10, 2 and 3 read false
        // afterwards, while untouched ordinary flags still read true from the zero-initialized
        // word.
        setFlag(10, false);
        setFlag(2, false);
        setFlag(3, false);
      } catch (Throwable t) {
      }
    }
  }

  /**
   * Strings and references are shared with the source; the certificate is copied through
   * ByteUtils.copy.
   */
  public static ConnectionConfig copyOf(ConnectionConfig sourceConfig) {
    ConnectionConfig copyConfig = new ConnectionConfig();

    copyConfig.host = sourceConfig.host;
    copyConfig.closed = sourceConfig.closed;
    copyConfig.channel = sourceConfig.channel;
    copyConfig.path = sourceConfig.path;
    copyConfig.userName = sourceConfig.userName;
    copyConfig.password = sourceConfig.password;
    copyConfig.clientId = sourceConfig.clientId;
    copyConfig.certificate = ByteUtils.copy(sourceConfig.certificate);
    copyConfig.reconnecting = sourceConfig.reconnecting;
    copyConfig.active = sourceConfig.active;
    copyConfig.realm = sourceConfig.realm;
    copyConfig.token = sourceConfig.token;
    copyConfig.verified = sourceConfig.verified;
    copyConfig.nonce = sourceConfig.nonce;
    copyConfig.encrypted = sourceConfig.encrypted;
    copyConfig.compressed = sourceConfig.compressed;
    copyConfig.keepAlive = sourceConfig.keepAlive;
    copyConfig.agent = sourceConfig.agent;
    copyConfig.locale = sourceConfig.locale;
    copyConfig.region = sourceConfig.region;
    copyConfig.zone = sourceConfig.zone;
    copyConfig.session = sourceConfig.session;
    copyConfig.cookie = sourceConfig.cookie;
    copyConfig.origin = sourceConfig.origin;
    copyConfig.referrer = sourceConfig.referrer;
    copyConfig.signature = sourceConfig.signature;
    copyConfig.scope = sourceConfig.scope;
    copyConfig.audience = sourceConfig.audience;
    copyConfig.issuer = sourceConfig.issuer;
    copyConfig.subject = sourceConfig.subject;
    copyConfig.lastError = sourceConfig.lastError;
    copyConfig.logged = sourceConfig.logged;
    copyConfig.retryCount = sourceConfig.retryCount;

    // Indices run from the bottom of the source stack upward, so pushing in this order leaves the
    // copy with the same top element.
    for (int i = 0; i < sourceConfig.history.size(); i++) {
      copyConfig.history.push(sourceConfig.history.get(i));
    }

    // Keys and values go in unchanged, so the copy's table refers to the same objects; pending is
    // shared the same way below.
    Enumeration keys = sourceConfig.attributes.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = sourceConfig.attributes.get(key);
      copyConfig.attributes.put(key, value);
    }
    
    copyConfig.pending.addAll(sourceConfig.pending);

    return copyConfig;

  }

  /**
   * Flag numbers at or above 64 are ignored. For an ordinary flag, true clears its bit and false
   * sets it; for flags 0 and 1 the XOR flips this, so true sets the bit. Example: setFlag(5, true)
   * clears bit 5, and isFlagSet(5) then sees 0 and returns true.
   */
  public static void setFlag(int flag, boolean value) {    
    if( flag >= 64 ) {
      return;
    }
    
    synchronized (LOCK) {
      if (value ^ isReservedFlag(flag)) {
        flagBits &= ~(1L << flag);
      } else {
        flagBits |= (1L << flag);
      }
    }
  }

  /**
   * Reads without taking LOCK; flags at or above 64 read false, an ordinary flag reads true when
   * its bit is 0, and flags 0 and 1 when their bit is 1.
   */
  public static boolean isFlagSet(int flag) {
    if( flag >= 64 ) {
      return false;
    }
    
    return (((flagBits >> flag) & 1) == 0) ^ isReservedFlag(flag);
  }

  // Reserved flags have their stored bit inverted
  private static boolean isReservedFlag(int flag) {
    if( flag >= 64 ) {
      return false;
    }
    
    return (flag == 1 || flag == 0);
  }

  /** A setting from attributes, its name compared ignoring case; null when not set. */
  @Override
  public String getProperty(String name) {
    // Linear scan over the keys; when several keys differ only by case, the first met in Hashtable
    // iteration order wins, and its value comes back in String.valueOf form.
    for (Object key : attributes.keySet()) {
      if (key.toString().equalsIgnoreCase(name)) {
        return String.valueOf(attributes.get(key));
      }
    }
    return null;
  }

  @Override
  public Object getOption(String name) {
    // Returns the same String as getProperty, typed as Object.
    return getProperty(name);
  }

  /** The schema the data is read from. */
  public InstagramSchema getSourceSchema() {
    return schema();
  }

  /** The schema the queries name, the same catalogue of tables. */
  public InstagramSchema getTargetSchema() {
    return schema();
  }

  private static InstagramSchema schema() {
    // ConnectorException is rethrown unchecked as IllegalStateException, so callers of both schema
    // getters need no throws clause.
    try {
      return InstagramSchema.getInstagram();
    } catch (ConnectorException e) {
      throw new IllegalStateException(e);
    }
  }

  public Catalog getCatalog() {
    // A new Catalog is built on every call.
    return new Catalog(InstagramMetaData.CATALOG);
  }
}
