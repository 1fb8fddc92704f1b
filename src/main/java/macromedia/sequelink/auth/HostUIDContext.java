/*
 * Initiator side of the host-logon handshake, run as a small state machine. The first
 * initSecContext call sends an AttribListToken with the version range and the filtered
 * credentials, and the second checks the acceptor's reply and marks the context established.
 * Subclasses decide which attribute keys hold the user name and password and which keys are sent.
 * setAttribs must be called before the first initSecContext, or the credential check fails. Acting
 * as acceptor is not supported.
 */
package macromedia.sequelink.auth;

import java.io.IOException;
import java.util.Properties;

import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

abstract public class HostUIDContext implements MGSSContext
{

    // values for securityContextState
    private static final int STATE_CREATED           = 0;
    private static final int STATE_ERROR             = 1;
    private static final int STATE_INIT1             = 2;
    private static final int STATE_INIT2             = 3;
    private static final int STATE_INIT_COMPLETE     = 4;
    private static final int STATE_ACCEPT1           = 5;
    private static final int STATE_ACCEPT_COMPLETE   = 6;

    private boolean isComplete;

    /**
     * Set by setAttribs and read by subclasses; it holds the same object the caller passed in, not
     * a copy.
     */
    protected Properties attributes;
    private int securityContextState;


    public abstract String getUserName() throws MGSSException;
    public abstract String getPassword() throws MGSSException;
    public abstract Properties getApplicableProperties(Properties props);

    public HostUIDContext()
    {
        securityContextState = STATE_CREATED;
    }

    public MGSSToken initSecContext(MGSSCredential ctxCredentials, String targetName, MGSSToken token)
                throws MGSSException
    {
        MGSSToken outSecurityToken = null;

        switch (securityContextState)
        {
        case STATE_CREATED:

            // There shouldn't be a security token for your first call.
            if (token != null)
                throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);
            // Both credentials must be present before anything is sent. A missing one ends with
            // NO_CRED and leaves the state at CREATED, so the call can be retried.
            if (getUserName() == null || getPassword() == null)
                throw new MGSSException(MGSSException.NO_CRED);

            AttribListToken origAttribListToken = new AttribListToken();
            origAttribListToken.setMinVersion(HostUIDProvider.MINVERSION);
            origAttribListToken.setMaxVersion(HostUIDProvider.MAXVERSION);
            // Only the keys chosen by the subclass are streamed, so unrelated attributes stay out
            // of the token.
            origAttribListToken.setProperties(getApplicableProperties(attributes));

            securityContextState = STATE_INIT1;
            outSecurityToken = (MGSSToken) origAttribListToken;
            break;

        case STATE_INIT1:

            // The acceptor's reply must be an attribute list token.
            if (token == null || (token instanceof AttribListToken) == false)
                throw new MGSSException(MGSSException.DEFECTIVE_TOKEN);

            AttribListToken ialToken = (AttribListToken) token;
            Integer version = ialToken.getVersion();

            // MINVERSION and MAXVERSION are both 1 in HostUIDProvider, so only version 1 passes; a
            // reply carrying 2, or no version at all, is rejected.
            if (version == null ||
                version.intValue() < HostUIDProvider.MINVERSION ||
                version.intValue() > HostUIDProvider.MAXVERSION)
            {
                    throw new MGSSException (MGSSException.DEFECTIVE_TOKEN);
            }

            Integer acceptorState = ialToken.getAcceptorState();
            if (acceptorState == null)
                throw new MGSSException (MGSSException.DEFECTIVE_TOKEN);

            // The state the acceptor reports decides the outcome. 6 (accept complete) finishes the
            // handshake with no further token, while 5 or any other value is treated as a
            // defective token.
            switch (acceptorState.intValue())
            {
                case STATE_ACCEPT1:
                throw new MGSSException (MGSSException.DEFECTIVE_TOKEN);

                case STATE_ACCEPT_COMPLETE:
                securityContextState = STATE_INIT_COMPLETE;
                outSecurityToken = null;
                break;

                default:
                throw new MGSSException (MGSSException.DEFECTIVE_TOKEN);
            }
            break;

        case STATE_INIT2:
            throw new MGSSException (MGSSException.DEFECTIVE_TOKEN);

        // Calls after completion return null, so a caller's loop simply sends nothing more.
        case STATE_INIT_COMPLETE:
            outSecurityToken = null;
            break;

        case STATE_ACCEPT1:
        case STATE_ACCEPT_COMPLETE:
        default:
            throw new MGSSException (MGSSException.DEFECTIVE_TOKEN);
        } // end switch

        return outSecurityToken;
    }

    public MGSSToken acceptSecContext(MGSSCredential ctxCredentials, MGSSToken token)
                throws MGSSException
    {
        throw new MGSSException(MGSSException.SERVER_UNSUPPORTED);
    }

    public void setAttribs(Properties attributes) throws MGSSException
    {
        this.attributes = attributes;
    }

    public Properties getAttribs() throws MGSSException
    {
        return (attributes);
    }

    public void streamToken(SspOutputStream stream, MGSSToken token)
         throws IOException, UtilException
    {
        token.streamToken(stream);
    }

    /**
     * Every incoming token is read as an attribute list, which is the type the STATE_INIT1 check
     * requires.
     */
    public MGSSToken unstreamToken(SspInputStream stream)
             throws IOException, MGSSException, UtilException
    {
        MGSSToken token = new AttribListToken();

        token.unstreamToken(stream);

        return (token);
    }

    public boolean isEstablished()
    {
        return securityContextState == STATE_INIT_COMPLETE;
    }
}
