package CyraLor;

/**
 * An ACK frame (RFC 9000 section 19.3): the ack delay as its field value (microseconds shifted right by the ack
 * delay exponent), and the acknowledged ranges as flat start/end pairs, highest range first.
 */
public class AckFrame extends Frame
{
	/** The largest frame accepted here, in bytes, so an ACK fits a packet with room to spare. */
	static final int MAX_FRAME_SIZE = 1000;

	public long ackDelay;
	public long[] ackRanges = new long[0];

	@Override
	public boolean isAckEliciting()
	{
		return false;
	}

	public long getLargestAcked()
	{
		// Pairs are start/end, highest range first, so the second element is the largest number;
		// -1 when empty.
		return ackRanges.length == 0 ? -1 : ackRanges[1];
	}

	public boolean contains(long packetNumber)
	{
		for (int i = 0; i < ackRanges.length; i += 2)
		{
			if (packetNumber >= ackRanges[i] && packetNumber <= ackRanges[i + 1])
			{
				return true;
			}
		}
		return false;
	}

	/** The field value of a delay in milliseconds. */
	public static long encodeDelay(long millis, int exponent)
	{
		// Example: 25 ms with exponent 3 gives 25000 >> 3 = 3125.
		return (millis * 1000) >> exponent;
	}

	/** The milliseconds of a field value. */
	public static long scaleAckDelay(long value, int exponent)
	{
		// Truncating inverse of encodeDelay: 3125 << 3 = 25000, /1000 = 25 ms.
		return (value << exponent) / 1000;
	}

	/** How many of the ranges (highest first) fit in an ACK frame of at most MAX_FRAME_SIZE bytes with this delay. */
	public static int fittingRangeCount(long[] ranges, long delay)
	{
		if (ranges.length == 0)
		{
			return 0;
		}
		// type, largest acknowledged, ack delay, range count and first range
		int size = 1 + varintSize(ranges[1]) + varintSize(delay) + 8 + varintSize(ranges[1] - ranges[0]);
		int count = 1;
		for (int i = 2; i < ranges.length; i += 2, count++)
		{
			// Gap and length: previous start 10, this range 5..7 gives gap 10 - 7 - 2 = 1, length
			// 2.
			int more = varintSize(ranges[i - 2] - ranges[i + 1] - 2) + varintSize(ranges[i + 1] - ranges[i]);
			if (size + more > MAX_FRAME_SIZE)
			{
				break;
			}
			size += more;
		}
		return count;
	}

	private static int varintSize(long v)
	{
		// QUIC varint sizes: 1 byte below 2^6, 2 below 2^14, 4 below 2^30, else 8.
		return v < 64 ? 1 : v < 16384 ? 2 : v < 1073741824 ? 4 : 8;
	}
}
