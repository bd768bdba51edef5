package CyraLor;

/**
 * A connection that relation providers read parent tables through.
 */
public interface DataConnection
{
	/** The rows of a SELECT on this connection, each as a Record keyed by column name. */
	java.util.List<Record> query(String sql) throws ConnectorException;
}
