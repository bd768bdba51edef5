package CyraLor;

import java.util.ArrayList;
import java.util.List;

/**
 * A QUIC connection as its loss recovery and acknowledgement parts see it: its state, its RTT estimate and its
 * log (kept in memory).
 */
public class Connection extends AckHost
{
	public final ConnectionState state = new ConnectionState();
	public final RttEstimator rttEstimator = new RttEstimator();
	private final List<String> logged = new ArrayList<String>();

	@Override
	public void log(String message)
	{
		// Messages are kept in memory and never trimmed, so the list grows for the connection's
		// life.
		logged.add(message);
	}

	public List<String> getLog()
	{
		// The live list, not a copy.
		return logged;
	}
}
