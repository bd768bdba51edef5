/*
 * Computes an HMAC-SHA256 tag of 32 bytes over the data with the given key.
 */
package CyraLor;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 (RFC 2104, FIPS 180-4), from the JDK.
 */
public final class HmacFactory
{
	private HmacFactory()
	{
	}

	public static byte[] computeHmac(byte[] data, byte[] key) throws java.security.GeneralSecurityException
	{
		// Each call uses a new Mac, so concurrent callers share no state.
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data);
	}
}
