package CyraLor;

import java.io.OutputStream;

/**
 * An output of a stream component: the stream it writes; it must be opened before it is written.
 */
public class OutputPort
{
	/**
	 * The stream is fixed at construction; only the open flag changes.
	 */
	private final OutputStream output;
	private boolean open;

	public OutputPort(OutputStream output)
	{
		this.output = output;
	}

	public void open()
	{
		open = true;
	}

	public boolean isOpen()
	{
		return open;
	}

	public OutputStream getOutputStream()
	{
		return output;
	}
}
