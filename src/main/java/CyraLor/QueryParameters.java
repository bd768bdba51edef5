package CyraLor;

/**
 * The parameters of a query.
 */
public interface QueryParameters
{
}
