package cdata.jdbc.instagram;

import CyraLor.ConnectionBase;
import CyraLor.ConnectionSettings;
import CyraLor.InstagramMetaData;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

/**
 * A connection of the Instagram driver, over the settings that connect built.
 */
public class InstagramConnection extends ConnectionBase
{
	private final ConnectionSettings settings;

	public InstagramConnection(ConnectionSettings settings)
	{
		this.settings = settings;
	}

	public ConnectionSettings getSettings()
	{
		return settings;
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
		throw new SQLFeatureNotSupportedException("Statements are not supported yet.");
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Statements are not supported yet.");
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Statements are not supported yet.");
	}
}
