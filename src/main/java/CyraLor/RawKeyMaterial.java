package CyraLor;

/**
 * A public key given by one number, hashed as it is stored: the RSA modulus n.
 */
public class RawKeyMaterial
{
	public byte[] keyBytes;

	/**
	 * The array is kept, not copied, so later changes to it show here.
	 */
	public RawKeyMaterial(byte[] keyBytes)
	{
		this.keyBytes = keyBytes;
	}
}
