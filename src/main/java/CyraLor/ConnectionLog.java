package CyraLor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The log of a connection's engine parts. Each line has a verbosity level (1 the connection and its queries, 2
 * requests and authentication, 3 and up details) and a category; it goes to the CyraLor logger at FINE and below,
 * so that only a Logfile shows it.
 */
public class ConnectionLog
{
	/**
	 * The records name this logger, and open adds the Logfile handler to it, so both rely on the
	 * name "CyraLor".
	 */
	private static final Logger LOG = Logger.getLogger("CyraLor");

	public void log(int level, LogCategory category, String message)
	{
		// Levels 1 to 3 map to FINE, 4 to FINER, and 5 and above to FINEST. The original level is
		// kept in the parameters.
		LogRecord record = new LogRecord(level >= 5 ? Level.FINEST : level == 4 ? Level.FINER : Level.FINE, category + ": " + message);
		record.setLoggerName(LOG.getName());
		// FileLog recognises these records by exactly these two parameters; other records get a
		// level from their java.util.logging Level.
		record.setParameters(new Object[]{level, category});
		LOG.log(record);
	}

	/**
	 * The Logfile of a connection, or null when it has none: it takes the lines of the CyraLor logger up to
	 * Verbosity (those of AuthFlow and ErrorLog by their level: warnings 1, information 2, FINE and below 3 to 5),
	 * with LogModules those of the named categories (and the lines without one), and rolls over at MaxLogFileSize,
	 * keeping MaxLogFileCount files. Tokens, secrets and passwords are masked.
	 */
	public static Handler open(ConnectionSettings settings)
	{
		String file = settings.getPath("logfile");
		if (ConfigUtils.isNullOrEmpty(file))
		{
			return null;
		}
		FileLog log = new FileLog(settings, new File(file));
		// Level.ALL lets every record reach the handler, which applies Verbosity itself. The
		// logger is shared, so this holds for every connection.
		LOG.setLevel(Level.ALL);
		LOG.addHandler(log);
		return log;
	}

	/** Stops writing the Logfile. */
	public static void close(Handler log)
	{
		if (log != null)
		{
			// Removed before closing, so no line is published to a closed handler.
			LOG.removeHandler(log);
			log.close();
		}
	}

	private static class FileLog extends Handler
	{
		private static final String[] SECRETS = {"oauthaccesstoken", "oauthclientsecret", "oauthrefreshtoken", "proxypassword", "firewallpassword"};
		private final ConnectionSettings settings;
		private final File file;
		private final int verbosity;
		private final String modules;
		private final long maxSize;
		private final long maxCount;

		FileLog(ConnectionSettings settings, File file)
		{
			this.settings = settings;
			this.file = file;
			verbosity = (int)ConfigUtils.toLong(settings.get("verbosity"), 1);
			// Semicolons on both sides make a category match only as a whole name: ";A;" is not
			// found in ";AB;". An empty list gives ";;", which lets every category through. The
			// list is upper-cased, while the category's text is compared as is.
			modules = ";" + ConfigUtils.valueOrDefault(settings.get("logmodules"), "").toUpperCase().replace(" ", "") + ";";
			maxSize = size(ConfigUtils.valueOrDefault(settings.get("maxlogfilesize"), "100MB"));
			// -1 when unset, so no rolled files are deleted.
			maxCount = ConfigUtils.toLong(settings.get("maxlogfilecount"), -1);
		}

		/** A size such as "100MB", "10 KB" or "5000" in bytes. */
		private static long size(String text)
		{
			String t = text.trim().toUpperCase().replace(" ", "");
			int unit = t.endsWith("GB") ? 3 : t.endsWith("MB") ? 2 : t.endsWith("KB") ? 1 : 0;
			t = unit > 0 ? t.substring(0, t.length() - 2) : t.endsWith("B") ? t.substring(0, t.length() - 1) : t;
			// For example, "10 KB" is 10 << 10 = 10240 and "2GB" is 2 << 30. A number that cannot
			// be read counts as 100 of the unit.
			return ConfigUtils.toLong(t, 100) << (10 * unit);
		}

		@Override
		public synchronized void publish(LogRecord record)
		{
			Object[] p = record.getParameters();
			boolean tagged = p != null && p.length == 2 && p[1] instanceof LogCategory;
			int level = tagged ? (Integer)p[0] : record.getLevel().intValue() >= Level.WARNING.intValue() ? 1
				: record.getLevel().intValue() >= Level.INFO.intValue() ? 2 : record.getLevel().intValue() >= Level.FINE.intValue() ? 3
				: record.getLevel().intValue() >= Level.FINER.intValue() ? 4 : 5;
			// Records without a category pass whatever LogModules says.
			if (level > verbosity || (tagged && !modules.equals(";;") && !modules.contains(";" + p[1] + ";")))
			{
				return;
			}
			String text = (record.getMessage() + (record.getThrown() == null ? "" : " (" + record.getThrown() + ")"))
				.replaceAll("(?i)((access_token|client_secret|appsecret_proof|fb_exchange_token|refresh_token|code|password)=)[^&\\s;'\"]*", "$1****");
			for (String key : SECRETS)
			{
				String secret = settings.get(key);
				if (!ConfigUtils.isNullOrEmpty(secret))
				{
					// Pattern.quote makes the secret literal; the lookarounds keep it from being
					// masked inside a longer word.
					text = text.replaceAll("(?<![\\w-])" + java.util.regex.Pattern.quote(secret) + "(?![\\w-])", "****");
				}
			}
			// The number on the line is the computed verbosity level, not the java.util.logging
			// Level.
			String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(record.getMillis())) + " " + level + " " + text
				+ System.lineSeparator();
			try
			{
				// Rolling before each write keeps the file at most one line past MaxLogFileSize.
				roll();
				// CREATE starts a new file after a rollover; APPEND adds to an existing one. The
				// file is opened and closed for each line.
				Files.writeString(file.toPath(), line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			catch (IOException e)
			{
				// The failure goes to the handler's ErrorManager; the line is lost, but the
				// logging call does not fail.
				reportError(e.getMessage(), e, 0);
			}
		}

		/**
		 * At MaxLogFileSize the file is renamed with the date and time appended to its name; past MaxLogFileCount
		 * files the oldest are deleted.
		 */
		private void roll() throws IOException
		{
			File folder = file.getAbsoluteFile().getParentFile();
			// Creates the folder on the first write.
			folder.mkdirs();
			// A MaxLogFileSize of 0 or less turns rollover off.
			if (maxSize <= 0 || file.length() < maxSize)
			{
				return;
			}
			String name = file.getName();
			// A name without a dot, or with only a leading one, is all stem: "app.log" becomes
			// "app_<time>.log", and ".log" becomes ".log_<time>".
			int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
			String stem = name.substring(0, dot) + "_";
			file.renameTo(new File(folder, stem + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + name.substring(dot)));
			File[] rolled = folder.listFiles((dir, n) -> n.startsWith(stem) && n.endsWith(name.substring(dot)));
			// The yyyyMMdd-HHmmss-SSS stamp sorts by name in time order, so the first entries are
			// the oldest.
			Arrays.sort(rolled);
			// Keeps maxCount - 1 rolled files, which with the live file makes maxCount. With
			// maxCount 3 and 5 rolled files, the oldest 3 are deleted.
			for (int i = 0; maxCount > 0 && i < rolled.length - (maxCount - 1); i++)
			{
				Files.deleteIfExists(rolled[i].toPath());
			}
		}

		@Override
		public void flush()
		{
		}

		@Override
		public void close()
		{
		}
	}
}
