package CyraLor;

/**
 * A method of an API that a handler serves.
 */
public interface ApiMethod
{
}
