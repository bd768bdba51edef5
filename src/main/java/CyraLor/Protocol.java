package CyraLor;

/**
 * A protocol that a ProtocolFactory creates for a connection.
 */
public interface Protocol
{
}
