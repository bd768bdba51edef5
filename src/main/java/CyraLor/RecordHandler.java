package CyraLor;

/**
 * A result handler that takes each record through onRecord.
 */
public interface RecordHandler extends ResultHandler
{
	void onRecord(Record record) throws ConnectorException;

	/**
	 * Goes straight to onRecord, so parseResponse and readRows are never called.
	 */
	@Override
	default void handleResponse(Record record) throws ConnectorException
	{
		onRecord(record);
	}
}
