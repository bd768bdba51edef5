package CyraLor;

/**
 * Something that can be pointed at an HTTP endpoint: host, port, query and whether it is HTTPS.
 */
public interface EndpointTarget
{
	void setEndpoint(String host, int port, String query, boolean secure);
}
