package CyraLor;

/**
 * Reads the bytes of one DER element as they arrive, finding where it ends; the bytes it took are kept.
 */
public class BodyReader extends ByteBodySource
{
	private final java.io.ByteArrayOutputStream taken = new java.io.ByteArrayOutputStream();

	@Override
	public int parse(byte[] data, int ofs) throws ProtocolException
	{
		int end = super.parse(data, ofs);
		// Keeps exactly the bytes this element consumed, across calls, so writeTo gives back the
		// input as it came.
		taken.write(data, ofs, end - ofs);
		return end;
	}

	/** Writes the bytes taken so far, as they came. */
	@Override
	public void writeTo(OutputWriter out) throws ProtocolException
	{
		out.write(taken.toByteArray());
	}
}
