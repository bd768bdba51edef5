package CyraLor;

/**
 * A request that runs on a connection context (its name says how the driver first used it: to sign in).
 */
public interface Authenticator
{
	void authenticate(OperationContext connection) throws ConnectorException;

	String getAuthMode();
}
