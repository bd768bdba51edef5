package CyraLor;

/**
 * The cached schemas of a connection.
 */
public interface SchemaCache
{
}
