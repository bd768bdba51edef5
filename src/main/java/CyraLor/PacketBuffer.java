package CyraLor;

import java.nio.ByteBuffer;

/**
 * A big-endian reader and writer over the bytes of QUIC packets.
 */
public class PacketBuffer
{
	/**
	 * Big-endian, ByteBuffer's default order.
	 */
	private final ByteBuffer buffer;

	/** A buffer to read these bytes from. */
	public PacketBuffer(byte[] data)
	{
		buffer = ByteBuffer.wrap(data);
	}

	/** A buffer to write up to capacity bytes into. */
	public PacketBuffer(int capacity)
	{
		buffer = ByteBuffer.allocate(capacity);
	}

	public int position()
	{
		return buffer.position();
	}

	public int remaining()
	{
		return buffer.remaining();
	}

	public int readByte()
	{
		// Unsigned, 0..255.
		return buffer.get() & 0xff;
	}

	public int readInt()
	{
		// Signed; callers mask it for an unsigned value.
		return buffer.getInt();
	}

	public byte[] readBytes(int length)
	{
		byte[] b = new byte[length];
		buffer.get(b);
		return b;
	}

	public byte[] readRemaining()
	{
		return readBytes(buffer.remaining());
	}

	/** A copy of length bytes from start, without moving the position. */
	public byte[] copyRange(int start, int length)
	{
		byte[] b = new byte[length];
		// The absolute get leaves the position where it is.
		buffer.get(start, b);
		return b;
	}

	public void writeByte(int b)
	{
		buffer.put((byte)b);
	}

	public void writeUInt32(long value)
	{
		// Only the low 32 bits are written.
		buffer.putInt((int)value);
	}

	public void put(byte[] data)
	{
		buffer.put(data);
	}

	/** The bytes written so far. */
	public byte[] toByteArray()
	{
		// Only the bytes before the position are copied, and the position stays put.
		return copyRange(0, buffer.position());
	}
}
