/*
 * Tests lower-level stream and protocol parts on their own. These are a range encoder, two output
 * streams that produce zlib data, and a CMS SignedData frame written as DER and parsed back byte
 * by byte. The rest covers StreamTransfer copying and timing out, As2MessageConfig's settings and
 * listener events, and CoreUtils host and file helpers. Encoded output is read back with XZ's
 * RangeDecoderFromStream, java.util.zip's InflaterInputStream and Bouncy Castle's ASN.1 reader, so
 * a second implementation checks each format.
 */
package CyraLor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.zip.InflaterInputStream;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.rangecoder.RangeDecoderFromStream;

/** Range coding, compression, the CMS frame codec, stream copying, AS2 settings and CoreUtils. */
class StreamPartsTest
{
	@Test
	void rangeEncoderOutputDecodesWithXz() throws Exception
	{
		// A fixed seed gives the same bits on every run; about 8 in 10 are 0, so the adaptive
		// probabilities have a bias to learn.
		Random random = new Random(7);
		int[] bits = new int[2000];
		int[] direct = new int[200];
		ByteArrayOutputStream coded = new ByteArrayOutputStream();
		RangeEncoder encoder = new RangeEncoder();
		encoder.setStream(coded);
		encoder.reset();
		short[] probs = new short[4];
		// Four probability contexts are used in turn by i % 4, and the decoder must start from the
		// same initial values.
		RangeEncoder.initProbs(probs);
		for (int i = 0; i < bits.length; i++)
		{
			bits[i] = random.nextInt(10) < 8 ? 0 : 1;
			encoder.encodeBit(probs, i % 4, bits[i]);
			// Every tenth bit is followed by 12 direct bits, giving 200 values for 2000 bits,
			// stored in direct[i / 10].
			if (i % 10 == 0)
			{
				direct[i / 10] = random.nextInt(1 << 12);
				encoder.encodeDirectBits(direct[i / 10], 12);
			}
		}
		// Taken before flushing, getProcessedSize must already count the bytes that the flushes
		// still write.
		long predicted = encoder.getProcessedSize();
		encoder.flushLow();
		encoder.flush();
		assertEquals(predicted, coded.size());

		RangeDecoderFromStream decoder = new RangeDecoderFromStream(new ByteArrayInputStream(coded.toByteArray()));
		short[] decodeProbs = new short[4];
		RangeEncoder.initProbs(decodeProbs);
		// Decoding repeats the exact order of calls and contexts used in encoding, since the coded
		// bits carry no framing of their own.
		for (int i = 0; i < bits.length; i++)
		{
			assertEquals(bits[i], decoder.decodeBit(decodeProbs, i % 4));
			if (i % 10 == 0)
			{
				assertEquals(direct[i / 10], decoder.decodeDirectBits(12));
			}
		}
	}

	@Test
	void chunkStreamAndOutputFilterGiveZlibStreams() throws Exception
	{
		StringBuilder text = new StringBuilder();
		// Numbered, near-identical lines up to 200,000 characters compress to less than a quarter
		// of their size.
		for (int i = 0; text.length() < 200_000; i++)
		{
			text.append("line ").append(i).append(": the quick brown fox\n");
		}
		byte[] plain = text.toString().getBytes();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		try (BufferedChunkStream out = new BufferedChunkStream(compressed, 6))
		{
			out.write(plain);
		}
		assertTrue(compressed.size() < plain.length / 4);
		// InflaterInputStream without arguments expects a zlib header, so this checks the format
		// as well as the content.
		assertArrayEquals(plain, new InflaterInputStream(new ByteArrayInputStream(compressed.toByteArray())).readAllBytes());
		java.io.OutputStream full = new java.io.OutputStream()
		{
			@Override
			public void write(int b) throws java.io.IOException
			{
				// Every byte written here fails; writing the 200,000 bytes must pass that
				// IOException on to the caller.
				throw new java.io.IOException("No space left on device");
			}
		};
		assertThrows(java.io.IOException.class, () -> new BufferedChunkStream(full, 6).write(plain));

		ByteArrayOutputStream filtered = new ByteArrayOutputStream();
		try (CompressedOutputFilter out = new CompressedOutputFilter(filtered, null))
		{
			// With a null second argument, CompressedOutputFilter also writes a zlib stream, here
			// of the first 5000 bytes.
			out.write(plain, 0, 5000);
		}
		assertArrayEquals(java.util.Arrays.copyOf(plain, 5000),
			new InflaterInputStream(new ByteArrayInputStream(filtered.toByteArray())).readAllBytes());
	}

	@Test
	void signedDataFrameIsDerAndReadsBackInPieces() throws Exception
	{
		ResponseFrameCodec frame = new ResponseFrameCodec(new SourceStream(new ByteArrayInputStream("hello".getBytes())));
		DerWriter out = new DerWriter();
		frame.write(out);
		byte[] der = out.toByteArray();

		// The output reads as a SignedData sequence: version 1, a digest-algorithm set, the
		// encapsulated content, certificates under tag [0] and the signer-info set.
		ASN1Sequence signedData = (ASN1Sequence)new ASN1InputStream(der).readObject();
		assertEquals(1, ((ASN1Integer)signedData.getObjectAt(0)).intValueExact());
		assertTrue(signedData.getObjectAt(1) instanceof ASN1Set);
		ASN1Sequence content = (ASN1Sequence)signedData.getObjectAt(2);
		// The content type is the id-data OID, and the payload sits in an explicit [0] octet
		// string.
		assertEquals("1.2.840.113549.1.7.1", content.getObjectAt(0).toString());
		assertEquals("hello", new String(((ASN1OctetString)((ASN1TaggedObject)content.getObjectAt(1)).getExplicitBaseObject()).getOctets()));
		assertEquals(0, ((ASN1TaggedObject)signedData.getObjectAt(3)).getTagNo());
		assertTrue(signedData.getObjectAt(4) instanceof ASN1Set);

		ResponseFrameCodec read = new ResponseFrameCodec();
		// Feeding one byte per call checks that parsing resumes correctly at every split point.
		for (byte b : der)
		{
			read.parse(new byte[]{b}, 0);
		}
		assertTrue(read.finished);
		assertEquals(1, read.headerField.value);
		assertEquals("hello", new String(read.payloadField.getData()));
		assertTrue(read.certificatesField.isPresent() && !read.crlsField.isPresent());
		DerWriter again = new DerWriter();
		read.write(again);
		// Writing the parsed frame again must give back the original DER byte for byte.
		assertEquals(HexFormat.of().formatHex(der), HexFormat.of().formatHex(again.toByteArray()));

		// An opaque element keeps its exact bytes, also when they come in pieces.
		ByteBodyBuffer any = new ByteBodyBuffer();
		byte[] withTrailer = java.util.Arrays.copyOf(der, der.length + 2);
		// All of the first 10 bytes are consumed, and the element is not yet complete.
		assertEquals(10, any.parse(java.util.Arrays.copyOf(der, 10), 0));
		byte[] rest = java.util.Arrays.copyOfRange(withTrailer, 10, withTrailer.length);
		// All of the rest but the two trailing bytes is consumed, since the element ends where its
		// DER length says.
		assertEquals(rest.length - 2, any.parse(rest, 0));
		assertTrue(any.finished);
		ByteArrayOutputStream kept = new ByteArrayOutputStream();
		any.writeTo(new OutputWriter(kept));
		assertArrayEquals(der, kept.toByteArray());
	}

	@Test
	void streamTransferCopiesAndTimesOut() throws Exception
	{
		StreamTransfer transfer = new StreamTransfer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transfer.bindInput(0, new InputPort(new ByteArrayInputStream("body".getBytes()), 1000));
		transfer.bindOutput(0, new OutputPort(out));
		transfer.setPayload("head:".getBytes());
		// The payload is written ahead of the input's bytes, giving head:body.
		transfer.execute();
		assertEquals("head:body", out.toString());

		// Nothing is ever written to this pipe, so reading it blocks and the transfer can only end
		// by timing out, with 50 given to InputPort instead of 1000.
		java.io.PipedInputStream silent = new java.io.PipedInputStream(new java.io.PipedOutputStream());
		StreamTransfer stuck = new StreamTransfer();
		stuck.bindInput(0, new InputPort(silent, 50));
		stuck.bindOutput(0, new OutputPort(new ByteArrayOutputStream()));
		assertThrows(ProtocolException.class, stuck::execute);
	}

	@Test
	void as2SettingsReadBackByNameAndEventsReachTheListener() throws Exception
	{
		List<String> events = new ArrayList<String>();
		// A dynamic proxy records each listener call as its method name and first two arguments.
		ProtocolListener listener = (ProtocolListener)java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[]{ProtocolListener.class}, (proxy, method, args) ->
			{
				events.add(method.getName() + ":" + args[0] + ":" + args[1]);
				return null;
			});
		As2MessageConfig config = new As2MessageConfig(listener, null);
		// A value never set reads as "".
		assertEquals(List.of("", "", "", ""), List.of(config.config("TransactionId"), config.config("GlobalProcessCode"),
			config.config("RequestHeaders"), config.config("FreeFormTextAttribute")));
		config.setAuthScheme("Basic");
		assertEquals("Basic", config.getAuthScheme());
		assertEquals("Basic", config.config("AuthScheme"));
		// An argument of the form "Name=value" sets a setting and a bare name reads it; values are
		// trimmed, as "  T-1 " shows.
		config.config("AuthScheme=Bearer");
		assertEquals("Bearer", config.config("AuthScheme"));
		config.config("TransactionId=  T-1 ");
		assertEquals("T-1", config.config("TransactionId"));
		config.config("ContentIdWithBrackets=true");
		assertEquals("true", config.config("ContentIdWithBrackets"));
		// Timeout reads 60 without having been set.
		assertEquals("60", config.config("Timeout"));
		config.setBodyPart("abc");
		// MessageDigest holds the raw SHA-1 bytes of the body part, one character per byte, so
		// ISO-8859-1 turns it back into the digest.
		assertEquals(HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest("abc".getBytes())),
			HexFormat.of().formatHex(config.config("MessageDigest").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)));
		// An unknown name throws ProtocolException instead of reading as "".
		assertThrows(ProtocolException.class, () -> config.config("NoSuchSetting"));
		config.onConnected(200, "OK");
		config.onError(5, "m-1");
		assertEquals(List.of("onConnected:200:OK", "onError:5:m-1"), events);
	}

	@Test
	void coreUtilsResolveHostsAndMoveFilesAcrossFileSystems(@TempDir Path dir) throws Exception
	{
		assertEquals("127.0.0.1", CoreUtils.resolveHostAddress("localhost", false));
		assertThrows(ProtocolException.class, () -> CoreUtils.resolveAddress("127.0.0.1", true));
		// Backslashes in the second part become slashes in the joined path.
		assertEquals("/a/b/c/d", CoreUtils.joinPath("/a/b", "c\\d"));
		// /dev/shm is another file system than the temporary directory, so the move copies.
		Path source = Files.createTempFile(Path.of("/dev/shm"), "move", ".txt");
		Files.writeString(source, "moved");
		// moveFile reports success, the target holds the content, and the source no longer exists.
		assertTrue(CoreUtils.moveFile(source.toFile(), dir.toFile()));
		assertEquals("moved", Files.readString(dir.resolve(source.getFileName())));
		assertTrue(!Files.exists(source));
	}
}
