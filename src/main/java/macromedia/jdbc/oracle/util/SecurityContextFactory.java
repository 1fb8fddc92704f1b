package macromedia.jdbc.oracle.util;

/**
 * Creates the security context of the NTS exchange (authenticationMethod ntlm, or auto on
 * Windows): the native security library's, for the current Windows user, with the server as
 * the service principal.
 */
public final class SecurityContextFactory
{
	private static String footprint = "$Revision$";

	/** The request flags the native context sends its tokens with (see NativeAuthContext). */
	private static final int NEGOTIATION_FLAGS = 0x81f;

	private SecurityContextFactory()
	{
	}

	/**
	 * @param machine the server's name as the server sent it ("os/host")
	 * @param loadLibraryPath where the library's binding class is found, or null
	 */
	public static SecurityContextBase create(String machine, String loadLibraryPath) throws OracleException
	{
		return NativeAuthLibrary.load(machine, "", NEGOTIATION_FLAGS, loadLibraryPath);
	}
}
