package macromedia.jdbc.oracle.util;

/**
 * Base of the security contexts that run through a native security library. Besides the
 * negotiated tokens, such a library can produce a token for explicit request flags.
 */
public abstract class NativeContextBase extends SecurityContextBase
{
	private static String footprint = "$Revision$";

	public NativeContextBase(String servicePrincipalName)
	{
		super(servicePrincipalName);
	}

	/**
	 * Produces the next token with the given request flags; by default the flags are not used
	 * and the negotiated token is returned.
	 */
	public byte[] nativeSecurityTokenWithFlags(byte[] inboundToken, int flags) throws OracleException
	{
		return negotiateToken(inboundToken);
	}
}
