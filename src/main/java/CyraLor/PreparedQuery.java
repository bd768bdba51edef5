package CyraLor;

/**
 * A prepared statement of the engine.
 */
public interface PreparedQuery
{
}
