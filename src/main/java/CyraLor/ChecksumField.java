package CyraLor;

/**
 * The signerInfos of a CMS SignedData: a SET, kept as its encoded content.
 */
public class ChecksumField extends ByteBodySource
{
	public ChecksumField()
	{
		// 0x31 is the universal SET tag with the constructed bit set.
		tag = 0x31;
	}
}
