package CyraLor;

/**
 * An item of a tree: the count of items it holds.
 */
public interface TreeItem
{
	int size();
}
