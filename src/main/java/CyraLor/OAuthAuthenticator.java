/*
 * Runs an OAuth flow for an OperationContext and writes the resulting tokens back into it.
 * authenticate creates the session and adds an optional scope. It lets the overridable
 * configureSession adjust the session (it is empty here), then starts AuthFlow with mode 0 for
 * AuthMode "WEB" and 1 otherwise. Failures go to handleError, which throws on every path, so
 * storeTokens runs only after a successful flow.
 */
package CyraLor;

import java.util.Hashtable;

public class OAuthAuthenticator implements Authenticator {
	protected OAuthSession session;
	protected String authMode;

	@Override
	public void authenticate(OperationContext conn) throws ConnectorException {
		session = OAuthSession.createSession(conn);
		if (!ConfigUtils.isNullOrEmpty(conn.getParam("scope")))
			session.getParams().put("scope", conn.getParam("scope"));

		authMode = conn.getParam("AuthMode");
		configureSession(conn, session);

		try {
			if((!ConfigUtils.isNullOrEmpty(authMode)) && ConfigUtils.equalsIgnoreCase(authMode, "WEB")) 
				AuthFlow.start(session, conn, true, 0);
			else
				AuthFlow.start(session, conn, true, 1);
		}
		catch (ConnectorException ce) {
			handleError(ce);
		}

		storeTokens(conn, session);
	}

	public void configureSession(OperationContext conn, OAuthSession session) throws ConnectorException {

	}

	public void storeTokens(OperationContext conn, OAuthSession session) throws ConnectorException {
		conn.put("OAuthAccessToken", session.getAccessToken());
		conn.put("OAuthRefreshToken", session.getRefreshToken());
		// The expiry is stored as text through string concatenation.
		conn.put("ExpiresIn", session.getExpiresIn() + "");
		conn.complete();
	}

	/**
	 * If the response carries an error and no token value exists, it throws "error : description".
	 * The description's parameter name comes from the auth config and defaults to
	 * error_description; both texts are sanitized first when the auth URL matches the fixed server
	 * URL. Otherwise a "Timeout. Please try again." failure becomes a clearer timeout error, and
	 * anything else is rethrown.
	 */
	public void handleError(ConnectorException ce) throws ConnectorException {
		Hashtable params = session.getResponseParams();
		String errorDescParameterName = "error_description";
		if (session.getAuthConfig() != null) {
			errorDescParameterName = ConfigUtils.valueOrDefault(session.getAuthConfig().getParam("errorDescriptionParameterName"), "error_description");
		}

		String error = (String) params.get("error");
		boolean oauthServer = ConfigUtils.equalsIgnoreCase(session.getAuthUrl(), "https://oauth.vendor.example/oauth/");
		if (!ConfigUtils.isNullOrEmpty(error) && ConfigUtils.isNullOrEmpty(session.getTokenValue())) {
			if (oauthServer) {
				error = ConfigUtils.sanitize(error);
			}

			String errorDescription = (String) params.get(errorDescParameterName);
			if (!ConfigUtils.isNullOrEmpty(errorDescription)) {
				if (oauthServer) {
					errorDescription = ConfigUtils.sanitize(errorDescription);
					error += " : " + errorDescription;
				} else {
					error += " : " + errorDescription;
				}
			}
			throw ErrorFactory.create(262147, error, new Object[0]);
		}
		else {
			if ("Timeout. Please try again.".equals(ce.getMessage()))
				throw ErrorFactory.create(262145, "Request timed out. Either there is a server issue, or you've entered wrong credentials or wrong callback url.", new Object[0]);
			else
				throw ce;
		}

	}

	@Override
	public String getAuthMode() {
		return "";
	}
}
