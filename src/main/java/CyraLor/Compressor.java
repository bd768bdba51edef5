package CyraLor;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * A zlib stream (RFC 1950/1951, the JDK's Deflater) at a level: each block written is deflated, flush ends the
 * output so far on a byte boundary (a sync flush), finish writes the final block and the checksum. The compressed
 * bytes go to the callback's writeTrailer. Calls are made under the given lock.
 */
public class Compressor
{
	private final CompressorCallback callback;
	private final Object lock;
	/**
	 * One Deflater per Compressor; finish releases it with end, so the Compressor cannot be used
	 * after finish.
	 */
	private final Deflater deflater = new Deflater();

	public Compressor(CompressorCallback callback, Object lock)
	{
		this.callback = callback;
		this.lock = lock;
	}

	public void setLevel(int level)
	{
		deflater.setLevel(level);
	}

	public void write(byte[] block)
	{
		synchronized (lock)
		{
			deflater.setInput(block);
			drain(Deflater.NO_FLUSH, false);
		}
	}

	public void flush()
	{
		synchronized (lock)
		{
			drain(Deflater.SYNC_FLUSH, false);
		}
	}

	public void finish()
	{
		synchronized (lock)
		{
			deflater.finish();
			// With finishing set, the loop runs until the deflater reports finished, so the final
			// block and the Adler-32 checksum are all written.
			drain(Deflater.NO_FLUSH, true);
			deflater.end();
		}
	}

	/** Deflates until the input is used up (or, flushing, the output is complete, or, finishing, the stream ends). */
	private void drain(int mode, boolean finishing)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		while (true)
		{
			int n = deflater.deflate(chunk, 0, chunk.length, mode);
			out.write(chunk, 0, n);
			// NO_FLUSH stops once the input is used up; SYNC_FLUSH stops when a call leaves room
			// in the chunk, which means the flushed output is complete.
			if (finishing ? deflater.finished() : mode == Deflater.NO_FLUSH ? deflater.needsInput() : n < chunk.length)
			{
				break;
			}
		}
		// The callback is not called when nothing was produced.
		if (out.size() > 0)
		{
			callback.writeTrailer(out.toByteArray());
		}
	}
}
