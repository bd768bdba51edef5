package CyraLor;

/**
 * An optional element of a CMS SignedData, kept as its encoded content: the certificates [0] (tag 160).
 */
public class Flag160Field extends ByteBodySource
{
	private boolean present = true;

	public Flag160Field()
	{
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
