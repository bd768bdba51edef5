package CyraLor;

/**
 * Listens to the updates of a transaction.
 */
public interface UpdateTransactionListener
{
}
