package CyraLor;

/**
 * The session a query runs in.
 */
public interface Session
{
}
