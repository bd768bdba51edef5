package CyraLor;

import java.io.ByteArrayOutputStream;

/**
 * One DER element (X.690): its tag and content. parse reads it as bytes arrive, in any number of pieces: the tag
 * and length first, then the content through read, which subclasses override to decode their fields; finished is
 * set once it is complete. write gives its encoding.
 */
public abstract class ByteBodySource
{
	protected int tag;
	public boolean finished;
	private final ByteArrayOutputStream header = new ByteArrayOutputStream();
	private long contentLength = -1;
	private final ByteArrayOutputStream content = new ByteArrayOutputStream();

	/** Reads from data at ofs as far as this element goes; returns where it stopped. */
	public int parse(byte[] data, int ofs) throws ProtocolException
	{
		// The header is taken one byte at a time until headerLength can tell the content length.
		while (!finished && contentLength < 0 && ofs < data.length)
		{
			header.write(data[ofs++]);
			contentLength = headerLength(header.toByteArray());
		}
		// A finished element takes no more bytes; an incomplete header waits for the next call.
		if (finished || contentLength < 0)
		{
			return ofs;
		}
		return read(data, ofs);
	}

	/** The content length the header bytes give, or -1 while they are incomplete. */
	private static long headerLength(byte[] h)
	{
		// A single tag byte is assumed: the length starts at the second byte.
		if (h.length < 2)
		{
			return -1;
		}
		int first = h[1] & 0xff;
		if (first < 0x80)
		{
			return first;
		}
		// Long form: the low 7 bits count the length bytes; 82 01 F4 gives 500.
		int n = first & 0x7f;
		if (h.length < 2 + n)
		{
			return -1;
		}
		long length = 0;
		for (int i = 0; i < n; i++)
		{
			length = (length << 8) | (h[2 + i] & 0xff);
		}
		return length;
	}

	/** The tag that was read, or -1 before it was. */
	protected int readTag()
	{
		return header.size() == 0 ? -1 : header.toByteArray()[0] & 0xff;
	}

	/** Reads content bytes up to the element's length; subclasses decode fields instead. */
	protected int read(byte[] buf, int position)
	{
		// Takes no more than the element still needs, leaving the next element's bytes in buf; the
		// cast is bounded by buf's remaining length.
		int n = (int)Math.min(contentLength - content.size(), buf.length - position);
		content.write(buf, position, n);
		position += n;
		return content.size() == contentLength ? finishRead(buf, position) : position;
	}

	/** The elements of the content that was read, each read by a new one of the factory. */
	protected <T extends ByteBodySource> java.util.List<T> readElements(java.util.function.Supplier<T> factory)
	{
		java.util.List<T> elements = new java.util.ArrayList<T>();
		byte[] bytes = getContent();
		for (int at = 0; at < bytes.length;)
		{
			// Each element returns where it stopped, which is where the next one starts.
			T element = factory.get();
			at = element.parse(bytes, at);
			elements.add(element);
		}
		return elements;
	}

	/** Marks the element read. */
	protected int finishRead(byte[] buf, int position)
	{
		finished = true;
		return position;
	}

	/** The byte at the position, unsigned. */
	protected int peekByte(byte[] buf, int position)
	{
		return buf[position] & 0xff;
	}

	/** The content bytes read so far. */
	public byte[] getContent()
	{
		return content.toByteArray();
	}

	/** Writes the element: its tag, its length and getContent(). */
	public void write(DerWriter out) throws ProtocolException
	{
		DerWriter element = new DerWriter();
		element.write(getContent());
		element.wrap(tag);
		out.write(element.toByteArray());
	}

	/** Writes the element's encoding to the writer. */
	public void writeTo(OutputWriter out) throws ProtocolException
	{
		DerWriter encoded = new DerWriter();
		write(encoded);
		out.write(encoded.toByteArray());
	}
}
