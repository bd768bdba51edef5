package CyraLor;

/**
 * Runs the tasks a listener is given.
 */
public interface TaskHandler
{
}
