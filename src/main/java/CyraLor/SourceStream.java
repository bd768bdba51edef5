package CyraLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * The content of a message, read from a stream when it is encoded.
 */
public class SourceStream
{
	private final InputStream input;

	public SourceStream(InputStream input)
	{
		this.input = input;
	}

	public byte[] readAll() throws ProtocolException
	{
		try
		{
			// Reads to the end without closing the stream, so a second call gets only what
			// follows.
			return input.readAllBytes();
		}
		catch (IOException e)
		{
			throw new ProtocolException(e);
		}
	}
}
