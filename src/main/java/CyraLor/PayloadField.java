package CyraLor;

/**
 * The encapContentInfo of a CMS SignedData (RFC 5652 section 5.2): a SEQUENCE of the content type id-data and, when
 * there is content, [0] EXPLICIT OCTET STRING of it.
 */
public class PayloadField extends ByteBodySource
{
	/**
	 * The DER of the id-data object identifier: tag 0x06, length 9, then nine content bytes.
	 */
	private static final byte[] ID_DATA = {0x06, 0x09, 0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d, 0x01, 0x07, 0x01};
	private final SourceStream source;

	public PayloadField()
	{
		this(null);
	}

	public PayloadField(SourceStream source)
	{
		this.source = source;
		tag = 0x30;
	}

	@Override
	public byte[] getContent()
	{
		// Nothing is read from source here. A finished field gives what was read, and one with no
		// source gives id-data alone, without [0].
		if (finished || source == null)
		{
			return finished ? super.getContent() : ID_DATA;
		}
		DerWriter octets = new DerWriter();
		octets.write(source.readAll());
		// The OCTET STRING is wrapped first, and then [0] goes around it.
		octets.wrap(0x04);
		octets.wrap(0xA0);
		DerWriter content = new DerWriter();
		content.write(ID_DATA);
		content.write(octets.toByteArray());
		return content.toByteArray();
	}

	/** The octets of the content read, or null when it had none. */
	public byte[] getData()
	{
		byte[] c = super.getContent();
		// Only the type identifier was read, so there is no [0] content.
		if (c.length <= ID_DATA.length)
		{
			return null;
		}
		BodyReader explicit = new BodyReader();
		// The [0] starts right after the id-data bytes.
		explicit.parse(c, ID_DATA.length);
		BodyReader octets = new BodyReader();
		octets.parse(explicit.getContent(), 0);
		return octets.getContent();
	}
}
