package CyraLor;

/**
 * A sent packet awaiting acknowledgement (RFC 9002 section 2): an ack-eliciting packet counts as in flight.
 */
public class PacketRecord
{
	public final long packetNumber;
	public final long sendTime;
	public final boolean ackEliciting;
	public final boolean inFlight;
	private final PacketInfo packet;

	/**
	 * sendTime keeps the milliseconds it is given.
	 */
	public PacketRecord(PacketInfo packet, long sendTimeMs)
	{
		this.packet = packet;
		this.packetNumber = packet.getPacketNumber();
		this.sendTime = sendTimeMs;
		this.ackEliciting = packet.isAckEliciting();
		// Only ack-eliciting packets count as in flight.
		this.inFlight = ackEliciting;
	}

	public PacketInfo getPacketInfo()
	{
		return packet;
	}

	/** The peer may hold back the ACK of an application-data packet, so its ack delay counts (RFC 9002 section 5.3). */
	public boolean isAckedWithDelay()
	{
		return true;
	}
}
