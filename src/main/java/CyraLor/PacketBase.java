package CyraLor;

/**
 * A QUIC long-header packet (RFC 9000 section 17.2): the first byte (headerBits), the version, and the destination
 * and source connection ids, each after its length. Subclasses read and write what follows.
 */
public abstract class PacketBase
{
	/**
	 * 0x80 is bit 7 of the first byte, the long-header form bit.
	 */
	protected int headerBits = 0x80;
	protected long version;
	protected byte[] destinationId = CryptoConfig.EMPTY_BYTES;
	protected byte[] sourceId = CryptoConfig.EMPTY_BYTES;
	/** Where the packet ended in the buffer, after decode or encode. */
	protected int endOffset;
	/** The packet's length in bytes, after read or write. */
	protected int length;

	public void setVersion(long version)
	{
		this.version = version;
	}

	public void setConnectionIds(byte[] destinationId, byte[] sourceId)
	{
		this.destinationId = destinationId;
		this.sourceId = sourceId;
	}

	public void writeHeader(PacketBuffer out)
	{
		out.writeByte(headerBits);
		out.writeUInt32(version);
		out.writeByte(destinationId.length);
		out.put(destinationId);
		out.writeByte(sourceId.length);
		out.put(sourceId);
	}

	public void readHeader(PacketBuffer in)
	{
		headerBits = in.readByte();
		// The version is an unsigned 32-bit value, and the mask keeps it non-negative in the long.
		version = in.readInt() & 0xffffffffL;
		// Each connection id follows its one-byte length, so an id holds at most 255 bytes.
		destinationId = in.readBytes(in.readByte());
		sourceId = in.readBytes(in.readByte());
	}

	public void appendHeader(StringBuilder out)
	{
		out.append("Version(").append(ByteUtil.toHex(version, 4)).append("), DCID(").append(ConfigUtils.toHex(destinationId))
			.append("), SCID(").append(ConfigUtils.toHex(sourceId)).append(")");
	}

	/**
	 * Encode and write each default to the other, so a subclass must override one of them.
	 */
	public void encode(PacketBuffer out, Connection connection)
	{
		write(out, null);
	}

	public void decode(PacketBuffer in, Connection connection)
	{
		read(in, null);
	}

	public void write(PacketBuffer out, PacketSettings settings)
	{
		encode(out, null);
	}

	public void read(PacketBuffer in, PacketSettings settings)
	{
		decode(in, null);
	}
}
