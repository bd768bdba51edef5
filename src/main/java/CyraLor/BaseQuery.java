package CyraLor;

/**
 * Base of the classes that turn a parsed statement into a request.
 */
public abstract class BaseQuery
{
}
