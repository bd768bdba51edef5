package CyraLor;

/**
 * The callback a protocol factory hands to the protocols it creates.
 */
public interface Callback
{
}
