package CyraLor;

/**
 * A request handed along a chain of nodes.
 */
public interface NodeRequest
{
}
