package CyraLor;

/**
 * A fixed number of slots, each holding an object.
 */
public class SlotBuffer
{
	protected Object[] slots = new Object[0];

	public void setSlotCount(int count)
	{
		// Replaces the slots. Earlier objects are dropped, and every slot starts null.
		slots = new Object[count];
	}
}
