package macromedia.jdbc.oracle.util;

/**
 * Base of the client security contexts (Kerberos, NTLM, native library). The connection asks
 * for each token with nextToken, passing the server's last token (null on the first turn).
 * A context overrides negotiateToken (a negotiated exchange) or buildToken (messages built
 * locally); nextToken reaches whichever it overrides.
 */
public abstract class SecurityContextBase
{
	private static String footprint = "$Revision$";

	/** Name of the service the context authenticates to; null when the mechanism needs none. */
	protected String servicePrincipalName;

	public SecurityContextBase(String servicePrincipalName)
	{
		this.servicePrincipalName = servicePrincipalName;
	}

	/**
	 * Returns the token to send next.
	 *
	 * @param serverToken the server's last token, null on the first turn
	 */
	public byte[] nextToken(byte[] serverToken) throws OracleException
	{
		return negotiateToken(serverToken);
	}

	/**
	 * Produces the next token of a negotiated exchange; by default the locally built one.
	 */
	public byte[] negotiateToken(byte[] serverToken) throws OracleException
	{
		return buildToken(serverToken);
	}

	/**
	 * Builds the next token from the server's token. A context that overrides neither this nor
	 * negotiateToken has no token to send (null).
	 */
	public byte[] buildToken(byte[] serverToken) throws OracleException
	{
		return null;
	}

	/**
	 * Removes the context's protection from a packet; without a protection layer the first
	 * length bytes are returned as they are.
	 */
	public byte[] unwrapToken(byte[] packet, int length) throws OracleException
	{
		byte[] result = new byte[length];
		System.arraycopy(packet, 0, result, 0, length);
		return result;
	}

	/**
	 * Returns the context to its first turn.
	 */
	public void reset() throws OracleException
	{
	}

	/**
	 * Releases what the context holds.
	 */
	public void dispose() throws OracleException
	{
	}
}
