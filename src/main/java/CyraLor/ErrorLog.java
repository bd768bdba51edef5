package CyraLor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs errors that are handled where they happen, so they are not lost.
 */
public final class ErrorLog
{
	private static final Logger LOG = Logger.getLogger("CyraLor");

	private ErrorLog()
	{
	}

	public static void record(Exception e)
	{
		LOG.log(Level.WARNING, ConfigUtils.getMessage(e), e);
	}
}
