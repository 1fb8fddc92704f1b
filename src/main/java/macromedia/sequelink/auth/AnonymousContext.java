/*
 * Security context for the anonymous mechanism. It counts as established from the start, sends and
 * reads no tokens, and keeps no attributes, so a caller's exchange loop finishes without any
 * traffic.
 */
package macromedia.sequelink.auth;

import java.io.IOException;
import java.util.Properties;

import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;

//---------------------------------------------------------------
// Anonymous Security Context implementation
//
public class AnonymousContext implements MGSSContext
{

  /**
   * Returns null on every call, meaning there is no token to send, whatever credential or token is
   * passed in.
   */
  public MGSSToken initSecContext(MGSSCredential ctxCredentials,
     String targetName, MGSSToken token) throws MGSSException
  {
      return null;
  }

  public MGSSToken acceptSecContext(MGSSCredential ctxCredentials,
                      MGSSToken token) throws MGSSException
  {
    throw new MGSSException(MGSSException.SERVER_UNSUPPORTED);
  }


  /**
   * Attributes passed here are dropped, and getAttribs always returns null.
   */
  public void setAttribs(Properties attributes) throws MGSSException
  {
    ;
  }

  public Properties getAttribs() throws MGSSException
  {
    return (null);
  }

  public boolean isEstablished() {
    // always established, so no security context messages are exchanged
    return (true);
  }

  public void streamToken(SspOutputStream stream, MGSSToken token)
    throws IOException
  {
    // empty
  }

  public MGSSToken unstreamToken(SspInputStream stream)
         throws IOException, MGSSException
  {
    return(null);
  }
}
