package CyraLor;

/**
 * A cursor over the result of a query.
 */
public interface ResultCursor extends NodeResultCursor
{
}
