package CyraLor;

/**
 * The session a thread serves: the service it runs.
 */
public interface SessionContext
{
	ServiceDescriptor getDescriptor();
}
