package CyraLor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Vector;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/** QUIC Version Negotiation and Retry packets, ACK generation and loss detection. */
class QuicTest
{
	static final HexFormat HEX = HexFormat.of();

	@Test
	void versionNegotiationDecodesAndEncodesBack()
	{
		// Encode reproduces only the first 23 of the datagram's 25 bytes, so the last two take no
		// part in the round trip.
		byte[] datagram = HEX.parseHex("80000000000" + "40a0b0c0d0401020304000000016b3343cfffff");
		VersionNegotiationPacket vn = new VersionNegotiationPacket();
		vn.decode(new PacketBuffer(datagram), new Connection());
		assertArrayEquals(new long[]{1, 0x6b3343cfL}, vn.getSupportedVersions());
		PacketBuffer out = new PacketBuffer(64);
		vn.encode(out, null);
		assertEquals(HEX.formatHex(datagram, 0, 23), HEX.formatHex(out.toByteArray()));
		assertTrue(vn.toString().contains("6b3343cf"));
	}

	/** The RFC 9001 section 5.8 integrity tag of a Retry for the original destination id 8394c8f03e515708. */
	static byte[] retryTag(byte[] payload, String key, String nonce) throws Exception
	{
		// With no plaintext, doFinal returns only the 128-bit GCM tag. That tag is computed over
		// the additional data: the original destination id with its one-byte length, then the
		// payload passed in.
		Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
		gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HEX.parseHex(key), "AES"), new GCMParameterSpec(128, HEX.parseHex(nonce)));
		gcm.updateAAD(HEX.parseHex("088394c8f03e515708"));
		gcm.updateAAD(payload);
		return gcm.doFinal();
	}

	@Test
	void retryPacketsOfV1AndV2ReadToTokenAndTag() throws Exception
	{
		// Each row holds the version in hex, the whole Retry packet in hex, and the AES key and
		// nonce for its integrity tag.
		String[][] vectors = {
			{"1", "ff000000010008f067a5502a4262b5746f6b656e04a265ba2eff4d829058fb3f0f2496ba",
				"be0c690b9f66575a1d766b54e368c84e", "461599d35d632bf2239825bb"},
			{"6b3343cf", "cf6b3343cf0008f067a5502a4262b5746f6b656ec8646ce8bfe33952d955543665dcc7b6",
				"8fb4b01b56ac48e260fbcbcead7ccc92", "d86969bc2d7c6d9990efb04a"}};
		for (String[] v : vectors)
		{
			byte[] packet = HEX.parseHex(v[1]);
			RetryPacket retry = new RetryPacket(Long.parseLong(v[0], 16));
			retry.read(new PacketBuffer(packet), new PacketSettings());
			assertEquals("token", new String(retry.getToken()));
			// The last 32 hex characters are the 16-byte tag, which read keeps apart from the
			// token.
			assertEquals(v[1].substring(v[1].length() - 32), HEX.formatHex(retry.getTail()));
			assertArrayEquals(retry.getTail(), retryTag(retry.getPayload(), v[2], v[3]));
			// Written after other bytes, the packet still reports its own length.
			PacketBuffer out = new PacketBuffer(64);
			out.put(new byte[3]);
			retry.write(out, new PacketSettings());
			// Three filler bytes go first, and substring(6) drops their six hex characters. What
			// remains must be the packet's first 20 bytes plus its 16-byte tag, which for these
			// 36-byte packets is the whole packet.
			assertEquals(HEX.formatHex(packet, 0, 20) + v[1].substring(v[1].length() - 32), HEX.formatHex(out.toByteArray()).substring(6));
			// length counts only the packet's 36 bytes, not the three already in the buffer.
			assertEquals(packet.length, retry.length);
		}
	}

	static PacketInfo packet(long n, boolean eliciting)
	{
		Vector frames = new Vector();
		frames.add(eliciting ? new StreamFrame(4) : new AckFrame());
		return new PacketInfo(n, frames);
	}

	@Test
	void ackTrackerAcksRangesHighestFirstWhenDue()
	{
		Connection host = new Connection();
		AckTracker tracker = new AckTracker(host);
		for (long n : new long[]{0, 1, 2, 3, 4, 7, 8, 9})
		{
			tracker.onPacketReceived(packet(n, true));
		}
		AckFrame ack = tracker.generateAck(false);
		// Packets 0 to 4 and 7 to 9 give two ranges, highest first: 7 to 9, then 0 to 4. This
		// leaves the gap 5 to 6 unacknowledged.
		assertArrayEquals(new long[]{7, 9, 0, 4}, ack.ackRanges);
		assertEquals(9, ack.getLargestAcked());

		// One more ack-eliciting packet arms the timer: no ACK before it expires, one after.
		tracker.ackAlarmDelay = 60_000;
		tracker.onPacketReceived(packet(10, true));
		assertNull(tracker.generateAck(true));
		// Moving the alarm just into the past makes the pending ACK due without waiting.
		tracker.ackAlarm = System.currentTimeMillis() - 1;
		assertNotNull(tracker.generateAck(true));
		// A second ack-eliciting packet since the last ACK makes one due at once.
		tracker.onPacketReceived(packet(11, true));
		tracker.onPacketReceived(packet(12, true));
		assertNotNull(tracker.generateAck(true));
		// With no packet received since the last ACK, generateAck(false) returns null as well.
		assertNull(tracker.generateAck(false));
	}

	@Test
	void sentPacketManagerFindsAckedAndLostPackets() throws Exception
	{
		Connection connection = new Connection();
		SentPacketManager manager = new SentPacketManager(connection);
		for (long n = 0; n < 10; n++)
		{
			manager.onPacketSent(packet(n, true));
		}
		AckFrame ack = new AckFrame();
		// Ranges 9 to 9, 5 to 7 and 0 to 2 acknowledge seven of the ten packets, leaving 3, 4 and
		// 8 unacknowledged.
		ack.ackRanges = new long[]{9, 9, 5, 7, 0, 2};
		// After 200 ms, 8 is within 9/8 of the RTT (RFC 9002's time threshold) and stays in flight.
		Thread.sleep(200);
		assertTrue(manager.onAckReceived(ack, System.currentTimeMillis()));
		assertEquals(List.of(0L, 1L, 2L, 5L, 6L, 7L, 9L), numbers(connection.state.getAcked()));
		// Packets 3 and 4 trail the largest acknowledged number, 9, by six and five, beyond RFC
		// 9002's packet threshold of 3; packet 8 trails by only one.
		assertEquals(List.of(3L, 4L), numbers(connection.state.getLost()));
		assertEquals(List.of(8L), numbers(connection.state.getInFlight()));
		// The 200 ms sleep between sending and the ACK sets a lower bound on the measured RTT.
		assertTrue(connection.rttEstimator.getLatestRtt() >= 200, connection.rttEstimator.toString());
		// Only packet 8 is still in flight with a stream-4 frame, so the numbers sum to 8; taking
		// it leaves nothing unacknowledged.
		assertEquals(8L, manager.takePacketsWithStream(4).stream().mapToLong(p -> ((PacketRecord)p).packetNumber).sum());
		assertTrue(!manager.hasUnackedPackets());
	}

	static List<Long> numbers(List<PacketRecord> records)
	{
		List<Long> n = new ArrayList<Long>();
		records.forEach(r -> n.add(r.packetNumber));
		// Sorting with null uses natural Long order, so the state lists compare regardless of
		// their stored order.
		n.sort(null);
		return n;
	}
}
