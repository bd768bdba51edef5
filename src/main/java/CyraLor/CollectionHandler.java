package CyraLor;

/**
 * Marks a handler of collection requests.
 */
public interface CollectionHandler
{
}
