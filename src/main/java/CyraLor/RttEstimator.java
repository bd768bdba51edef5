package CyraLor;

/**
 * Round-trip time estimation, RFC 9002 section 5: the minimum, the latest sample, the smoothed RTT and its variation,
 * in milliseconds.
 */
public class RttEstimator
{
	private long minRtt;
	private long latestRtt;
	/**
	 * 333 ms and half of it are RFC 9002's initial estimates before any sample.
	 */
	private long smoothedRtt = 333;
	private long rttVar = 333 / 2;
	private boolean sampled;

	/** Takes an RTT sample; the peer's ack delay is subtracted when that leaves at least the minimum RTT. */
	public void update(int sampleMs, int ackDelayMs)
	{
		latestRtt = sampleMs;
		if (!sampled)
		{
			sampled = true;
			// The first sample seeds every estimate.
			minRtt = sampleMs;
			smoothedRtt = sampleMs;
			rttVar = sampleMs / 2;
			return;
		}
		minRtt = Math.min(minRtt, sampleMs);
		// The ack delay is removed only when the sample stays at or above minRtt plus the delay;
		// for example, min 20, sample 50 and delay 10 give 40.
		long adjusted = sampleMs >= minRtt + ackDelayMs ? sampleMs - ackDelayMs : sampleMs;
		// rttVar uses the old smoothed value, so it must update first; the weights are 1/4 here
		// and 1/8 below, in integer arithmetic.
		rttVar = (3 * rttVar + Math.abs(smoothedRtt - adjusted)) / 4;
		smoothedRtt = (7 * smoothedRtt + adjusted) / 8;
	}

	public long getMinRtt()
	{
		return minRtt;
	}

	public long getLatestRtt()
	{
		return latestRtt;
	}

	public long getSmoothedRtt()
	{
		return smoothedRtt;
	}

	public long getRttVar()
	{
		return rttVar;
	}

	@Override
	public String toString()
	{
		return "rtt: min " + minRtt + " ms, latest " + latestRtt + " ms, smoothed " + smoothedRtt + " ms, var " + rttVar + " ms";
	}
}
