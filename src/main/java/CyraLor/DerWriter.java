package CyraLor;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER encodings (X.690): content is written, then wrapped in a tag with its definite, minimal length.
 */
public class DerWriter
{
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void write(byte[] data)
	{
		bytes.writeBytes(data);
	}

	/** Makes everything written so far the content of one element with this tag. */
	public void wrap(int tag)
	{
		byte[] content = bytes.toByteArray();
		bytes = new ByteArrayOutputStream();
		bytes.write(tag);
		int length = content.length;
		if (length < 128)
		{
			bytes.write(length);
		}
		else
		{
			int n = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
			bytes.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
			{
				bytes.write(length >>> (8 * i));
			}
		}
		bytes.writeBytes(content);
	}

	public byte[] toByteArray()
	{
		return bytes.toByteArray();
	}
}
