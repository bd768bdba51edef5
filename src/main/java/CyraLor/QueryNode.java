package CyraLor;

/**
 * A node of a query a field policy walks.
 */
public interface QueryNode
{
}
