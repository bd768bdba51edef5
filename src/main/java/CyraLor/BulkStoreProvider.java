package CyraLor;

/**
 * A store whose tables take rows directly.
 */
public interface BulkStoreProvider extends DataStore
{
	/** The table, or null. */
	BulkTable findTable(QualifiedName name);
}
