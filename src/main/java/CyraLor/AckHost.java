package CyraLor;

/**
 * The side of a QUIC connection that receives packets and acknowledges them: its options and its log.
 */
public abstract class AckHost
{
	/**
	 * Each host gets its own options object, made with it.
	 */
	public final ConnectionOptions options = new ConnectionOptions();

	public abstract void log(String message);
}
