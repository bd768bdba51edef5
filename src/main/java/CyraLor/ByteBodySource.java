package CyraLor;

/**
 * An ASN.1 element with its tag, encoded in DER.
 */
public abstract class ByteBodySource
{
	protected int tag;

	public abstract void encode(DerWriter out) throws ProtocolException;
}
