package CyraLor;

/**
 * An item under a query node: a table, a condition or a nested query.
 */
public interface QueryItem
{
}
