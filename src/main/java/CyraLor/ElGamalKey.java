package CyraLor;

/**
 * An ElGamal public key: p, g and y, unsigned big-endian.
 */
public class ElGamalKey
{
	public byte[] p;
	public byte[] g;
	public byte[] y;
}
