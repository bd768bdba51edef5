package CyraLor;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text and Base64 (RFC 4648) conversions.
 */
public final class EncodingUtil
{
	private EncodingUtil()
	{
	}

	public static byte[] toBytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Base64; wrap breaks the text into MIME lines of 76 characters. */
	public static byte[] encode(byte[] data, boolean wrap)
	{
		return (wrap ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
	}

	public static String toText(byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}
}
