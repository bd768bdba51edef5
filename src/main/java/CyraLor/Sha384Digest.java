/*
 * SHA-384 digest built on LongDigestBase: the constructor fixes a 384-bit output, reset loads the
 * starting state words, and clone hands a fresh instance to copyTo.
 */
package CyraLor;

public class Sha384Digest extends LongDigestBase
{
	public Sha384Digest()
	{
		digestBits = 384;

		reset();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		Sha384Digest digest = new Sha384Digest();

		copyTo(digest);

		return digest;
	}

	@Override
	public void reset()
	{
		// The base reset runs first and the eight state words are written after it, so the base
		// cannot overwrite them.
		super.reset();

		state[0] = 0xcbbb9d5dc1059ed8L;
		state[1] = 0x629a292a367cd507L;
		state[2] = 0x9159015a3070dd17L;
		state[3] = 0x152fecd8f70e5939L;
		state[4] = 0x67332667ffc00b31L;
		state[5] = 0x8eb44a8768581511L;
		state[6] = 0xdb0c2e0d64f98fa7L;
		state[7] = 0x47b5481dbefa4fa4L;
	}
}
