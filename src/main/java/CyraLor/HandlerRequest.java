package CyraLor;

/**
 * A request to a collection handler.
 */
public interface HandlerRequest
{
}
