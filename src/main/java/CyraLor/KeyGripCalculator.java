/*
 * Computes a fingerprint of a public key by feeding the key's parameters into a digest and writing
 * the result to a sink. Raw key bytes are hashed as an unsigned number. DSA, ElGamal and curve
 * keys are hashed as a series of parenthesised, length-prefixed parts, each built in one reused
 * SexpWriter and passed to the digest in a fixed order. Curve25519 and Ed25519 use the constant
 * tables below; other curves use the key's own parameters. ElGamal in FIPS mode and unknown key
 * types raise ProtocolException.
 */
package CyraLor;

class KeyGripCalculator {
    /**
     * Hashed as the a parameter for Ed25519 keys.
     */
    private static final byte[] ONE = new byte[]{1};

    /**
     * ED25519_B and ED25519_G are hashed as b and g for Ed25519 keys.
     */
    private static final byte[] ED25519_B = new byte[]{0x2d, -0x04, -0x6d, 0x11, -0x2c, -0x70, 0x01, -0x74,
            0x73, 0x38, -0x41, -0x7a, -0x78, -0x7a, 0x17, 0x67,
            -0x01, -0x71, -0x0b, -0x4e, -0x42, -0x42, 0x27, 0x54,
            -0x76, 0x14, -0x4e, 0x35, -0x14, -0x5a, -0x79, 0x4a};
    private static final byte[] ED25519_G = new byte[]{0x04,
            0x21, 0x69, 0x36, -0x2d, -0x33, 0x6e, 0x53, -0x02,
            -0x40, -0x5c, -0x1e, 0x31, -0x03, -0x2a, -0x24, 0x5c,
            0x69, 0x2c, -0x39, 0x60, -0x6b, 0x25, -0x59, -0x4e,
            -0x37, 0x56, 0x2d, 0x60, -0x71, 0x25, -0x2b, 0x1a,
            0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66,
            0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66,
            0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66,
            0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x58};
    /**
     * CURVE_A, CURVE_B and CURVE_G are hashed as a, b and g for Curve25519 keys.
     */
    private static final byte[] CURVE_A = new byte[]{0x01, -0x25, 0x41};
    private static final byte[] CURVE_B = new byte[]{0x01};
    private static final byte[] CURVE_G = new byte[]{0x04,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x09,
            0x20, -0x52, 0x19, -0x5f, -0x48, -0x60, -0x7a, -0x4c,
            -0x20, 0x1e, -0x23, 0x2c, 0x77, 0x48, -0x2f, 0x4c,
            -0x6e, 0x3d, 0x4d, 0x7e, 0x6d, 0x7c, 0x61, -0x4e,
            0x29, -0x17, -0x3b, -0x5e, 0x7e, -0x32, -0x2d, -0x27};

    /**
     * DSA and ElGamal parts use numeric true, so a sign byte may be added, while curve parts use
     * false. The order p, q, g, y for DSA and p, g, y for ElGamal is part of the hashed input, so
     * reordering the calls changes the result.
     */
    public static void computeKeyGrip(Object pubKey, Sink sink) {
        Digest md = HashUtils.newDigest(2);
        SexpWriter sw = new SexpWriter();

        try {
            if (pubKey instanceof RawKeyMaterial) {
                RawKeyMaterial material = (RawKeyMaterial) pubKey;
                writeUnsigned(md, material.keyBytes, material.keyBytes.length);
            } else if (pubKey instanceof DsaKey) {
                DsaKey dsaKey = (DsaKey) pubKey;
                writeMpi(md, dsaKey.p, 'p', true, sw);
                writeMpi(md, dsaKey.q, 'q', true, sw);
                writeMpi(md, dsaKey.g, 'g', true, sw);
                writeMpi(md, dsaKey.y, 'y', true, sw);
            } else if (pubKey instanceof ElGamalKey) {
                if (CryptoConfig.fipsMode) {
                    throw new ProtocolException(109,
                            "ElGamal is not a FIPS compliant algorithm.");
                }

                ElGamalKey eg = (ElGamalKey) pubKey;
                writeMpi(md, eg.p, 'p', true, sw);
                writeMpi(md, eg.g, 'g', true, sw);
                writeMpi(md, eg.y, 'y', true, sw);
            } else if (pubKey instanceof PublicKey) {
                writeCurveKey(md, (PublicKey) pubKey, sw);
            } else {
                throw new ProtocolException(109,
                        "Cannot get KeyGrip: unknown public-key algorithm.");
            }

            // Clears the last part so the writer can take the digest output instead.
            sw.reset();

            // The digest is finished with the configured flags and its output written into sw;
            // those bytes and their length then go to the sink.
            HashUtils.finishDigest(md, CryptoConfig.keyGripFlags, 0);
            HashUtils.digestTo(md, sw);

            HashUtils.writeTo(sw.toByteArray(), sw.length(), sink);
        } catch (KeyException e) {
            throw new ProtocolException(e);
        }
    }

    /**
     * Hashes p, then a, b and g, then n and q, all with numeric false.
     */
    private static void writeCurveKey(Digest md, PublicKey key, SexpWriter sw)
            throws KeyException {
        KeyParams ps = key.getCurveParams();

        writeMpi(md, ps.prime, 'p', false, sw);

        if (key.isCurve25519()) {
            writeMpi(md, CURVE_A, 'a', false, sw);
            writeMpi(md, CURVE_B, 'b', false, sw);
            writeMpi(md, CURVE_G, 'g', false, sw);
        } else if (key.isEd25519()) {
            writeMpi(md, ONE, 'a', false, sw);
            writeMpi(md, ED25519_B, 'b', false, sw);
            writeMpi(md, ED25519_G, 'g', false, sw);
        } else {
            // For other curves the generator is encoded from the key parameters' gx and gy.
            byte[] cg = KeyParams.encodePoint(
                    ps.gx, ps.gy, ps, false, false);

            writeMpi(md, ps.coeffA, 'a', false, sw);
            writeMpi(md, ps.coeffB, 'b', false, sw);
            writeMpi(md, cg, 'g', false, sw);
        }

        writeMpi(md, ps.order, 'n', false, sw);

        // If the key holds its public point in raw or encoded form, publicPoint is hashed;
        // otherwise getEncodedPoint(false) supplies it.
        if (key.hasRawPublicPoint() || key.hasEncodedPublicPoint()) {
            writeMpi(md, key.publicPoint, 'q', false, sw);
        } else {
            writeMpi(md, key.getEncodedPoint(false), 'q', false, sw);
        }
    }

    private static void writeMpi(Digest md, byte[] arr, char label,
                                 boolean numeric, SexpWriter sw) throws KeyException {
        // Leading zero bytes are skipped, but not those of a curve's point, and an all-zero array
        // gives length 0. When numeric and the top bit is set, a 0 byte is prefixed and counted in the length. For example, {0,
        // 0x80, 1} becomes "(1:p3:" followed by 0, 0x80, 1 and ")".
        // The shared writer holds only this part, so each part is hashed once.
        sw.reset();
        int s = 0;
        int e = arr.length;

        // libgcrypt hashes a curve's point q whole, such as the 32 octets of an Ed25519 key.
        for (; (numeric || label != 'q') && s < e && arr[s] == 0; s++) {
        }

        // Tested after skipping, so it checks the first non-zero byte; an empty or all-zero array
        // never gets the prefix.
        boolean prefixZero = numeric && (s < e) && ((arr[s] & 0x80) != 0);
        int arrLen = e - s;

        sw.appendText("(1:");
        sw.appendChar(label);
        // The length written counts the bytes actually appended, the added zero included.
        sw.appendNumber(prefixZero ? arrLen + 1 : arrLen);
        sw.appendChar(':');

        if (prefixZero) {
            sw.appendChar('\0');
        }

        sw.appendBytes(arr, s, arrLen);
        sw.appendChar(')');

        byte[] sexp = sw.toByteArray();
        HashUtils.update(md, sexp, 0, sexp.length);
    }

    /**
     * Same leading-zero and sign rules as writeMpi with numeric true, but without the
     * length-prefixed framing; an empty or all-zero array hashes nothing. Example: {0, 0x90, 2}
     * hashes a 0 byte, then 0x90 and 2.
     */
    private static void writeUnsigned(Digest md, byte[] arr, int len)
            throws KeyException {
        int s = 0;
        int e = len;

        for (; s < e && arr[s] == 0; s++) {
        }

        if (s < e) {
            if ((arr[s] & 0x80) != 0) {
                byte[] sign = new byte[1];
                HashUtils.update(md, sign, 0, sign.length);
            }

            HashUtils.update(md, arr, s, e - s);
        }
    }
}
