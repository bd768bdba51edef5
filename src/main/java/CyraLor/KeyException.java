package CyraLor;

/**
 * A key or digest parameter that cannot be used.
 */
public class KeyException extends Exception
{
	/**
	 * Carries a message only; no cause is kept.
	 */
	public KeyException(String message)
	{
		super(message);
	}
}
