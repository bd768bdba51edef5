package CyraLor;

/**
 * An optional element of a CMS SignedData, kept as its encoded content: the certificates [0] (tag 160).
 */
public class CertificatesField extends ByteBodySource
{
	private boolean present = true;

	public CertificatesField()
	{
		// 0xA0 is context-specific constructed [0]; setTag can change it, and setPresent(false)
		// clears isPresent.
		tag = 0xA0;
	}

	public boolean isPresent()
	{
		return present;
	}

	public void setPresent(boolean present)
	{
		this.present = present;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}
}
