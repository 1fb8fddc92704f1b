/*
 * Marks a credential that can be released with dispose; the constants name what a credential is
 * acquired for.
 */
package macromedia.sequelink.auth;

public interface MGSSCredential
{
	// values corresponding to GSS_C_BOTH, GSS_C_INITIATE, GSS_C_ACCEPT
	public static final int MGSS_CREDUSAGE_BOTH=0;
	public static final int MGSS_CREDUSAGE_INITIATE=1;
	public static final int MGSS_CREDUSAGE_ACCEPT=2;

	public void dispose() throws MGSSException;
}
