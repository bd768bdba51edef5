package CyraLor;

import java.util.HashMap;
import java.util.Map;

/**
 * A component of a stream pipeline, known by its id, with numbered input and output ports.
 */
public abstract class StreamComponent
{
	private final long id;
	private final Map<Integer, InputPort> inputs = new HashMap<Integer, InputPort>();
	private final Map<Integer, OutputPort> outputs = new HashMap<Integer, OutputPort>();

	protected StreamComponent(long id)
	{
		this.id = id;
	}

	public long getId()
	{
		return id;
	}

	public abstract void execute() throws ProtocolException;

	/** Data the component writes before what it processes. */
	public abstract void setPayload(byte[] data);

	public void bindInput(int n, InputPort port) throws ProtocolException
	{
		// A port bound again under the same number replaces the earlier one.
		inputs.put(n, port);
	}

	public void bindOutput(int n, OutputPort port) throws ProtocolException
	{
		outputs.put(n, port);
	}

	public InputPort getInputPort(int n)
	{
		return port(inputs, n);
	}

	public OutputPort getOutputPort(int n)
	{
		return port(outputs, n);
	}

	private <T> T port(Map<Integer, T> ports, int n)
	{
		// A port never bound raises ProtocolException instead of giving null.
		T port = ports.get(n);
		if (port == null)
		{
			throw new ProtocolException(0, "Component " + id + " has no port " + n + ".");
		}
		return port;
	}
}
