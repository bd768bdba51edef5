package CyraLor;

/**
 * Receives the transfer events of an HTTP exchange: the status, each response header, and the body in chunks
 * (type 1).
 */
public interface TransferListener
{
	void onStatus(int status);

	void onProgress(int type, String channel);

	void onHeader(String header, String value);

	/**
	 * The offset is a long, so positions past the int range still fit.
	 */
	void onChunk(int type, long offset, int count, byte[] buffer);
}
