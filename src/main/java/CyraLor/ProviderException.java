package CyraLor;

/**
 * An error of a relation provider.
 */
public class ProviderException extends ConnectorException
{
	/**
	 * Keeps only a message, with no cause.
	 */
	public ProviderException(String message)
	{
		super(message);
	}
}
