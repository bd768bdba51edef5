package CyraLor;

import java.util.Hashtable;

/**
 * The headers of an HTTP request, with the connection's transport settings: the timeout (0 for none), the proxy and
 * the connection's other settings.
 */
public class RequestHeaders extends Hashtable<String, String>
{
	/**
	 * Zero means no timeout; as a Hashtable, the header map rejects null keys and values.
	 */
	public int timeoutSeconds;
	public String proxyServer;
	public int proxyPort;
	/** The connection's settings, for the other Proxy*, Firewall* and SSLServerCert settings; null without a connection. */
	public ConnectionSettings settings;
}
