package CyraLor;

/**
 * An elliptic-curve public key: its curve (by object identifier) and its point. The OpenPGP form of an Ed25519 or
 * Curve25519 point (0x40 followed by 32 bytes) is kept as the 32 bytes alone; other points as their SEC 1 encoding.
 */
public class PublicKey
{
	private final String curveOid;
	public byte[] publicPoint;
	private final boolean rawPoint;

	public PublicKey(String curveOid, byte[] point)
	{
		this.curveOid = curveOid;
		// Only a 33-byte point starting with 0x40 is taken as the OpenPGP native form. Bytes 1..32
		// are kept.
		this.rawPoint = point.length == 33 && point[0] == 0x40;
		this.publicPoint = rawPoint ? java.util.Arrays.copyOfRange(point, 1, 33) : point;
	}

	public KeyParams getCurveParams() throws KeyException
	{
		return KeyParams.forCurve(curveOid);
	}

	public boolean isCurve25519()
	{
		return KeyParams.CURVE25519.equals(curveOid);
	}

	public boolean isEd25519()
	{
		return KeyParams.ED25519.equals(curveOid);
	}

	/** True for a 32-byte Ed25519 or Curve25519 point. */
	public boolean hasRawPublicPoint()
	{
		return rawPoint;
	}

	/** True for a point given in its SEC 1 encoding. */
	public boolean hasEncodedPublicPoint()
	{
		// False for a null or empty point.
		return !rawPoint && publicPoint != null && publicPoint.length > 0;
	}

	/** The SEC 1 encoding of the point; only the uncompressed form is kept. */
	public byte[] getEncodedPoint(boolean compressed)
	{
		// The compressed flag is not used; the point is returned as stored.
		return publicPoint;
	}
}
