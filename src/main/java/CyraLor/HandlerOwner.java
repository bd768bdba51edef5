package CyraLor;

/**
 * Something that owns an entity handler.
 */
public interface HandlerOwner
{
	/**
	 * Gives the entity handler this object owns.
	 */
	EntityHandler getHandler();
}
