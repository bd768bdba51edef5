package CyraLor;

import java.io.InputStream;

/**
 * An input of a stream component: the stream it reads and how long a read may wait, in milliseconds (0 for ever).
 */
public class InputPort
{
	private final InputStream input;
	private final long timeout;

	/**
	 * The timeout is stored as given; nothing here checks its range.
	 */
	public InputPort(InputStream input, long timeout)
	{
		this.input = input;
		this.timeout = timeout;
	}

	public InputStream getInputStream()
	{
		return input;
	}

	public long getTimeout()
	{
		return timeout;
	}
}
