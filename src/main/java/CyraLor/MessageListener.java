package CyraLor;

/**
 * Receives the body of a multipart part as it is produced.
 */
public interface MessageListener
{
}
