package CyraLor;

import java.nio.charset.StandardCharsets;

/**
 * A value given as text or as UTF-8 bytes, read as text.
 */
public class BytesSource
{
	private final Object value;

	public BytesSource(Object value)
	{
		this.value = value;
	}

	public String asString()
	{
		// Anything that is not a byte array goes through String.valueOf, so null gives "null".
		return value instanceof byte[] ? new String((byte[])value, StandardCharsets.UTF_8) : String.valueOf(value);
	}
}
