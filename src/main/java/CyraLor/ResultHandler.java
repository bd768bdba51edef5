package CyraLor;

/**
 * Receives the records a request yields. Handlers override the one method that suits them; the calls chain
 * handleResponse, parseResponse, readRows, so whichever is overridden receives every record.
 */
public interface ResultHandler
{
	default void handleResponse(Record record) throws ConnectorException
	{
		parseResponse(record);
	}

	default void parseResponse(Record record) throws ConnectorException
	{
		readRows(record);
	}

	/**
	 * The end of the chain: a handler that overrides nothing drops every record.
	 */
	default void readRows(Record record) throws ConnectorException
	{
	}
}
