package CyraLor;

/**
 * The handler a protocol factory hands to the protocols it creates.
 */
public interface Handler
{
}
