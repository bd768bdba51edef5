package CyraLor;

/**
 * A settings node that marks a place in the tree.
 */
public interface MarkerBase
{
}
