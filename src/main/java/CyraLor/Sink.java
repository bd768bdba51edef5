package CyraLor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growing buffer of bytes that can also be written and read as UTF-8 text.
 */
public class Sink
{
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void write(byte[] data, int length)
	{
		// Writes only the first length bytes of data.
		bytes.write(data, 0, length);
	}

	public Sink append(String text)
	{
		bytes.writeBytes(text.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public Sink append(int value)
	{
		return append(String.valueOf(value));
	}

	public Sink append(long value)
	{
		return append(String.valueOf(value));
	}

	/** The content as text. */
	public String build()
	{
		// Bytes that are not valid UTF-8 read as replacement characters.
		return bytes.toString(StandardCharsets.UTF_8);
	}

	public byte[] getData()
	{
		return bytes.toByteArray();
	}

	public int length()
	{
		return bytes.size();
	}

	public void clear()
	{
		bytes.reset();
	}

	/** Replaces the content with the text. */
	public void setText(String text)
	{
		clear();
		// Null clears the content.
		append(text == null ? "" : text);
	}

	/** The content as a whole number; 0 when it is not one. */
	public int toInt()
	{
		// Narrowing keeps the low 32 bits, so 4294967297 gives 1.
		return (int)toLong();
	}

	public long toLong()
	{
		return ConfigUtils.toLong(build(), 0);
	}
}
