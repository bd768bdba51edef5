package CyraLor;

/**
 * Builds the SQL text of the engine's statements.
 */
public interface QueryBuilder
{
}
