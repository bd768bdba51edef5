package CyraLor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes to an OutputStream, reporting a failure as a ProtocolException.
 */
public class OutputWriter
{
	private final OutputStream out;

	public OutputWriter(OutputStream out)
	{
		this.out = out;
	}

	public void write(byte[] data) throws ProtocolException
	{
		try
		{
			out.write(data);
		}
		catch (IOException e)
		{
			// An IOException becomes an unchecked ProtocolException with code 0 and the cause's
			// message.
			throw new ProtocolException(e);
		}
	}
}
