package CyraLor;

/**
 * The crls [1] (tag 161) of a CMS SignedData: optional, kept as its encoded content.
 */
public class CrlsField extends CertificatesField
{
	public CrlsField()
	{
		setTag(0xA1);
	}
}
