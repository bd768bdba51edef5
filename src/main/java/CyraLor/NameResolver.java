package CyraLor;

/**
 * Resolves the names a query uses to the names of a schema.
 */
public interface NameResolver
{
	/** The schema's name for the given one, or null when there is none. */
	String resolve(String name);
}
