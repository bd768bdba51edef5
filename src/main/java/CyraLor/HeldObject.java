package CyraLor;

/**
 * A value handed back through a ValueHolder.
 */
public interface HeldObject
{
}
