package CyraLor;

/**
 * Base of the protocol components: settings got and set by name through config ("Name" or "Name=Value"), the
 * HTTP authorization (scheme, value, user, password), a timeout, and the events of an exchange, which do nothing
 * here. The constructor calls nothing a subclass overrides.
 */
public abstract class AbstractProtocolHandler
{
	protected final Object parent;
	protected final Object logger;
	/** An object that takes the responses instead of the listener, or null. */
	protected Object responseInterceptor;
	private int timeout;
	/**
	 * The status line and auth fields start empty rather than null, so the getters give "" before
	 * any set.
	 */
	private String httpStatusLine = "";
	private String authScheme = "";
	private String authValue = "";
	private String authUser = "";
	private String authPassword = "";

	protected AbstractProtocolHandler(Object parent, Object logger)
	{
		this.parent = parent;
		this.logger = logger;
	}

	/** Gets ("Name") or sets ("Name=Value") a setting; the value, or "" after a set. */
	public String config(String command) throws ProtocolException
	{
		// ConfigQuery splits the command: a text with '=' is a set, one without is a get.
		return processConfig(new ConfigQuery(command));
	}

	/** The settings of the base: Timeout; any other name is refused. */
	protected String processConfig(ConfigQuery query) throws ProtocolException
	{
		if (query.isName("Timeout"))
		{
			if (query.isGet())
			{
				return String.valueOf(timeout);
			}
			// A value that is not an integer makes parseInt throw NumberFormatException, not
			// ProtocolException.
			setTimeout(Integer.parseInt(query.getValue()));
			return "";
		}
		throw new ProtocolException(0, "Unknown configuration setting: " + query.getName());
	}

	public abstract void resetDefaults() throws ProtocolException;

	public void setTimeout(int seconds)
	{
		timeout = seconds;
	}

	public int getTimeout()
	{
		return timeout;
	}

	/** The status line of the last HTTP response; empty before any. */
	public String getHttpStatusLine()
	{
		return httpStatusLine;
	}

	public void setAuthScheme(String scheme)
	{
		authScheme = scheme;
	}

	public String getAuthScheme()
	{
		return authScheme;
	}

	/** The credentials sent with the scheme when it is not Basic (a token, for example). */
	public void setAuthValue(String value)
	{
		authValue = value;
	}

	public String getAuthValue()
	{
		return authValue;
	}

	public void setAuthPassword(String password)
	{
		authPassword = password;
	}

	public String getAuthPassword()
	{
		return authPassword;
	}

	public void setAuthUser(String user)
	{
		authUser = user;
	}

	public String getAuthUser()
	{
		return authUser;
	}

	/**
	 * The events do nothing here, so a subclass overrides only the ones it uses.
	 */
	public void onSending(int length, String host)
	{
	}

	public void onConnected(int code, String text)
	{
	}

	public void onCommand(String command, boolean[] validCodes)
	{
	}

	public void onResponse(String command, String responseText, String version, String respCode, String respStatus, boolean numericCode)
	{
	}

	public void onProgress(int messageId, long total, int progress, byte[] srcData)
	{
	}

	public void onDataOut(String data)
	{
	}

	public void onDataIn(byte[] data, String version, String responseText, String protoUrl, boolean[] validCodes)
	{
	}

	public void onError(int errorCode, String uniqueId)
	{
	}
}
