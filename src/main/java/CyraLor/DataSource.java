package CyraLor;

/**
 * Where the rows a reader reads come from: a DataStore.
 */
public interface DataSource
{
}
