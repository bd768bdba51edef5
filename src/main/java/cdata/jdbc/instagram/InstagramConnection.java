package cdata.jdbc.instagram;

import CyraLor.ConnectionBase;
import CyraLor.ConnectionErrors;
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

	/**
	 * The connection gets its token as InitiateOAuth says, and with ConnectOnOpen=true asks the Graph API for its
	 * account, before it is handed back.
	 */
	public InstagramConnection(ConnectionSettings settings) throws SQLException
	{
		this.settings = settings;
		this.stores = new StoreManager(settings);
		try
		{
			ScriptRunner.initiateOAuth(settings);
		}
		catch (ConnectorException e)
		{
			throw ConnectionErrors.toSQLException(e);
		}
		if ("true".equalsIgnoreCase(settings.get("connectonopen")))
		{
			try (Statement test = createStatement())
			{
				test.executeQuery("SELECT * FROM SYS_CONNECT");
			}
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

	@Override
	public void close()
	{
		super.close();
		try
		{
			stores.close();
		}
		catch (Exception e)
		{
			ErrorLog.record(e);
		}
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException
	{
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
