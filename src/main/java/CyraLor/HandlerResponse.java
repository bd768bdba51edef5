package CyraLor;

/**
 * The response of a collection handler.
 */
public interface HandlerResponse
{
}
