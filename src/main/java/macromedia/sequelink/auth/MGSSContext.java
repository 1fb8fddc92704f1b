/*
 * Defines a security context. MGSSHandle sets any saved attributes first, then calls
 * initSecContext with each token from the peer until isEstablished reports true. Tokens go to and
 * from SSP streams through streamToken and unstreamToken.
 */
package macromedia.sequelink.auth;

import java.io.IOException;
import java.util.Properties;

import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

public interface MGSSContext
{
	public MGSSToken initSecContext(MGSSCredential cred, String targetName, MGSSToken sspToken) throws MGSSException;
	public MGSSToken acceptSecContext(MGSSCredential cred, MGSSToken sspToken) throws MGSSException;
	public void setAttribs(Properties attribs) throws MGSSException;
	public Properties getAttribs() throws MGSSException;
	public boolean isEstablished();
	public void streamToken(SspOutputStream stream, MGSSToken mgssToken) throws IOException, UtilException;
	public MGSSToken unstreamToken(SspInputStream stream) throws IOException, MGSSException, UtilException;
}
