package CyraLor;

/**
 * An OAuth authenticator that prepares the session before the flow and keeps the tokens after it.
 */
public interface TokenExchange
{
	/**
	 * Runs before the OAuth flow; storeTokens runs after it on the same session.
	 */
	void configureSession(OperationContext conn, OAuthSession session) throws ConnectorException;

	void storeTokens(OperationContext conn, OAuthSession session) throws ConnectorException;
}
