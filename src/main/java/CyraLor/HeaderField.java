/*
 * Reads and writes a DER INTEGER holding a small version number as an int.
 */
package CyraLor;

import java.math.BigInteger;

/**
 * The version of a CMS SignedData: a DER INTEGER.
 */
public class HeaderField extends ByteBodySource
{
	public int value;

	public HeaderField()
	{
		tag = 0x02;
	}

	@Override
	protected int finishRead(byte[] buf, int position)
	{
		value = new BigInteger(super.getContent()).intValue();
		return super.finishRead(buf, position);
	}

	@Override
	public byte[] getContent()
	{
		// Until finished is set, the value is encoded as minimal two's complement: 1 gives 01, and
		// 128 gives 00 80.
		return finished ? super.getContent() : BigInteger.valueOf(value).toByteArray();
	}
}
