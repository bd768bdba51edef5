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
		// Returns the same array, not a copy, when it already fits, so changing the result then
		// changes the input.
		return data.length <= length ? data : Arrays.copyOf(data, length);
	}

	public static byte[] copyOf(byte[] data, int offset, int length)
	{
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/** Writes the low nBytes bytes of value big-endian at offset. */
	public static void writeLong(long value, byte[] target, int offset, int nBytes)
	{
		// Fills from the last byte back: 0x010203 with nBytes 2 writes 02 03, and the bytes above
		// nBytes are dropped.
		for (int i = nBytes - 1; i >= 0; i--)
		{
			target[offset + i] = (byte)value;
			value >>>= 8;
		}
	}

	/** Compares in time that does not depend on where the arrays differ. */
	public static boolean areEqual(byte[] a, byte[] b)
	{
		return java.security.MessageDigest.isEqual(a, b);
	}

	/** A copy of the array; null stays null. */
	public static byte[] copy(byte[] data)
	{
		return data == null ? null : data.clone();
	}
}
