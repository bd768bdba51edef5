package CyraLor;

/**
 * The crls [1] (tag 161) of a CMS SignedData: optional, kept as its encoded content.
 */
public class Flag161Field extends Flag160Field
{
	public Flag161Field()
	{
		setTag(0xA1);
	}
}
