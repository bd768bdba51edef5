package CyraLor;

/**
 * Handles the messages of one exchange of a B2B protocol (sending, receipts).
 */
public interface MessageHandler
{
}
