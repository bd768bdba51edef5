package CyraLor;

import java.util.Arrays;

/**
 * Static byte array helpers.
 */
public final class ByteUtils
{
	private ByteUtils()
	{
	}

	/** The first length bytes, or the whole array when it is not longer. */
	public static byte[] truncate(byte[] data, int length)
	{
		return data.length <= length ? data : Arrays.copyOf(data, length);
	}
}
