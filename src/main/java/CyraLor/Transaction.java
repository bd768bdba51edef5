package CyraLor;

/**
 * The transaction a query runs in.
 */
public interface Transaction
{
}
