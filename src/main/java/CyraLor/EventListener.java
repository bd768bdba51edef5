package CyraLor;

/**
 * A listener attached to an entry.
 */
public interface EventListener
{
}
