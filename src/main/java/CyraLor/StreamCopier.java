package CyraLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Copies an input stream to an output stream, after a payload when one is set; a read that waits longer than the
 * timeout (milliseconds, 0 for no limit) fails the copy.
 */
public class StreamCopier
{
	private byte[] payload;

	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}

	public void copy(InputStream in, OutputStream out, long timeout) throws IOException
	{
		if (payload != null)
		{
			// The payload is written on every call, before any data read.
			out.write(payload);
		}
		byte[] buffer = new byte[8192];
		// Each read runs as its own task on one thread so it can be waited on with a limit; 0 or a
		// negative timeout reads directly.
		ExecutorService reader = timeout > 0 ? Executors.newSingleThreadExecutor() : null;
		try
		{
			while (true)
			{
				int n;
				if (reader == null)
				{
					n = in.read(buffer);
				}
				else
				{
					// The buffer is reused, which holds because the next read is submitted only
					// after this one is done.
					Future<Integer> read = reader.submit(() -> in.read(buffer));
					try
					{
						n = read.get(timeout, TimeUnit.MILLISECONDS);
					}
					catch (TimeoutException e)
					{
						// Interrupts the read that is still waiting.
						read.cancel(true);
						throw new IOException("No data within " + timeout + " ms.");
					}
					catch (InterruptedException | ExecutionException e)
					{
						throw new IOException("The read failed: " + ConfigUtils.getMessage(e), e);
					}
				}
				if (n < 0)
				{
					break;
				}
				out.write(buffer, 0, n);
			}
			out.flush();
		}
		finally
		{
			if (reader != null)
			{
				// Ends the reader thread on success and on failure alike.
				reader.shutdownNow();
			}
		}
	}
}
