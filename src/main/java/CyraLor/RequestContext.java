package CyraLor;

/**
 * The context of a handled request.
 */
public interface RequestContext
{
}
