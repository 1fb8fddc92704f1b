package macromedia.slutil;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Creates security contexts. Type 4 means all Java: the Kerberos mechanism of the Java GSS API,
 * with the credentials of the current login (ticket cache or JAAS).
 */
public class UtilSecurityContextCreator {
    private static final String KERBEROS_V5 = "1.2.840.113554.1.2.2";

    /**
     * @param serviceName the server's service, as "service@host"
     */
    public static UtilSecurityContext createType4SecurityContext(String serviceName)
        throws UtilException {
        try {
            GSSManager manager = GSSManager.getInstance();
            GSSName target = manager.createName(serviceName, GSSName.NT_HOSTBASED_SERVICE);
            GSSContext context = manager.createContext(target, new Oid(KERBEROS_V5), null,
                                                       GSSContext.DEFAULT_LIFETIME);
            return new UtilSecurityContext(context);
        } catch (GSSException e) {
            throw new UtilException(e.getMessage());
        }
    }
}
