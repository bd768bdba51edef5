/*
 * Checks AeadEncryptedDataPacket against a published sample and against packets built here with
 * the same key. seal encrypts one chunk with AES-OCB, nonce derives each chunk's nonce from the
 * IV, and sealChunks assembles a whole body from them. Packets are decrypted from a byte array and
 * from a stream, so chunk boundaries, length encodings and tag checks are exercised in both parse
 * paths.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.HexFormat;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.OCBBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

/** AEAD Encrypted Data packets (tag 20, version 1, OCB). */
class AeadPacketTest
{
	static final HexFormat HEX = HexFormat.of();
	// The rfc4880bis sample "AEAD-OCB encryption and decryption": AES-128, chunk octet 14.
	static final byte[] SAMPLE = HEX.parseHex("d449010702 0e5ed2bc1e470abe8f1d644c7a6c8a56 7b0f77011966 11a154ba9c2574cd056284a8ef68035c623d93cc708a43211bb6eaf2b27f7c18d571bcd83b20add3a08b73af15b9a098"
		.replace(" ", ""));
	static final byte[] SESSION_KEY = HEX.parseHex("d1f01ba30e130aa7d2582c16e050ae44");
	static final String LITERAL_HELLO = "cb1462000000000048656c6c6f2c20776f726c64210a";

	static byte[] decrypt(byte[] packet, boolean stream) throws Exception
	{
		AeadEncryptedDataPacket p = new AeadEncryptedDataPacket();
		if (stream)
		{
			p.parse(new ByteArrayInputStream(packet));
		}
		else
		{
			p.parse(packet);
		}
		// The key is given only after parse; readBody then returns the decrypted content.
		p.setKey(SESSION_KEY, SESSION_KEY.length);
		return p.readBody();
	}

	@Test
	void sampleDecryptsBufferedAndStreamedAndWritesBack() throws Exception
	{
		assertEquals(LITERAL_HELLO, HEX.formatHex(decrypt(SAMPLE, false)));
		assertEquals(LITERAL_HELLO, HEX.formatHex(decrypt(SAMPLE, true)));
		AeadEncryptedDataPacket p = new AeadEncryptedDataPacket();
		p.parse(SAMPLE);
		Sink out = new Sink();
		p.write(out);
		// Writing the parsed packet back must reproduce the sample octet for octet.
		assertArrayEquals(SAMPLE, out.getData());
	}

	@Test
	void aFlippedTagByteFails()
	{
		byte[] broken = SAMPLE.clone();
		// Flipping one bit of the last octet damages the final authentication tag, which must fail
		// with code 130 rather than return data.
		broken[broken.length - 1] ^= 1;
		ProtocolException e = assertThrows(ProtocolException.class, () -> decrypt(broken, false));
		assertEquals(130, e.getCode());
		// A chunk size octet past 16 is refused.
		byte[] large = SAMPLE.clone();
		// Index 5 is the chunk size octet, after the tag octet, the length octet and three header
		// octets.
		large[5] = 25;
		assertEquals(108, assertThrows(ProtocolException.class, () -> decrypt(large, false)).getCode());
	}

	@Test
	void plaintextOfWholeChunksDecrypts() throws Exception
	{
		// 64 bytes with chunk octet 0 (64-byte chunks): one chunk, then the final tag alone.
		byte[] iv = HEX.parseHex("000102030405060708090a0b0c0d0e");
		byte[] plain = new byte[64];
		java.util.Arrays.fill(plain, (byte)'x');
		// The chunk's associated data is the packet's header octets followed by the eight-octet
		// chunk index.
		byte[] chunk = seal(iv, HEX.parseHex("d401070200" + "0000000000000000"), plain);
		// The final tag uses the next index, 1, seals an empty plaintext, and carries one more
		// eight-octet field in its associated data, as sealChunks builds from the plaintext
		// length.
		byte[] finalTag = seal(nonce(iv, 1), HEX.parseHex("d401070200" + "0000000000000001" + "0000000000000040"), new byte[0]);
		java.io.ByteArrayOutputStream packet = new java.io.ByteArrayOutputStream();
		byte[] content = concat(HEX.parseHex("01070200"), iv, chunk, finalTag);
		packet.write(0xD4);
		// The content is 4 + 15 + 80 + 16 = 115 octets, small enough for a one-octet length.
		packet.write(content.length);
		packet.writeBytes(content);
		assertArrayEquals(plain, decrypt(packet.toByteArray(), false));
	}

	@Test
	void streamedPacketsAreFinalOnlyAtTheirLastByte() throws Exception
	{
		// 4 KiB chunks (chunk octet 6) in a packet with a five-octet length, longer than one 128 KiB read.
		byte[] plain = new byte[200_000];
		new java.util.Random(1).nextBytes(plain);
		// 200,000 bytes make 49 chunks (48 full, one of 3,392), so the body is 19 + 200,000 +
		// 49·16 + 16 = 200,819 octets.
		byte[] content = sealChunks(plain);
		// 0xFF announces a five-octet length: a four-octet big-endian count follows.
		byte[] fixed = concat(new byte[]{(byte)0xD4, (byte)0xFF}, java.nio.ByteBuffer.allocate(4).putInt(content.length).array(), content);
		assertArrayEquals(plain, decrypt(fixed, true));
		// Partial lengths of 2^17, 16 and 2 octets, then a last part of one: the first part ends exactly at a read.
		plain = java.util.Arrays.copyOf(plain, 130_544);
		content = sealChunks(plain);
		assertEquals((1 << 17) + 16 + 2 + 1, content.length);
		// An octet 224 + n starts a partial part of 2^n octets, so 241, 228 and 225 give 131,072,
		// 16 and 2; the closing octet 1 is an ordinary one-octet length.
		byte[] partial = concat(new byte[]{(byte)0xD4, (byte)(224 + 17)}, java.util.Arrays.copyOfRange(content, 0, 1 << 17),
			new byte[]{(byte)(224 + 4)}, java.util.Arrays.copyOfRange(content, 1 << 17, (1 << 17) + 16),
			new byte[]{(byte)(224 + 1)}, java.util.Arrays.copyOfRange(content, (1 << 17) + 16, (1 << 17) + 18),
			new byte[]{1}, java.util.Arrays.copyOfRange(content, (1 << 17) + 18, content.length));
		assertArrayEquals(plain, decrypt(partial, true));
	}

	/** The body of a packet with chunk octet 6 (4096-byte chunks) that seals the plaintext. */
	static byte[] sealChunks(byte[] plain) throws Exception
	{
		byte[] iv = HEX.parseHex("000102030405060708090a0b0c0d0e");
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		body.writeBytes(concat(HEX.parseHex("01070206"), iv));
		long index = 0;
		for (int at = 0; at < plain.length; at += 4096, index++)
		{
			body.writeBytes(seal(nonce(iv, index), concat(HEX.parseHex("d401070206"), java.nio.ByteBuffer.allocate(8).putLong(index).array()),
				java.util.Arrays.copyOfRange(plain, at, Math.min(at + 4096, plain.length))));
		}
		// The final tag seals nothing; its associated data adds the chunk count and the total
		// plaintext length as eight-octet big-endian values.
		body.writeBytes(seal(nonce(iv, index), concat(HEX.parseHex("d401070206"), java.nio.ByteBuffer.allocate(16).putLong(index)
			.putLong(plain.length).array()), new byte[0]));
		return body.toByteArray();
	}

	static byte[] nonce(byte[] iv, long index)
	{
		byte[] n = iv.clone();
		for (int i = 0; i < 8; i++)
		{
			// XORs the big-endian index into the IV's last eight octets; for index 258 (0x0102)
			// the last octet is XORed with 2 and the one before it with 1.
			n[n.length - 1 - i] ^= (byte)(index >>> (8 * i));
		}
		return n;
	}

	static byte[] seal(byte[] nonce, byte[] ad, byte[] plain) throws Exception
	{
		OCBBlockCipher c = new OCBBlockCipher(AESEngine.newInstance(), AESEngine.newInstance());
		// A 128-bit tag, so each sealed result is the ciphertext plus 16 octets.
		c.init(true, new AEADParameters(new KeyParameter(SESSION_KEY), 128, nonce, ad));
		byte[] out = new byte[c.getOutputSize(plain.length)];
		int n = c.processBytes(plain, 0, plain.length, out, 0);
		c.doFinal(out, n);
		return out;
	}

	static byte[] concat(byte[]... parts)
	{
		java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
		for (byte[] p : parts)
		{
			all.writeBytes(p);
		}
		return all.toByteArray();
	}
}
