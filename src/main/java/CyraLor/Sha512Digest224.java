package CyraLor;

/**
 * SHA-512/224 digest: SHA-512 with its own initial hash values and a 224-bit output.
 */
public class Sha512Digest224
        extends LongDigest {

    /**
     * Output is 224 bits; resetState loads the SHA-512/224 starting values.
     */
    public Sha512Digest224() {
        digestLength = 224;
        resetState();
    }

    /**
     * Returns a copy of this digest with the same state.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A new instance is created and the running state is copied in, so both digests can
        // continue independently.
        Sha512Digest224 d = new Sha512Digest224();
        copyTo(d);

        return d;
    }

    @Override
    public void resetState() {
        // The base reset runs first; the eight words set here then overwrite the generic starting
        // values.
        super.resetState();

        /* SHA-512/224 initial hash value */
        state[0] = 0x8c3d37c819544da2L;
        state[1] = 0x73e1996689dcd4d6L;
        state[2] = 0x1dfab7ae32ff9c82L;
        state[3] = 0x679dd514582f9fcfL;
        state[4] = 0x0f6d2b697bd44da8L;
        state[5] = 0x77e36f7304c48942L;
        state[6] = 0x3f9d85a86a1d36c8L;
        state[7] = 0x1112e6ad91d692a1L;
    }
}
