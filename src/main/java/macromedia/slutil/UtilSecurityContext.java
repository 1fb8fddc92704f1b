package macromedia.slutil;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

/**
 * Client side of one Kerberos exchange: each call takes the peer's last token (null on the first
 * call) and returns the token to send next.
 */
public class UtilSecurityContext {
    private final GSSContext context;

    UtilSecurityContext(GSSContext context) {
        this.context = context;
    }

    public byte[] getSecurityToken(byte[] input) throws UtilException {
        byte[] in = (input == null) ? new byte[0] : input;
        try {
            return context.initSecContext(in, 0, in.length);
        } catch (GSSException e) {
            throw new UtilException(e.getMessage());
        }
    }
}
