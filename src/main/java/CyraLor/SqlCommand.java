package CyraLor;

/**
 * A statement to prepare on a store: its SQL text with the values bound to it. For a store that does not precompile
 * it is the prepared statement too.
 */
public class SqlCommand implements DbStatement
{
	private final RequestHandle handle;

	/** kind: 1 for a text command, the only kind the stores take. */
	public SqlCommand(RequestHandle handle, int kind)
	{
		this.handle = handle;
	}

	public RequestHandle getHandle()
	{
		return handle;
	}

	@Override
	public void close()
	{
	}
}
