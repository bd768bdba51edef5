package CyraLor;

/**
 * A node of a parsed statement that holds others.
 */
public interface ParseNode
{
}
