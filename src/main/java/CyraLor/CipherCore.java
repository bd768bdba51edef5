/*
 * Signs and verifies DSA signatures through the JDK's Signature and KeyFactory. setKey must come
 * first, with p, q and g present. sign builds the private key from x and verify builds the public
 * key from y, anew on each call. The mode, which reset returns to 0 (DER), picks the signature
 * form through the algorithm name.
 */
package CyraLor;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA signatures (FIPS 186-4) with the JDK. The algorithm names the hash (SHA1, SHA256, ...); the mode picks the
 * signature form: DER (0) or r || s (P1363_FORMAT).
 */
public class CipherCore
{
	public static final int P1363_FORMAT = 1;

	private DsaKey key;
	private int mode;

	public void setKey(DsaKey key) throws KeyException
	{
		// Only the domain parameters are checked; a missing x or y fails later in sign or verify
		// and surfaces as a KeyException.
		if (key == null || key.p == null || key.q == null || key.g == null)
		{
			throw new KeyException("The DSA key lacks its domain parameters.");
		}
		this.key = key;
	}

	public void reset()
	{
		mode = 0;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/** Signs the message with the private x. */
	public byte[] sign(byte[] message, String algorithm) throws KeyException
	{
		try
		{
			Signature signer = Signature.getInstance(name(algorithm));
			signer.initSign(KeyFactory.getInstance("DSA").generatePrivate(new DSAPrivateKeySpec(n(key.x), n(key.p), n(key.q), n(key.g))));
			signer.update(message);
			return signer.sign();
		}
		catch (GeneralSecurityException | RuntimeException e)
		{
			throw new KeyException("DSA signing failed: " + ConfigUtils.getMessage(e));
		}
	}

	/** Checks a signature of the message with the public y. */
	public boolean verify(byte[] signature, String algorithm, byte[] message) throws KeyException
	{
		try
		{
			Signature verifier = Signature.getInstance(name(algorithm));
			verifier.initVerify(KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(n(key.y), n(key.p), n(key.q), n(key.g))));
			verifier.update(message);
			return verifier.verify(signature);
		}
		catch (java.security.SignatureException e)
		{
			// A malformed signature, such as bad DER or the wrong length, counts as a failed check
			// rather than an error.
			return false;
		}
		catch (GeneralSecurityException | RuntimeException e)
		{
			throw new KeyException("DSA verification failed: " + ConfigUtils.getMessage(e));
		}
	}

	private String name(String algorithm)
	{
		// "sha-256" gives "SHA256withDSA", or "SHA256withDSAinP1363Format" in P1363_FORMAT mode.
		return algorithm.toUpperCase().replace("-", "") + "withDSA" + (mode == P1363_FORMAT ? "inP1363Format" : "");
	}

	private static BigInteger n(byte[] unsigned)
	{
		// Signum 1 reads the bytes as unsigned big-endian, so a set top bit never makes the value
		// negative.
		return new BigInteger(1, unsigned);
	}
}
