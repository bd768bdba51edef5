package CyraLor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.modes.OCBBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * OpenPGP algorithm helpers: names and sizes by the RFC 4880 ids, AES AEAD ciphers (EAX = 1, OCB = 2; from
 * BouncyCastle), hashes (from the JDK), and the texts of the packet errors.
 */
public final class HashUtils
{
	/** A keyGripFlags bit: write the digest as upper-case hex text instead of raw bytes. */
	public static final int HEX = 1;

	private static final Map<Integer, String> ERRORS = Map.of(
		108, "Unsupported packet version or algorithm.",
		109, "Unsupported public-key algorithm.",
		112, "The operation is not supported by this packet.",
		113, "The packet cannot be written before its header values are known.",
		130, "Decryption failed: the data is corrupt or the key is wrong.");
	private static final Map<Integer, String> CIPHERS = Map.of(7, "AES-128", 8, "AES-192", 9, "AES-256");
	private static final Map<Integer, String> HASHES = Map.of(1, "MD5", 2, "SHA-1", 8, "SHA-256", 9, "SHA-384", 10, "SHA-512",
		11, "SHA-224");

	private HashUtils()
	{
	}

	/** The tag length of an AEAD algorithm: 16 bytes for EAX and OCB. */
	public static int getAeadTagLength(int aead)
	{
		return 16;
	}

	public static String getErrorMessage(int code)
	{
		// An unknown code gives "Error 7." for 7.
		return ERRORS.getOrDefault(code, "Error " + code + ".");
	}

	public static String getCipherName(int cipher)
	{
		// An id outside 7 to 9 gives "Unknown (5)" for 5.
		return CIPHERS.getOrDefault(cipher, "Unknown (" + cipher + ")");
	}

	public static String getAeadName(int aead)
	{
		return aead == 1 ? "EAX" : aead == 2 ? "OCB" : "Unknown (" + aead + ")";
	}

	public static void appendHex(byte[] data, int length, Sink text)
	{
		// Writes only the first length bytes: {0x0A, 0xFF} gives "0AFF".
		text.append(java.util.HexFormat.of().withUpperCase().formatHex(data, 0, length));
	}

	/** An AES cipher in EAX or OCB mode over the nonce and associated data; decrypt false encrypts. */
	public static Digest createCipher(byte cipherAlgorithm, byte aeadAlgorithm, byte[] key, byte[] nonce, byte[] associatedData,
		int tagLength, boolean decrypt)
	{
		// The id only has to be one of 7, 8 or 9; AES takes its size from the key's length (16, 24
		// or 32 bytes).
		if (!CIPHERS.containsKey((int)cipherAlgorithm))
		{
			throw new ProtocolException(108, "Do not support cipher algorithm ID " + cipherAlgorithm);
		}
		// OCB takes two AES engines, one for its hash part and one for the data.
		AEADBlockCipher cipher = aeadAlgorithm == 1 ? new EAXBlockCipher(AESEngine.newInstance())
			: new OCBBlockCipher(AESEngine.newInstance(), AESEngine.newInstance());
		// BouncyCastle takes the tag size in bits: 16 bytes become 128; its first argument is true
		// for encryption.
		cipher.init(!decrypt, new AEADParameters(new KeyParameter(key), tagLength * 8, nonce, associatedData));
		return new Digest(cipher);
	}

	/** A hash by its RFC 4880 id (2 is SHA-1). */
	public static Digest newDigest(int hashAlgorithm)
	{
		try
		{
			// An unknown id maps to "?", which getInstance rejects, so it ends as error 109.
			return new Digest(MessageDigest.getInstance(HASHES.getOrDefault(hashAlgorithm, "?")));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new ProtocolException(e, 109, "Unsupported hash algorithm " + hashAlgorithm + ".");
		}
	}

	public static void update(Digest digest, byte[] data, int offset, int length) throws KeyException
	{
		digest.update(data, offset, length);
	}

	/** Completes the hash; with the HEX flag, digestTo writes it as upper-case hex text. */
	public static void finishDigest(Digest digest, int flags, int reserved)
	{
		digest.finish((flags & HEX) != 0);
	}

	public static void digestTo(Digest digest, SexpWriter out)
	{
		out.appendBytes(digest.result(), 0, digest.result().length);
	}

	public static void writeTo(byte[] data, int length, Sink sink)
	{
		sink.write(data, length);
	}
}
