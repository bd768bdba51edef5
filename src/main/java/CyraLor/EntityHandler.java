package CyraLor;

/**
 * Handles the entities of a template node.
 */
public interface EntityHandler
{
}
