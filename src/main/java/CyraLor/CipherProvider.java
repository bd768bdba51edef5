package CyraLor;

/**
 * Signs and verifies with a DSA key.
 */
public interface CipherProvider
{
	void init(DsaKey params) throws KeyException;

	DsaKey getParams();

	void reset();

	byte[] sign(byte[] message, String algorithm, int mode) throws KeyException;

	/**
	 * The message comes before the signature here, the reverse of CipherCore.verify.
	 */
	boolean verify(byte[] message, byte[] signature, String algorithm) throws KeyException;
}
