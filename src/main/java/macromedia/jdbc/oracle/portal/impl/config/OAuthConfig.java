/*
 * Holds OAuth flow state in public fields that callers read and write directly, and toString
 * renders most of them as one brace-delimited line. The flag field wait is volatile so that
 * threads share its value, and oauthRedirectHandler can hold the OAuthCallbackServer listening for
 * the redirect.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import java.net.URI;

/**
 * Stores various OAuth specific configurations.
 *
 * <p>Holds the settings and data used during the OAuth flow processing.
 */
public class OAuthConfig
{
	public String clientID = null;
	public String clientSecret = null;
	public String tokenURI = null;
	public URI authURI = null;
	public String redirectURI = null;
	public String scopeList = null;
	public String accessToken = null;
	public String refreshToken = null;
    public String tokenExpiry = null;
	public String redirectCode = null;
	public String oAuthCode = null;
    public String state = null;
	/**
	 * Starts empty rather than null, so toString shows "error: " until it is set.
	 */
	public String error = "";
	/**
	 * Volatile, so a write by one thread is visible to another thread reading it.
	 */
	public volatile boolean wait = false;
	public OAuthCallbackServer oauthRedirectHandler = null;
	public String authCodeRequestCredentialsMode = null;

    /** Dump of the current state. */
	@Override
	public String toString()
	{
		// 512 is only the initial capacity; the builder grows for longer values.
		StringBuilder sb = new StringBuilder(512);
		sb.append("{clientID: ").append(clientID);
		sb.append(", clientSecret: ").append(clientSecret);
		sb.append(", tokenURI: ").append(tokenURI);
		sb.append(", authURI: ").append(authURI);
		sb.append(", redirectURI: ").append(redirectURI);
		sb.append(", scopeList: ").append(scopeList);
		sb.append(", authCodeRequestCredentialsMode: ").append(authCodeRequestCredentialsMode);
		sb.append(", accessToken: ").append(accessToken);
		sb.append(", refreshToken: ").append(refreshToken);
		sb.append(", oAuthCode: ").append(oAuthCode);
        sb.append(", state: ").append(state);
		sb.append(", error: ").append(error);
        sb.append(", wait: ").append(wait);
		// Appends the callback thread's toString, or "null" when none is set.
		sb.append(", oauthRedirectHandler: ").append(oauthRedirectHandler);
		sb.append('}');
		return sb.toString();
	}
}
