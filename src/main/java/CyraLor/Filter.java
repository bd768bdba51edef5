package CyraLor;

/**
 * What a rewrite rule gives back for a query: the query to run instead.
 */
public interface Filter
{
}
