package CyraLor;

/**
 * Marks a handler of typed requests.
 */
public interface HandlerMarker
{
}
