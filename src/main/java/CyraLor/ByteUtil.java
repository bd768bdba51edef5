package CyraLor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest texts of strings.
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
			byte[] hash = MessageDigest.getInstance(mode == 1 || mode == 2 ? "SHA-256" : "SHA-1").digest(EncodingUtil.toBytes(text));
			return mode == 1 ? EncodingUtil.toText(EncodingUtil.encode(hash, true)) : java.util.HexFormat.of().formatHex(hash);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
