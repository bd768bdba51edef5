package CyraLor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the bytes of a canonical S-expression. Every character is written as one byte, so the text is exactly what
 * gets hashed.
 */
public class SexpWriter
{
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void appendText(String text)
	{
		// ISO-8859-1 writes each char up to 0xFF as one byte and writes any other char as '?'.
		bytes.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void appendChar(char c)
	{
		// Only the low 8 bits are kept, so unlike appendText a char above 0xFF is cut down, not
		// replaced.
		bytes.write((byte)c);
	}

	public void appendNumber(int n)
	{
		// Decimal digits; for example, 12 writes "12".
		appendText(Integer.toString(n));
	}

	public void appendBytes(byte[] data, int offset, int length)
	{
		bytes.write(data, offset, length);
	}

	public byte[] toByteArray()
	{
		return bytes.toByteArray();
	}

	public int length()
	{
		return bytes.size();
	}

	public void reset()
	{
		bytes.reset();
	}
}
