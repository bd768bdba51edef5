package cdata.jdbc.instagram;

import CyraLor.ConnectionBase;
import CyraLor.ConnectionErrors;
import CyraLor.ConnectionLog;
import CyraLor.InstagramDriver;
import CyraLor.LogCategory;
import CyraLor.ConnectorException;
import CyraLor.ErrorLog;
import CyraLor.ScriptRunner;
import CyraLor.ConnectionSettings;
import CyraLor.InstagramMetaData;
import CyraLor.InstagramStatement;
import CyraLor.SettingsProvider;
import CyraLor.StoreManager;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection of the Instagram driver, over the settings that connect built.
 */
public class InstagramConnection extends ConnectionBase implements SettingsProvider
{
	private final ConnectionSettings settings;
	private final StoreManager stores;
	private final java.util.logging.Handler log;
	/** When it was opened, and when it went back to its pool, in milliseconds. */
	public final long created = System.currentTimeMillis();
	public long idleSince;
	/** The pool that close gives it back to, or null. */
	public InstagramDriver.Pool pool;

	/**
	 * The connection gets its token as InitiateOAuth says, and with ConnectOnOpen=true asks the Graph API for its
	 * account, before it is handed back.
	 */
	public InstagramConnection(ConnectionSettings settings) throws SQLException
	{
		this.settings = settings;
		// stores and log are set before anything can fail, so closeNow in the catch always has
		// both to close.
		this.stores = new StoreManager(settings);
		this.log = ConnectionLog.open(settings);
		getLogger().log(1, LogCategory.CONNECTION, "Opening the connection.");
		try
		{
			// OAuth setup comes first, so the ConnectOnOpen query runs after it.
			ScriptRunner.initiateOAuth(settings);
			if ("true".equalsIgnoreCase(settings.get("connectonopen")))
			{
				try (Statement test = createStatement())
				{
					// The query only has to run; its rows are not read.
					test.executeQuery("SELECT * FROM SYS_CONNECT");
				}
			}
		}
		catch (ConnectorException | SQLException e)
		{
			// A connection that fails to open keeps neither its stores nor its Logfile.
			closeNow();
			throw ConnectionErrors.toSQLException(e);
		}
	}

	public ConnectionSettings getSettings()
	{
		return settings;
	}

	@Override
	public Object getOption(String name)
	{
		return settings.get(name);
	}

	@Override
	public StoreManager getStoreManager()
	{
		return stores;
	}

	/** Closes the connection; a pooled one goes back to its pool. */
	@Override
	public void close()
	{
		// A pooled connection keeps its stores and Logfile. Closing it again while closed does
		// nothing, so the pool never gets it twice.
		if (pool == null)
		{
			closeNow();
		}
		else if (!isClosed())
		{
			// super.close comes first, so the connection already reads as closed when the pool
			// takes it.
			super.close();
			pool.release(this);
		}
	}

	/** Closes the connection for good: its stores and its Logfile. */
	public void closeNow()
	{
		super.close();
		// A failing stores.close is only recorded, so the Logfile is still closed.
		try
		{
			stores.close();
		}
		catch (Exception e)
		{
			ErrorLog.record(e);
		}
		ConnectionLog.close(log);
	}

	/** Opens a pooled connection again for its next user. */
	public void reopen()
	{
		// Only the closed flag is cleared; stores, Logfile and settings carry over to the next
		// user.
		setClosed(false);
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException
	{
		// Every factory below calls checkOpen before creating anything; keep that order.
		checkOpen();
		return InstagramMetaData.create(this, settings);
	}

	@Override
	public Statement createStatement() throws SQLException
	{
		checkOpen();
		return InstagramStatement.create(this, settings);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		checkOpen();
		return InstagramStatement.prepare(this, settings, sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		checkOpen();
		return InstagramStatement.prepareCall(this, settings, sql);
	}
}
