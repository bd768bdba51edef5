package CyraLor;

/** Slot buffer set up with 10 slots */
class TenSlotBuffer extends SlotBuffer {
	/**
	 * Fixes the slot count at 10 after the base constructor runs.
	 */
	public TenSlotBuffer() {
		super();
		setSlotCount(10);
	}
}
