/*
 * Kerberos initiator context that gets its single token from a type-4 security context built by a
 * utility factory, and completes in one step. The incoming token and credential are not consulted,
 * and the token travels as one binary field.
 */
package macromedia.sequelink.auth;

import java.io.IOException;
import java.util.Properties;

import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;
import macromedia.slutil.UtilSecurityContext;
import macromedia.slutil.UtilSecurityContextCreator;

public class KerberosContext implements MGSSContext {

    private byte[] ticket;
    private boolean established = false;
    private String  principalName;
    private Properties attributes;


    UtilSecurityContext securityContext;

    KerberosContext(String pString) throws UtilException  {
        principalName = pString;
    }

    public MGSSToken initSecContext(MGSSCredential pMGSSCred,
                  String pMechName, MGSSToken pMGSSToken)
        throws MGSSException
    {
        try {
            securityContext =
                UtilSecurityContextCreator.createType4SecurityContext(pMechName);
            // The ticket is produced with a null input token. Any UtilException from creating the
            // context or from this call becomes a FAILURE MGSSException and leaves the context not
            // established.
            ticket = securityContext.getSecurityToken(null);

        } catch (UtilException ue) {
            throw new MGSSException(MGSSException.FAILURE);
        }
        // Set only after a ticket is obtained, so isEstablished turns true after the first
        // successful call.
        established = true;
        return(new MGSSToken(ticket));
    }

    public MGSSToken acceptSecContext(MGSSCredential pMGSSCred, MGSSToken pMGSSToken)
              throws MGSSException
    {
        throw new MGSSException(MGSSException.SERVER_UNSUPPORTED);
    }

    public void setAttribs(Properties props)
            throws MGSSException
    {
        attributes = props;
    }

    public Properties getAttribs() throws MGSSException {
        return(attributes);
    }

    public boolean isEstablished() {
        return(established);
    }

    public void streamToken(SspOutputStream out, MGSSToken token)
              throws IOException, UtilException {
        // An MGSSException from getBytes is caught here, so nothing is written and the caller sees
        // no error.
        try {
            out.writeSSPBinaryType(token.getBytes());
        } catch (MGSSException mgssException) {
        }
    }

    public MGSSToken unstreamToken(SspInputStream in)
          throws IOException, MGSSException, UtilException {
        return(new MGSSToken(in.readSSPBinaryType()));
    }
}
