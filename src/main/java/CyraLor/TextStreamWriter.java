package CyraLor;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes bytes that arrive in pieces into text for a DataListener; a character split between two pieces is kept
 * until its remaining bytes arrive.
 */
public class TextStreamWriter
{
	private final CharsetDecoder decoder;
	private final DataListener sink;
	private ByteBuffer pending = ByteBuffer.allocate(0);

	public TextStreamWriter(String charset, DataListener sink)
	{
		// Bad or unmappable bytes become the replacement character instead of raising an error.
		this.decoder = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.sink = sink;
	}

	public void write(byte[] data, int offset, int count) throws Exception
	{
		// Bytes left over from the last call go before the new ones.
		ByteBuffer in = ByteBuffer.allocate(pending.remaining() + count);
		in.put(pending).put(data, offset, count).flip();
		// Room for the most characters the bytes can give, plus one: with UTF-8, 10 bytes allow 11
		// characters.
		CharBuffer out = CharBuffer.allocate((int)(in.remaining() * (double)decoder.maxCharsPerByte()) + 1);
		// With more input to come, an incomplete last character stays unread in the buffer, and
		// pending keeps it for the next call.
		decoder.decode(in, out, false);
		pending = in;
		out.flip();
		sink.write(out.array(), 0, out.limit());
	}
}
