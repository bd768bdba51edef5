package CyraLor;

/**
 * A DSA key (FIPS 186-4): the domain parameters p, q, g, the public y and, for signing, the private x, each an
 * unsigned big-endian number.
 */
public class DsaKey
{
	public byte[] p;
	public byte[] q;
	public byte[] g;
	public byte[] y;
	public byte[] x;
}
