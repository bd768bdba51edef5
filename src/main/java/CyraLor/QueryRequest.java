package CyraLor;

/**
 * A statement that a DataStore runs at once, giving a cursor over its rows.
 */
public class QueryRequest extends SqlCommand
{
	/**
	 * Both arguments go unchanged to SqlCommand.
	 */
	public QueryRequest(RequestHandle handle, int kind)
	{
		super(handle, kind);
	}
}
