/*
 * Turns the access token from an OAuth login into a long-lived token and, when AuthenticateAsPage
 * is true, into a page token, then stores it on the context and saves. configureSession runs
 * first: it fills in a default scope and rejects a missing client id or secret. storeTokens does
 * nothing once the session parameters hold "expires". Both token requests go through
 * retrieveAccessToken, which runs a paged request with the modified config and keeps the
 * access_token of the last record returned.
 */
package CyraLor;

public class FacebookTokenExchanger extends OAuthAuthenticator implements TokenExchange
{
	@Override
	public void storeTokens(OperationContext conn, OAuthSession oauth) throws ConnectorException
	{
		// exchange the token only while no expiry is known
		if (!oauth.getParams().containsKey("expires"))
		{
			Record currentConfig = conn.getConfig();
			// The connection settings are copied into the config record, which the steps below
			// modify and then pass as the request description.
			ConfigUtils.copySettings(conn.getSettings(), currentConfig, false);

			// Each value is URL-encoded before formatting, so the current access token travels as
			// fb_exchange_token alongside the client credentials.
			String uri = currentConfig.get("baseUrl") + "oauth/access_token?" + ConfigUtils.format(
					"fb_exchange_token={0}&grant_type=fb_exchange_token&client_id={1}&client_secret={2}&redirect_uri={3}",
					new String[] { ConfigUtils.urlEncode(oauth.getAccessToken()),
								   ConfigUtils.urlEncode(oauth.getClientId()),
								   ConfigUtils.urlEncode(oauth.getClientSecret()),
								   ConfigUtils.urlEncode(oauth.getCallbackUrl())
								 }
			);

			currentConfig.set("requesttype", "GET");
			currentConfig.set("repeatElementXpath", "/json");
			currentConfig.set("url", uri);
			currentConfig.set("_oauth_process", "true");

			boolean pageAuth = ConfigUtils.toBoolean(currentConfig.get("AuthenticateAsPage"), false);

			String longLivedToken = retrieveAccessToken(conn, currentConfig);
			// Without page mode, the long-lived token is also kept as the refresh token, with a
			// fixed expiry of 2592000.
			if (!pageAuth)
			{
				conn.setProperty("oauthrefreshtoken", longLivedToken);
				conn.setProperty("oauthexpiresin", "2592000");
			}

			// Page mode runs only when the exchange produced a non-empty token; that token lists
			// the accounts and the last record's token replaces it, with expiry -1.
			if (pageAuth && !ConfigUtils.isNullOrEmpty(longLivedToken))
			{
				// need to translate this into the page token.
				currentConfig.set("requesttype", "GET");
				currentConfig.set("repeatElementXpath", "/json/data/");
				currentConfig.set("url", currentConfig.get("baseUrl") + "me/accounts?access_token=" + longLivedToken);
				currentConfig.set("ispagerequest", "true");
				longLivedToken = retrieveAccessToken(conn, currentConfig);
				conn.setProperty("oauthexpiresin", "-1");
			}

			// In page mode this is the page token; otherwise it is the long-lived token.
			conn.setProperty("oauthaccesstoken", longLivedToken);

			conn.save();
		}
	}

	@Override
	public void configureSession(OperationContext conn, OAuthSession settings) throws ConnectorException
	{
		// if the user has not supplied a scope then use the list of default scopes
		if (ConfigUtils.isNullOrEmpty(conn.getParam("scope")))
		{
			settings.getParams().put("scope", "instagram_basic,ads_management,pages_read_engagement,business_management,pages_show_list,instagram_basic,instagram_manage_comments,instagram_manage_insights");
		}

		// Missing credentials fail with code 196610 before any request is sent.
		if (ConfigUtils.isNullOrEmpty(settings.getClientId()))
			throw ErrorFactory.create(ErrorInfoBuilder.withMessage("No client Id specified in ClientId property.").code(196610).build());

		if (ConfigUtils.isNullOrEmpty(settings.getClientSecret()))
			throw ErrorFactory.create(ErrorInfoBuilder.withMessage("No client secret specified in ClientSecret property.").code(196610).build());
	}

	private String retrieveAccessToken(OperationContext conn, Record currentConfig) throws ConnectorException
	{
		// An empty result throws code 196612 instead of returning null.
		final Record[] result = conn.executePaged(new GraphPagedRequest(), currentConfig);
		if (result.length > 0)
		{
			/* use the last token returned */
			return result[result.length - 1].get("access_token");
		}
		else
		{
			throw ErrorFactory.create(new ErrorInfo(ErrorCategory.OAUTH, 196612, "Access token could not be retrieved"));
		}
	}
}
