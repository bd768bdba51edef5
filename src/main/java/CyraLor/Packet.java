package CyraLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * An OpenPGP packet (RFC 4880 section 4): reads the packet header, new or old format, with its one-, two- and
 * five-octet or partial body lengths, then hands the body to the subclass; a whole packet in memory is read
 * buffered (readBody decodes it in one call), a stream is read as it comes. Writing gives the new format.
 */
public abstract class Packet
{
	private int packetTag;
	/** The description toString builds. */
	protected Sink text = new Sink();
	/** The data the subclass works on: in a buffered read what follows the header fields, else the last output. */
	protected byte[] body = CryptoConfig.EMPTY_BYTES;
	protected int bodyOffset;
	protected int bodyLength;
	private boolean streamInput;
	private InputStream input;
	private long remaining;
	private boolean partial;
	private byte[] data;
	private int position;
	/**
	 * -1 until readBytes(-1) marks where the data of a buffered packet begins. Parse then takes
	 * the body from there.
	 */
	private int dataStart = -1;
	private final ByteAccumulator output = new ByteAccumulator();

	public void setPacketTag(int tag)
	{
		packetTag = tag;
	}

	public int getPacketTag()
	{
		return packetTag;
	}

	/** Starts a new description text. */
	public void prepare()
	{
		text.clear();
	}

	/** The packet's version of the format (4 for RFC 4880 packets). */
	public abstract int getPacketFormat();

	protected abstract void readPacketHeader() throws ProtocolException;

	protected abstract void writePacketBody(Sink out) throws ProtocolException;

	/** Decodes the body read so far into output (body and bodyLength); empty output means the end. */
	protected abstract void processStream() throws ProtocolException;

	/** Decodes a buffered body, handing the result on through writeData. */
	protected abstract void finish() throws ProtocolException;

	/** Raised for an operation the packet does not offer. */
	protected abstract void unsupportedOperation() throws ProtocolException;

	/** Reads a whole packet held in memory: its header, then its header fields; the rest is the body. */
	public void parse(byte[] packet) throws ProtocolException
	{
		data = packet;
		position = 0;
		readTagAndLength();
		// Only the first part's length is known here, so the body could not be cut out in one
		// copy.
		if (partial)
		{
			throw new ProtocolException(108, "A buffered packet cannot have partial body lengths.");
		}
		// From here on, position counts from the first byte of the body, not of the packet.
		data = ByteUtils.copyOf(packet, position, (int)remaining);
		position = 0;
		readPacketHeader();
		// Unless readBytes(-1) marked a start, the body is what the header fields leave over.
		int start = dataStart >= 0 ? dataStart : position;
		body = ByteUtils.copyOf(data, start, data.length - start);
		bodyLength = body.length;
	}

	/** Starts reading a packet from a stream: its header and header fields; the body is read by processStream. */
	public void parse(InputStream in) throws ProtocolException
	{
		input = in;
		streamInput = true;
		readTagAndLength();
		readPacketHeader();
	}

	/** The decoded body: all of it for a buffered packet, or what processStream yields until it ends. */
	public byte[] readBody() throws ProtocolException
	{
		output.reset();
		if (!streamInput)
		{
			finish();
		}
		else
		{
			// The empty output that ends the loop is written too, which adds nothing.
			do
			{
				processStream();
				writeData(body, bodyLength);
			}
			while (bodyLength > 0);
		}
		return output.toByteArray();
	}

	/** Hands decoded data on. */
	protected void writeData(byte[] decoded, int length)
	{
		output.write(decoded, 0, length);
	}

	private int next() throws ProtocolException
	{
		if (!streamInput)
		{
			if (position >= data.length)
			{
				throw new ProtocolException(108, "The packet ends early.");
			}
			// The mask gives 0..255 rather than a signed byte.
			return data[position++] & 0xff;
		}
		try
		{
			int b = input.read();
			if (b < 0)
			{
				throw new ProtocolException(108, "The packet ends early.");
			}
			return b;
		}
		catch (IOException e)
		{
			throw new ProtocolException(e, 108, "The packet could not be read.");
		}
	}

	private void readTagAndLength() throws ProtocolException
	{
		int first = next();
		// RFC 4880 section 4.2 requires bit 7 in every packet tag octet.
		if ((first & 0x80) == 0)
		{
			throw new ProtocolException(108, "Not an OpenPGP packet header.");
		}
		// With bit 6 set, the header is new format with the tag in bits 5-0. Otherwise it is old
		// format, with the tag in bits 5-2 and the length type in bits 1-0.
		if ((first & 0x40) != 0)
		{
			packetTag = first & 0x3f;
			readNewLength();
		}
		else
		{
			packetTag = (first >> 2) & 0x0f;
			int type = first & 3;
			// Length types 0, 1 and 2 read 1, 2 and 4 octets. Type 3 has no length, so the body
			// runs to the end of the input.
			remaining = type == 3 ? Long.MAX_VALUE : readNumber(type == 0 ? 1 : type == 1 ? 2 : 4);
			partial = false;
		}
	}

	/** A new-format length: one, two or five octets, or a partial length of a power of two. */
	private void readNewLength() throws ProtocolException
	{
		int first = next();
		// 224..254 are partial lengths and 255 starts a five-octet length.
		partial = first >= 224 && first < 255;
		if (first < 192)
		{
			remaining = first;
		}
		else if (first < 224)
		{
			// Two octets cover 192..8383. For example, 0xC5 0x10 gives ((197 - 192) << 8) + 16 +
			// 192 = 1488.
			remaining = ((first - 192) << 8) + next() + 192;
		}
		else if (first == 255)
		{
			remaining = readNumber(4);
		}
		else
		{
			// A part of 2^(first & 0x1f) bytes. For example, 0xE5 gives 2^5 = 32, and the largest,
			// 0xFE, gives 2^30.
			remaining = 1L << (first & 0x1f);
		}
	}

	private long readNumber(int nBytes) throws ProtocolException
	{
		long value = 0;
		for (int i = 0; i < nBytes; i++)
		{
			value = (value << 8) | next();
		}
		return value;
	}

	/** A big-endian value of the body. */
	public int readValue(int nBytes) throws ProtocolException
	{
		byte[] b = new byte[nBytes];
		if (readData(b, nBytes) < nBytes)
		{
			throw new ProtocolException(108, "The packet ends early.");
		}
		// Big-endian: 0x01 0x02 gives 258. Beyond four bytes, the first ones are shifted out.
		int value = 0;
		for (byte x : b)
		{
			value = (value << 8) | (x & 0xff);
		}
		return value;
	}

	/** Reads up to len bytes of the body (across partial lengths); the count read, 0 or less at its end. */
	public int readData(byte[] buffer, int len) throws ProtocolException
	{
		if (!streamInput)
		{
			int n = Math.min(len, data.length - position);
			System.arraycopy(data, position, buffer, 0, Math.max(n, 0));
			position += Math.max(n, 0);
			return n;
		}
		int count = 0;
		try
		{
			while (count < len)
			{
				// When a part is used up, the next partial length header follows in the stream. A
				// final length ends the body.
				if (remaining == 0)
				{
					if (!partial)
					{
						break;
					}
					readNewLength();
					continue;
				}
				// Reading at most what is left of the current part keeps the next length header
				// out of the body.
				int n = input.read(buffer, count, (int)Math.min(len - count, remaining));
				if (n < 0)
				{
					// End of input ends the body, so count may fall short of len.
					remaining = 0;
					partial = false;
					break;
				}
				count += n;
				remaining -= n;
			}
		}
		catch (IOException e)
		{
			throw new ProtocolException(e, 108, "The packet could not be read.");
		}
		return count;
	}

	/** The next len bytes of the body; -1 gives the rest, which is then the data of a buffered packet. */
	public byte[] readBytes(int len) throws ProtocolException
	{
		// This reads the buffered data directly, so it applies only to a packet parsed from bytes.
		if (len < 0)
		{
			dataStart = position;
			return ByteUtils.copyOf(data, position, data.length - position);
		}
		byte[] b = new byte[len];
		if (readData(b, len) < len)
		{
			throw new ProtocolException(108, "The packet ends early.");
		}
		return b;
	}

	/** The bytes left to read of the body (of the current part, for partial lengths). */
	public long getRemainingLength()
	{
		return streamInput ? remaining : data.length - position;
	}

	public boolean isPartialLength()
	{
		return partial;
	}

	public boolean isStreamInput()
	{
		return streamInput;
	}

	/** Packets are written whole, never as a stream. */
	public boolean isStreamOutput()
	{
		return false;
	}

	/** Writes the packet: a new-format header with a one-, two- or five-octet length, then the body. */
	public void write(Sink out) throws ProtocolException
	{
		// The body is built first so its length is known before the header is written.
		Sink content = new Sink();
		writePacketBody(content);
		byte[] bytes = content.getData();
		// 0xC0 sets the new-format bits 7 and 6, with the tag in bits 5-0.
		writeValue(out, 0xC0 | packetTag, 1);
		if (bytes.length < 192)
		{
			writeValue(out, bytes.length, 1);
		}
		else if (bytes.length < 8384)
		{
			// Inverse of the two-octet read. For example, 1488 gives 1296 >> 8 = 5 + 192 = 197,
			// then 1296 & 0xff = 16.
			writeValue(out, ((bytes.length - 192) >> 8) + 192, 1);
			writeValue(out, (bytes.length - 192) & 0xff, 1);
		}
		else
		{
			// From 8384 on, the five-octet form is used: 255, then four octets of length.
			writeValue(out, 255, 1);
			writeValue(out, bytes.length, 4);
		}
		out.write(bytes, bytes.length);
	}

	/** Writes a value big-endian in nBytes bytes. */
	public void writeValue(Sink out, int value, int nBytes)
	{
		byte[] b = new byte[nBytes];
		ByteUtils.writeLong(value, b, 0, nBytes);
		out.write(b, nBytes);
	}

	/** The packet's tag and format as text; subclasses add their fields. */
	@Override
	public String toString()
	{
		// Reuses text, so whatever was built since prepare is discarded.
		text.clear();
		text.append("Packet tag ").append(packetTag).append(" (format ").append(getPacketFormat()).append(")");
		return text.build();
	}
}
