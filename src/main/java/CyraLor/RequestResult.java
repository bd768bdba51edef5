package CyraLor;

/**
 * The result of a handled request.
 */
public interface RequestResult
{
}
