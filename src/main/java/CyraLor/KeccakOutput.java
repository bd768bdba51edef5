/*
 * Produces a Keccak sponge output of digestBits bits from the buffered input. squeeze pads the
 * buffer to whole rate blocks and absorbs it, then reads the rate lanes of the state low byte
 * first until enough bytes are collected, absorbing further blocks when more output is needed.
 * setBitLength changes digestBits, the length squeeze uses.
 */
package CyraLor;

class KeccakOutput extends KeccakCore
{
    protected int outputBits = 256;

    public KeccakOutput()
    {
        digestBits = 512;
        // 136 bytes is 17 lanes of 8 bytes, the part of the 25-lane state that squeeze reads from.
        rateBytes = 136;
    }

    public void setBitLength(int outputBits) throws KeyException
    {
        digestBits = outputBits;
    }

    @Override
    protected byte[] squeeze()
    {
        byte[] tmp = padInput(buffer, bufferLength);

        // With the default digestBits of 512 this is 64 bytes, so a single pass over the 136 rate
        // bytes is enough.
        digest = new byte[digestBits / 8];
        int start = 0;
        while (start < digestBits / 8)
        {
            absorb(tmp, rateBytes);

            for (int y = 0; y < 5; y++)
            {
                for (int x = 0; x < 5; x++)
                {
                    // Lanes are visited in index order x + 5y, and only the first rateBytes / 8
                    // (17 by default) count as rate lanes.
                    if (x + 5 * y < rateBytes / 8)
                    {
                        long lane = state[x][y];
                        for (int b = 0; b < 8 && start < digestBits / 8; b++)
                        {
                            digest[start] = (byte)lane;
                            start++;
                            lane >>= 8;
                        }
                    }
                }
            }
            // Later passes absorb a fresh zero-filled block of rateBytes before more lanes are
            // read.
            tmp = new byte[rateBytes];
        }
        return digest;
    }

    private byte[] padInput(byte[] input, int length)
    {
        // The length is rounded up to the next multiple of rateBytes, and an exact multiple gains
        // a whole extra block: 10 bytes gives 136, and 136 gives 272.
        byte[] result = new byte[length + rateBytes - length % rateBytes];
        System.arraycopy(input, 0, result, 0, length);
        // domain padding byte after the data, high bit at the end of the rate
        result[length] = 31;
        int mask = -1;
        // -1 << 7 narrows to the byte 0x80, which is XORed into the byte at index rateBytes - 1.
        result[rateBytes - 1] ^= mask << 7;
        return result;
    }
}
