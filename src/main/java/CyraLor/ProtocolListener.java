/*
 * Declares void callbacks for each stage of a protocol exchange: sending, connecting, commands,
 * responses, progress, data in each direction and errors.
 */
package CyraLor;

/**
 * Receives the events of a protocol exchange.
 */
public interface ProtocolListener
{
	void onSending(int length, String host);

	void onConnected(int code, String text);

	void onCommand(String command, boolean[] validCodes);

	void onResponse(String command, String responseText, String version, String respCode, String respStatus, boolean numericCode);

	void onProgress(int messageId, long total, int progress, byte[] srcData);

	void onDataOut(String data);

	/**
	 * Incoming data comes as raw bytes, unlike the text that onDataOut gets.
	 */
	void onDataIn(byte[] data, String version, String responseText, String protoUrl, boolean[] validCodes);

	void onError(int errorCode, String uniqueId);
}
