package CyraLor;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte array.
 */
public class ByteAccumulator extends ByteArrayOutputStream
{
	public void append(byte[] data)
	{
		// Writes all of data; a null array throws NullPointerException.
		writeBytes(data);
	}

	/** Writes the low 8 bits of b. */
	public void writeByte(int b)
	{
		write(b);
	}
}
