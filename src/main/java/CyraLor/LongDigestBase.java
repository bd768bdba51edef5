package CyraLor;

/**
 * The SHA-512 family engine under the names digestBits and reset.
 */
public abstract class LongDigestBase extends LongDigest
{
	protected int digestBits;

	public void reset()
	{
		resetState();
	}

	/**
	 * doFinal calls restart, so an override of reset also runs after every digest.
	 */
	@Override
	protected void restart()
	{
		reset();
	}

	@Override
	protected int outputBits()
	{
		return digestBits;
	}
}
