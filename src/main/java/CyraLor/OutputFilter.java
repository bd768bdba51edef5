package CyraLor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that compresses what is written into the target stream with a Compressor at the given level,
 * in blocks of the buffer size; close ends the compressed stream.
 */
public class OutputFilter extends OutputStream implements CompressorCallback
{
	private final OutputStream target;
	private final Compressor compressor;
	private byte[] buffer = new byte[8192];
	private int count;
	private IOException failure;

	/** target is the OutputStream to write to; lock is the object the compressor's calls synchronize on. */
	public OutputFilter(Object target, Object lock, int level)
	{
		this.target = (OutputStream)target;
		// Without a lock object, the filter itself is the lock.
		this.compressor = new Compressor(this, lock == null ? this : lock);
		compressor.setLevel(level);
	}

	public void setBufferSize(int size)
	{
		// Bytes still buffered are dropped, so set the size before writing.
		buffer = new byte[size];
		count = 0;
	}

	@Override
	public void write(int b) throws IOException
	{
		// The buffer drains only when full, so a partial block waits for flush or close.
		if (count == buffer.length)
		{
			drain();
		}
		buffer[count++] = (byte)b;
	}

	@Override
	public void write(byte[] b, int offset, int length) throws IOException
	{
		for (int i = 0; i < length; i++)
		{
			write(b[offset + i]);
		}
	}

	private void drain() throws IOException
	{
		compressor.write(ByteUtils.copyOf(buffer, 0, count));
		count = 0;
		// A failure kept by writeTrailer is raised here. It is never cleared, so every later drain
		// throws again.
		if (failure != null)
		{
			throw failure;
		}
	}

	@Override
	public void flush() throws IOException
	{
		drain();
		compressor.flush();
		target.flush();
	}

	@Override
	public void close() throws IOException
	{
		drain();
		compressor.finish();
		// The target is closed before any kept failure is thrown.
		target.close();
		if (failure != null)
		{
			throw failure;
		}
	}

	@Override
	public void writeBinary(byte[] bytes)
	{
		writeTrailer(bytes);
	}

	@Override
	public void writeTrailer(byte[] bytes)
	{
		try
		{
			target.write(bytes);
		}
		catch (IOException e)
		{
			// The callback cannot throw IOException, so the error is kept for drain or close to
			// raise.
			failure = e;
		}
	}

	@Override
	public void writeMarker(int marker, String message)
	{
	}
}
