package CyraLor;

/**
 * The context an entry is bound to.
 */
public interface EntryContext
{
}
