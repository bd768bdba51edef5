package CyraLor;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * One OAuth authorization-code session with the Graph API: the client's id, secret and callback, the request
 * parameters (scope, state), and what the token endpoint answered.
 */
public class OAuthSession
{
	private final OperationContext config;
	private final Map<String, String> params = new HashMap<String, String>();
	/**
	 * Hashtable takes no null keys or values, so every stored parameter needs a value.
	 */
	private final Hashtable<String, String> responseParams = new Hashtable<String, String>();
	private String accessToken;
	private String refreshToken;
	private long expiresIn;

	private OAuthSession(OperationContext config)
	{
		this.config = config;
	}

	/** A session for the connection's OAuthClientId, OAuthClientSecret and CallbackURL, and its State if given. */
	public static OAuthSession createSession(OperationContext conn)
	{
		OAuthSession session = new OAuthSession(conn);
		// State is added only when non-empty, so the request never carries an empty state
		// parameter.
		if (!ConfigUtils.isNullOrEmpty(conn.getParam("state")))
		{
			session.params.put("state", conn.getParam("state"));
		}
		return session;
	}

	/**
	 * Returns the live map, and callers may add request parameters to it.
	 */
	public Map<String, String> getParams()
	{
		return params;
	}

	public String getClientId()
	{
		return config.getParam("oauthclientid");
	}

	public String getClientSecret()
	{
		return config.getParam("oauthclientsecret");
	}

	/** The CallbackURL setting, or a loopback port when none is set. */
	public String getCallbackUrl()
	{
		// With no CallbackURL set, the loopback address on port 33333 is used.
		return ConfigUtils.firstNonEmpty(config.getParam("callbackurl"), "http://localhost:33333");
	}

	/** The settings the session reads its options from. */
	public OperationContext getAuthConfig()
	{
		return config;
	}

	/** The sign-in dialog: under the BaseURL setting when it is set, else Facebook's of the Version setting. */
	public String getAuthUrl()
	{
		if (!ConfigUtils.isNullOrEmpty(config.getParam("baseurl")))
		{
			return GraphRequestBase.baseUrl(config) + "dialog/oauth";
		}
		// Without a Version setting, the dialog path uses 25.0.
		return "https://www.facebook.com/v" + ConfigUtils.firstNonEmpty(config.getParam("version"), "25.0") + "/dialog/oauth";
	}

	/** The token endpoint, under the data requests' base URL. */
	public String getTokenUrl()
	{
		return GraphRequestBase.baseUrl(config) + "oauth/access_token";
	}

	/** The parameters of the last answer of the callback or the token endpoint (error, error_description, ...). */
	public Hashtable<String, String> getResponseParams()
	{
		return responseParams;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getTokenValue()
	{
		return accessToken;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	/**
	 * Stays 0 until setTokens is called.
	 */
	public long getExpiresIn()
	{
		return expiresIn;
	}

	public void setTokens(String accessToken, String refreshToken, long expiresIn)
	{
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresIn = expiresIn;
	}
}
