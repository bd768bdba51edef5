package CyraLor;

/**
 * The channel a connection's configuration was made for.
 */
public interface ConnectionChannel
{
}
