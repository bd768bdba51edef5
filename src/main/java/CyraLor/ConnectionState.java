package CyraLor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The sender's view of a QUIC connection: the packets in flight, the packets acknowledged and lost so far, the
 * transport parameters loss recovery reads, and an optional qlog text.
 */
public class ConnectionState
{
	private final List<PacketRecord> inFlight = new ArrayList<PacketRecord>();
	private final List<PacketRecord> acked = new ArrayList<PacketRecord>();
	private final List<PacketRecord> lost = new ArrayList<PacketRecord>();
	private final CongestionParams congestionParams = new CongestionParams();
	private int ackDelayExponent = 3;
	private boolean debug;
	private StringBuilder qlog;

	public void onPacketSent(PacketRecord packet)
	{
		inFlight.add(packet);
	}

	public void onAcked(Vector packets)
	{
		inFlight.removeAll(packets);
		acked.addAll(packets);
	}

	public void onLost(Vector packets)
	{
		inFlight.removeAll(packets);
		lost.addAll(packets);
	}

	public List<PacketRecord> getInFlight()
	{
		return inFlight;
	}

	public List<PacketRecord> getAcked()
	{
		return acked;
	}

	public List<PacketRecord> getLost()
	{
		return lost;
	}

	/** The peer's ack_delay_exponent (RFC 9000 section 18.2; 3 by default). */
	public int getAckDelayExponent()
	{
		return ackDelayExponent;
	}

	public CongestionParams getCongestionParams()
	{
		return congestionParams;
	}

	public boolean isDebugEnabled()
	{
		return debug;
	}

	public void setDebugEnabled(boolean debug)
	{
		this.debug = debug;
	}

	public boolean isQlogEnabled()
	{
		return qlog != null;
	}

	/** Starts keeping a qlog text. */
	public void enableQlog()
	{
		qlog = new StringBuilder();
	}

	public void writeQlog(String line)
	{
		qlog.append(line).append('\n');
	}

	public String getQlog()
	{
		return qlog == null ? "" : qlog.toString();
	}
}
