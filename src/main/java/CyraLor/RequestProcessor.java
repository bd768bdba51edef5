package CyraLor;

/**
 * Processes the requests of a handler.
 */
public interface RequestProcessor
{
}
