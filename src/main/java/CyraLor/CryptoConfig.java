package CyraLor;

/**
 * Settings shared by the cryptographic parts.
 */
public final class CryptoConfig
{
	public static final byte[] EMPTY_BYTES = new byte[0];
	/** When set, algorithms that FIPS 140 does not approve (ElGamal) are refused. */
	public static boolean fipsMode = false;
	/** How HashUtils.digestTo writes a keygrip: 0 for the raw 20 bytes, HashUtils.HEX for upper-case hex text. */
	public static int keyGripFlags = 0;

	private CryptoConfig()
	{
	}
}
