package CyraLor;

/**
 * Base of the builders of key and login strings: digestMode says whether the built text is digested or encoded
 * (0 by default, or another mode) or kept plain (-1).
 */
public abstract class HashBuilderBase
{
	/**
	 * An int field starts at 0, so the default mode applies unless a builder sets -1.
	 */
	protected int digestMode;
}
