package CyraLor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the bytes of a response body (its start, as the caller decides) for reading as text.
 */
public class ResponseBuffer
{
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void append(byte[] data)
	{
		bytes.writeBytes(data);
	}

	public int size()
	{
		return bytes.size();
	}

	/** The bytes as UTF-8 text; empty when nothing arrived. */
	public String getContent()
	{
		// The bytes are decoded as one run, so a multi-byte character split across appends decodes
		// intact.
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
