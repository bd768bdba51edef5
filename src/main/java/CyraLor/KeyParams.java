package CyraLor;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;

/**
 * The domain parameters of an elliptic curve, unsigned big-endian: the field prime, the coefficients a and b, the
 * base point (gx, gy) and its order. Named curves come from BouncyCastle's table; Ed25519 and Curve25519 carry
 * their prime and order only.
 */
public class KeyParams
{
	public static final String ED25519 = "1.3.6.1.4.1.11591.15.1";
	public static final String CURVE25519 = "1.3.6.1.4.1.3029.1.5.1";
	private static final BigInteger P25519 = BigInteger.TWO.pow(255).subtract(BigInteger.valueOf(19));
	private static final BigInteger L25519 = BigInteger.TWO.pow(252).add(new BigInteger("27742317777372353535851937790883648493"));

	public byte[] prime;
	public byte[] coeffA;
	public byte[] coeffB;
	public byte[] gx;
	public byte[] gy;
	public byte[] order;
	private int fieldSize;

	/** The parameters of the curve with that object identifier. */
	public static KeyParams forCurve(String oid) throws KeyException
	{
		KeyParams k = new KeyParams();
		// The 25519 curves set only prime, order and fieldSize. coeffA, coeffB, gx and gy stay
		// null.
		if (oid.equals(ED25519) || oid.equals(CURVE25519))
		{
			k.prime = unsigned(P25519);
			k.order = unsigned(L25519);
			k.fieldSize = 32;
			return k;
		}
		// getByOID returns null for an identifier the table lacks, which becomes the KeyException
		// below.
		X9ECParameters curve = ECNamedCurveTable.getByOID(new ASN1ObjectIdentifier(oid));
		if (curve == null)
		{
			throw new KeyException("Unknown curve " + oid);
		}
		k.prime = unsigned(curve.getCurve().getField().getCharacteristic());
		k.coeffA = unsigned(curve.getCurve().getA().toBigInteger());
		k.coeffB = unsigned(curve.getCurve().getB().toBigInteger());
		k.gx = unsigned(curve.getG().getAffineXCoord().toBigInteger());
		k.gy = unsigned(curve.getG().getAffineYCoord().toBigInteger());
		k.order = unsigned(curve.getN());
		// Bytes per coordinate, rounded up: a 521-bit field gives 65 + 1 = 66.
		k.fieldSize = curve.getCurve().getFieldSize() / 8 + (curve.getCurve().getFieldSize() % 8 == 0 ? 0 : 1);
		return k;
	}

	private static byte[] unsigned(BigInteger n)
	{
		byte[] b = n.toByteArray();
		// toByteArray adds a leading zero byte when the top bit is set, so 128 gives 00 80,
		// trimmed to 80. Zero comes back as an empty array.
		return b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
	}

	/** The uncompressed SEC 1 encoding 04 || X || Y, each coordinate left-padded to the field size. */
	public static byte[] encodePoint(byte[] x, byte[] y, KeyParams params, boolean compressed, boolean reserved)
	{
		// x and y must be at most size bytes. Shorter ones are left-padded by the zeros of the new
		// array.
		int size = params.fieldSize;
		byte[] point = new byte[1 + 2 * size];
		point[0] = 4;
		System.arraycopy(x, 0, point, 1 + size - x.length, x.length);
		System.arraycopy(y, 0, point, 1 + 2 * size - y.length, y.length);
		return point;
	}
}
