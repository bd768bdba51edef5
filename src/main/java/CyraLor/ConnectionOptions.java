package CyraLor;

/**
 * What a QUIC connection logs: trace adds state dumps to the log.
 */
public class ConnectionOptions
{
	private boolean trace;

	public boolean isTraceEnabled()
	{
		return trace;
	}

	public void setTraceEnabled(boolean trace)
	{
		this.trace = trace;
	}
}
