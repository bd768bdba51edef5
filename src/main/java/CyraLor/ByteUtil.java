package CyraLor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest and hex texts.
 */
public final class ByteUtil
{
	private ByteUtil()
	{
	}

	/**
	 * The digest of the UTF-8 text: mode 1 is SHA-256 as MIME-wrapped Base64, mode 2 SHA-256 as lower-case hex,
	 * any other mode SHA-1 as lower-case hex.
	 */
	public static String digest(int mode, String text)
	{
		try
		{
			// Modes 1 and 2 share SHA-256 and differ only in the text form.
			byte[] hash = MessageDigest.getInstance(mode == 1 || mode == 2 ? "SHA-256" : "SHA-1").digest(EncodingUtil.toBytes(text));
			return mode == 1 ? EncodingUtil.toText(EncodingUtil.encode(hash, true)) : java.util.HexFormat.of().formatHex(hash);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The low nBytes bytes of the value as lower-case hex, 2 digits a byte. */
	public static String toHex(long value, int nBytes)
	{
		// In Java 1L << 64 shifts by 0, so 8 or more bytes use the full mask. Example: 0x12345
		// with 2 bytes gives 2345.
		return String.format("%0" + (2 * nBytes) + "x", value & (nBytes >= 8 ? -1L : (1L << (8 * nBytes)) - 1));
	}

	/** Bytes as text, one character a byte (ISO-8859-1), so no byte is lost; null gives "". */
	public static String asString(byte[] data)
	{
		return data == null ? "" : new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
