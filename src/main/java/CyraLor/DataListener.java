package CyraLor;

/**
 * Receives decoded data and the notices of a request: text through write, typed values through the on* calls.
 */
public interface DataListener
{
	void onError(int errorCode, String errorMessage);

	void onWarning(String tag, int id, String message);

	void onNotice(int id, String message);

	void onData(int type, String value, String encoding);

	void onFlags(String type, boolean[] data);

	void onField(String name, String value, String type, String format, String contentType, boolean isFile);

	void onBytes(byte[] bytes, String name, String type, String format, boolean[] flags);

	void onText(String text);

	void onCount(int count);

	void onRange(String type, int count, String data);

	void write(char[] data, int offset, int count) throws Exception;
}
