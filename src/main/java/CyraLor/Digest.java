package CyraLor;

import java.security.MessageDigest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.AEADBlockCipher;

/**
 * A keyed AEAD cipher set up for one chunk (decrypting, or encrypting to get a tag), or a hash in progress.
 */
public class Digest
{
	private final AEADBlockCipher cipher;
	private final MessageDigest hash;
	private byte[] result;

	Digest(AEADBlockCipher cipher)
	{
		this.cipher = cipher;
		this.hash = null;
	}

	Digest(MessageDigest hash)
	{
		this.cipher = null;
		this.hash = hash;
	}

	/** Decrypts one chunk (its ciphertext followed by its tag); a tag that does not match raises KeyException. */
	public byte[] process(byte[] in, int offset, int length, boolean last) throws KeyException
	{
		return run(in, offset, length);
	}

	/** Encrypts the input and returns the ciphertext followed by the tag; for empty input, the tag alone. */
	public byte[] doFinal(byte[] in, int offset, int length, boolean last) throws KeyException
	{
		return run(in, offset, length);
	}

	private byte[] run(byte[] in, int offset, int length) throws KeyException
	{
		byte[] out = new byte[cipher.getOutputSize(length)];
		int n = cipher.processBytes(in, offset, length, out, 0);
		try
		{
			n += cipher.doFinal(out, n);
		}
		catch (InvalidCipherTextException e)
		{
			throw new KeyException("The AEAD authentication tag does not match.");
		}
		return n == out.length ? out : java.util.Arrays.copyOf(out, n);
	}

	void update(byte[] data, int offset, int length)
	{
		hash.update(data, offset, length);
	}

	/** Completes the hash; its value, as raw bytes or as upper-case hex text, is then what result gives. */
	void finish(boolean hex)
	{
		result = hash.digest();
		if (hex)
		{
			result = java.util.HexFormat.of().withUpperCase().formatHex(result).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		}
	}

	byte[] result()
	{
		return result;
	}
}
