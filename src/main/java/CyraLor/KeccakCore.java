package CyraLor;

/**
 * The Keccak sponge (FIPS 202): Keccak-f[1600] over a 5x5 state of little-endian lanes. Subclasses set rateBytes
 * and digestBits and pad the tail in squeeze.
 */
public abstract class KeccakCore
{
	/**
	 * Iota round constants, one per round of the 24. RC[round] is XORed into lane (0,0) only.
	 */
	private static final long[] RC = {
		0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L, 0x000000000000808bL,
		0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L, 0x000000000000008aL, 0x0000000000000088L,
		0x0000000080008009L, 0x000000008000000aL, 0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L,
		0x8000000000008003L, 0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
		0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L
	};
	/**
	 * Rho rotation amounts, indexed [x][y] like state[x][y].
	 */
	private static final int[][] ROTATION = {
		{0, 36, 3, 41, 18}, {1, 44, 10, 45, 2}, {62, 6, 43, 15, 61}, {28, 55, 25, 21, 56}, {27, 20, 39, 8, 14}
	};

	protected int digestBits;
	protected int rateBytes;
	// Sized for the largest rate (168 bytes), since rateBytes is set after this constructor.
	protected byte[] buffer = new byte[168];
	protected int bufferLength;
	protected byte[] digest;
	protected long[][] state = new long[5][5];

	protected abstract byte[] squeeze();

	public void reset()
	{
		state = new long[5][5];
		bufferLength = 0;
	}

	public void update(byte[] in, int off, int len)
	{
		while (len > 0)
		{
			// rateBytes must be set before update is called. With 0, no bytes are taken and the
			// loop never ends.
			int n = Math.min(len, rateBytes - bufferLength);
			System.arraycopy(in, off, buffer, bufferLength, n);
			bufferLength += n;
			off += n;
			len -= n;
			// A full block is absorbed at once, so bufferLength stays below rateBytes between
			// calls and squeeze sees only the tail.
			if (bufferLength == rateBytes)
			{
				absorb(buffer, rateBytes);
				bufferLength = 0;
			}
		}
	}

	/** Writes digestBits/8 bytes of output to out at off, resets, and returns the byte count written. */
	public int doFinal(byte[] out, int off)
	{
		byte[] result = squeeze();
		// out needs result.length free bytes from off, else arraycopy throws.
		System.arraycopy(result, 0, out, off, result.length);
		reset();
		return result.length;
	}

	/** XORs len bytes (whole rate blocks) into the lanes, running the permutation after each block. */
	protected void absorb(byte[] data, int len)
	{
		for (int start = 0; start < len; start += rateBytes)
		{
			for (int i = 0; i < rateBytes / 8; i++)
			{
				long lane = 0;
				// Reading bytes 7 down to 0 makes the first byte the least significant: bytes 01
				// 00 .. 00 give lane 1.
				for (int b = 7; b >= 0; b--)
				{
					lane = (lane << 8) | (data[start + i * 8 + b] & 0xff);
				}
				// Lane i sits at x = i % 5, y = i / 5. With rateBytes 136, lane 16 goes to
				// state[1][3].
				state[i % 5][i / 5] ^= lane;
			}
			permute();
		}
	}

	private void permute()
	{
		long[][] a = state;
		long[] c = new long[5];
		long[][] b = new long[5][5];
		for (int round = 0; round < 24; round++)
		{
			for (int x = 0; x < 5; x++)
			{
				c[x] = a[x][0] ^ a[x][1] ^ a[x][2] ^ a[x][3] ^ a[x][4];
			}
			for (int x = 0; x < 5; x++)
			{
				// Theta: each column takes the parity of its left neighbour and the rotated parity
				// of its right one.
				long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
				for (int y = 0; y < 5; y++)
				{
					a[x][y] ^= d;
				}
			}
			for (int x = 0; x < 5; x++)
			{
				for (int y = 0; y < 5; y++)
				{
					// Rho and pi together: lane (x, y) is rotated and moved to (y, 2x + 3y mod 5).
					b[y][(2 * x + 3 * y) % 5] = Long.rotateLeft(a[x][y], ROTATION[x][y]);
				}
			}
			for (int x = 0; x < 5; x++)
			{
				for (int y = 0; y < 5; y++)
				{
					// Chi reads only b, so every lane in a round uses the values from before chi.
					a[x][y] = b[x][y] ^ (~b[(x + 1) % 5][y] & b[(x + 2) % 5][y]);
				}
			}
			a[0][0] ^= RC[round];
		}
	}
}
