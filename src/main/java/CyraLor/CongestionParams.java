package CyraLor;

/**
 * The peer's limits that loss recovery applies: limit is its max_ack_delay in milliseconds (25 by default, RFC
 * 9000 section 18.2).
 */
public class CongestionParams
{
	/**
	 * Milliseconds as a long; 25 matches the RFC default.
	 */
	public long limit = 25;
}
