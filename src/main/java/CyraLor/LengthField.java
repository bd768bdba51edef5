package CyraLor;

/**
 * The digestAlgorithms of a CMS SignedData: a SET, kept as its encoded content.
 */
public class LengthField extends ByteBodySource
{
	public LengthField()
	{
		// 0x31 is the DER tag of a constructed SET.
		tag = 0x31;
	}
}
