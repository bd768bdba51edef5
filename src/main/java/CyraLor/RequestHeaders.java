package CyraLor;

import java.util.Hashtable;

/**
 * The headers of an HTTP request, with the connection's transport settings: the timeout (0 for none) and the proxy.
 */
public class RequestHeaders extends Hashtable<String, String>
{
	public int timeoutSeconds;
	public String proxyServer;
	public int proxyPort;
}
