package CyraLor;

/**
 * The kinds of node a rewrite context finds in a query.
 */
public enum NodeType
{
	Join
}
