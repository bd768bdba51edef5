package CyraLor;

/**
 * Per-thread flags for interrupts that a wait swallowed: when trackInterrupts is set on a thread, such an interrupt
 * is noted in interrupted.
 */
public final class InterruptFlags
{
	/**
	 * Both flags start false on every thread and keep a value until that thread sets it again.
	 */
	public static final ThreadLocal<Boolean> trackInterrupts = ThreadLocal.withInitial(() -> Boolean.FALSE);
	public static final ThreadLocal<Boolean> interrupted = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private InterruptFlags()
	{
	}
}
