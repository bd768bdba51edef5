package CyraLor;

/**
 * The handler of a script operation: it runs the operation's requests on the connection it is given.
 */
public interface RequestHandler
{
	/**
	 * Failures surface as ConnectorException; the requests run on the given context.
	 */
	void handleRequest(OperationContext connection) throws ConnectorException;

	String getRequestName();
}
