package CyraLor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of a connection's engine parts; level 1 is an error, 3 and up are details.
 */
public class ConnectionLog
{
	private static final Logger LOG = Logger.getLogger("CyraLor");

	public void log(int level, LogCategory category, String message)
	{
		LOG.log(level >= 3 ? Level.FINE : level == 2 ? Level.INFO : Level.WARNING, category + ": " + message);
	}
}
