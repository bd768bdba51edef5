/*
 * Checks SHA-384, SHA-512/224 and SHAKE256 against known answers. hash and shake each feed one
 * whole input, size the output from the digest and return lowercase hex. Each digest object is
 * reused across asserts, so the second answer only matches if doFinal leaves the digest ready for
 * a new message.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DigestTest
{
	private static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static String hash(LongDigest d, String s)
	{
		byte[] in = bytes(s);
		d.update(in, 0, in.length);
		byte[] out = new byte[d.getDigestSize()];
		d.doFinal(out, 0);
		return HexFormat.of().formatHex(out);
	}

	/**
	 * Fourteen 8-letter groups make 112 bytes. With the 0x80 byte and the 16-byte length, padding
	 * needs 129 bytes, so the input spills into a second 128-byte block.
	 */
	private static final String LONG_MESSAGE = "abcdefghbcdefghicdefghijdefghijkefghijklfghijklmghijklmnhijklmnoijklmnopjklmnopqklmnopqrlmnopqrsmnopqrstnopqrstu";

	@Test
	void sha384MatchesFipsVectorsAndForksOnClone() throws Exception
	{
		String abc = "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7";
		Sha384Digest d = new Sha384Digest();
		assertEquals(abc, hash(d, "abc"));
		assertEquals("09330c33f71147e83d192fc782cd1b4753111b173b3b05d22fa08086e3b0f712fcc7c71a557e2db966c3e9fa91746039",
			hash(d, LONG_MESSAGE));

		d.update(bytes("ab"), 0, 2);
		// The copy is finished first, so d still gives the abc digest only if clone duplicated the
		// buffered state instead of sharing it.
		Sha384Digest copy = (Sha384Digest)d.clone();
		assertEquals(abc, hash(copy, "c"));
		assertEquals(abc, hash(d, "c"));
	}

	@Test
	void sha512t224MatchesFipsVectorsAndForksOnClone() throws Exception
	{
		String abc = "4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa";
		Sha512Digest224 d = new Sha512Digest224();
		assertEquals(abc, hash(d, "abc"));
		assertEquals("23fec5bb94d60b23308192640b0c453335d664734fe40e7268674af9", hash(d, LONG_MESSAGE));

		d.update(bytes("ab"), 0, 2);
		Sha512Digest224 copy = (Sha512Digest224)d.clone();
		assertEquals(abc, hash(copy, "c"));
	}

	private static String shake(KeccakOutput d, byte[] in)
	{
		d.update(in, 0, in.length);
		// digestBits is 512 by default here, which gives 64 bytes, the length of the expected
		// strings.
		byte[] out = new byte[d.digestBits / 8];
		d.doFinal(out, 0);
		return HexFormat.of().formatHex(out);
	}

	@Test
	void shake256MatchesFips202Vectors() throws Exception
	{
		KeccakOutput d = new KeccakOutput();
		assertEquals("46b9dd2b0ba88d13233b3feb743eeb243fcd52ea62b81b82b50c27646ed5762f"
			+ "d75dc4ddd8c0f200cb05019d67b592f6fc821c49479ab48640292eacb3b7c4be", shake(d, new byte[0]));
		assertEquals("483366601360a8771c6863080cc4114d8db44530f8f1e1ee4f94ea37e78b5739"
			+ "d5a15bef186a5386c75744c0527e1faa9f8726e462a12a4feb06bd8801e751e4", shake(d, bytes("abc")));
	}

	@Test
	void shake256AcrossRateBoundaryAndSeveralSqueezeRounds() throws Exception
	{
		// Expected values from Python's hashlib.shake_256.
		KeccakOutput d = new KeccakOutput();
		// 136 bytes is exactly the SHAKE256 rate, so the padding opens a fresh block.
		assertEquals("ea947b835fec1f9b0a7eabba901deb7881fd9999a1cbd5ccbb5a9afab7f6fe70"
			+ "d85dc53e04c61e86e1f32a3162d2ea9ae4812e6119ce4556ccbfede11c3a0cfb", shake(d, new byte[136]));
		// 2000 bits are 250 bytes, more than one 136-byte block, so the output takes two squeeze
		// rounds. Only the first 32 and the last 16 bytes are compared.
		d.setBitLength(2000);
		String out = shake(d, bytes("a".repeat(300)));
		assertEquals("542e4338ca18e43776834307a2b6158f70c14f22400081b2dc345cc54a6298cd", out.substring(0, 64));
		assertEquals("d1b3a6fd0d6adcc696eee88f827a3b23", out.substring(out.length() - 32));
	}
}
