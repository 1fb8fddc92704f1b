package macromedia.jdbc.oracle.util;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * Kerberos v5 client context built on GSS-API. It either runs under a JAAS Subject or, on Windows,
 * relies on the native GSS provider without a JAAS login.
 */
public class KerberosAuthContext extends SecurityContextBase {

    private static String footprint = "$Revision$";

    public static final int initiateOnly = 1;

    public static final int constantThree = 3;
    public static final int constantSixteen = 16;
    public static final int constantEighteen = 18;
    public static final int constantTwentyThree = 23;

    // Quality of protection flags.
    public static final byte qopPrivacy = 0x4;
    public static final byte qopIntegrity = 0x2;
    public static final byte qopAuthentication = 0x1;
    public static final byte qopNone = 0x0;
    public static final byte constantSeven = 7;

    // User's subject, after successful login.
    private Subject subject;

    // Used for Log-in.
    KerberosLogin kerberosLogin;

    // Used for creating a new GSSContext
    private static GSSManager gssManager = GSSManager.getInstance();

    // created from "servicePrincipalName" string.
    private GSSName gssName;

    // used to create a GSSContext
    private GSSCredential credential;

    // Object representing a security context between two parties.
    private GSSContext gssContext;

    // Used to set various properties for sending/receiving messages
    // with the Kerberos partner.
    private MessageProp messageProp;

    // Used to determine the max wrap size based on the QOP selected
    private int maxWrapSize;

    // will be qopPrivacy, qopIntegrity or qopAuthentication
    private int qopLevel;


    /**
     * A shared zero-length array used as the empty input token on the first negotiation turn. It
     * is never written.
     */
    private static byte[] emptyBytes = new byte[0];

    /**
     * Token received from the server, replaced by the token to send back.
     */
    private byte[] inToken = null;

    /**
     * Bytes appended to the quality of protection response
     */
    private byte[] extraData = null;

    /**
     * Additional data during handshake
     */
    public void setExtraData(String extraData) {
        // Encoded with the platform default charset. A null argument throws NullPointerException.
        this.extraData = extraData.getBytes();
    }

    /**
     * Session key of the service ticket.
     */
    private byte[] sessionKey;

    /**
     * Key type of the service ticket's session key
     */
    private long sessionKeyType;

    /**
     * Kerberos realm of the authentication
     */
    private String realm;

    /**
     * Kerberos user name of the authentication
     */
    private String userName;

    /**
     * The encoded ticket-granting ticket
     */
    private byte[] ticketBytes = null;

    /**
     * Session key of the ticket-granting ticket
     */
    private byte[] ticketSessionKey = null;

    /**
     * Key type of the ticket-granting ticket's session key
     */
    private long ticketKeyType;

    /**
     * The times of the ticket-granting ticket. The elements are as follows:
     * ticketTimes[0] = unused; ticketTimes[1] = auth time;
     * ticketTimes[2] = end time; ticketTimes[3] = renew till
     */
    private long[] ticketTimes = null;

    /**
     * Returns the session key of the service ticket.
     */
    public byte[] getSessionKey() {
        return sessionKey;
    }

    /**
     * Returns the key type of the service ticket's session key.
     */
    public long getSessionKeyType() {
        return sessionKeyType;
    }

    /**
     * Returns the Kerberos realm of the authentication.
     */
    public String getRealm() {
        return realm;
    }

    /**
     * Returns the Kerberos user name of the authentication.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Returns the encoded ticket-granting ticket.
     */
    public byte[] getTicketBytes() {
        return ticketBytes;
    }

    /**
     * Returns the session key of the ticket-granting ticket.
     */
    public byte[] getTicketSessionKey() {
        return ticketSessionKey;
    }

    /**
     * Returns the key type of the ticket-granting ticket's session key.
     */
    public long getTicketKeyType() {
        return ticketKeyType;
    }

    /**
     * Returns the times of the ticket-granting ticket. The elements are as follows:
     * ticketTimes[0] = unused; ticketTimes[1] = auth time;
     * ticketTimes[2] = end time; ticketTimes[3] = renew till
     */
    public long[] getTicketTimes() {
        return ticketTimes;
    }

    /**
     * Have we completed (negotiated) this connection's handshake?
     */
    private boolean completed = false;

    /**
     * Have we negotiated with the server? (Have we received the quality of
     * protection information or not)
     */
    private boolean negotiated = false;

    /**
     * skipCurrentSubject is unboxed, so null throws NullPointerException. Every GSS, security and
     * privileged-action failure is reported as error 1026.
     */
    public void initialize(final String servicePrincipalName, final String clientConfig, final Boolean skipCurrentSubject) throws OracleException {
        try {
            Boolean useSspi = false;
            // The native path is chosen only on Windows: either ddtek.security.jgss.issue.login
            // contains "false" in any case, or sun.security.jgss.native is true and
            // sun.security.jgss.lib is unset or names sspi_bridge.
            if (System.getProperty("os.name").contains("Windows")) {
                String useLogin = System.getProperty("ddtek.security.jgss.issue.login");
                if(null != useLogin && useLogin.toLowerCase().contains("false")) {
                    useSspi = true;
                } else if(Boolean.getBoolean("sun.security.jgss.native")) {
                    String jgss_lib = System.getProperty("sun.security.jgss.lib");
                    if(null == jgss_lib || jgss_lib.toLowerCase().contains("sspi_bridge")) {
                        useSspi = true;
                    }
                }
            }

            if (useSspi) {
                // Everything from the first '@' on is dropped. Realm and user come from the
                // environment and system properties and may be null.
                this.servicePrincipalName = servicePrincipalName.split("@", 2)[0];
                this.realm = System.getenv("USERDNSDOMAIN");
                this.userName = System.getProperty("user.name");
                // An empty Subject holds no principals or tickets. negotiateToken therefore finds
                // no keys, and realm and userName keep the values set here.
                subject = new Subject();
                gssName = gssManager.createName(this.servicePrincipalName, GSSName.NT_HOSTBASED_SERVICE);
                credential = gssManager.createCredential(GSSCredential.INITIATE_ONLY);
                // This is the standard Kerberos v5 GSS-API mechanism OID. The same value is used
                // on every path.
                Oid krb5Oid = new Oid("1.2.840.113554.1.2.2");
                gssContext = gssManager.createContext(gssName, krb5Oid, credential, GSSContext.DEFAULT_LIFETIME);
                gssContext.requestMutualAuth(true);
            } else {
                // With skipCurrentSubject, any Subject already attached to the caller is ignored
                // and a JAAS login is tried first.
                if(skipCurrentSubject) {
                    subject = null;
                } else {
                    // we want to use the existing credentials if at all possible and not require
                    // the logging in of an additional user.
                    final AccessControlContext acc = AccessController.getContext();
                    subject = (Subject) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                        public Subject currentSubject() throws OracleException {
                            return Subject.getSubject(AccessController.getContext());
                        }

                        @Override
                        public Object run() throws Exception {
                            return currentSubject();
                        }
                    }, acc);
                }

                // A login is done only when no Subject is available yet.
                if (subject == null) {
                    try {
                        kerberosLogin = new KerberosLogin(clientConfig);
                        subject = kerberosLogin.login();
                        // The configuration text is recorded on the login object only when one was
                        // supplied.
                        if (clientConfig != null) {
                            kerberosLogin.jaasConfig = clientConfig;
                        }
                    }
                    catch(OracleException loginFailure) {
                        // When a forced login fails, the caller's current Subject is the fallback.
                        // If none exists, or the current Subject was already tried, the original
                        // login failure is rethrown.
                        if(skipCurrentSubject) {
                            // We couldn't log the current subject in
                            // and we want to try running under the current subject.
                            final AccessControlContext acc = AccessController.getContext();
                            subject = (Subject) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                                public Subject currentSubject() throws OracleException {
                                    return Subject.getSubject(AccessController.getContext());
                                }

                                @Override
                                public Object run() throws Exception {
                                    return currentSubject();
                                }
                            }, acc);
                        }

                        if(subject == null) {
                            throw loginFailure;
                        }
                    }
                }

                //
                // We now have our login information at client. Create a GSS _Name,
                // GSS_Credential and the security context so that we can send the
                // token to the server and start an exchange.
                //
                Subject.doAs(subject, new PrivilegedExceptionAction() {
                    // The name, credential and context are created inside doAs so that GSS picks
                    // up the tickets held by this Subject. A null name type leaves the
                    // interpretation of the service name to the provider.
                    public Subject currentSubject() throws GSSException {
                        gssName = gssManager.createName(KerberosAuthContext.this.servicePrincipalName, null);
                        credential = gssManager.createCredential(GSSCredential.INITIATE_ONLY);
                        Oid krb5Oid = new Oid("1.2.840.113554.1.2.2");
                        //create it in the subject context
                        gssContext = gssManager.createContext(gssName, krb5Oid, credential, GSSContext.DEFAULT_LIFETIME);

                        // Request mutual authentication so the server proves its identity too.
                        gssContext.requestMutualAuth(true);
                        return null; // nothing to return
                    }

                    @Override
                    public Object run() throws Exception {
                        return currentSubject();
                    }
                });
            }
        } catch (SecurityException e) {
            // getException() unwraps the PrivilegedActionException, so the 1026 message is the
            // message of the underlying failure.
            logoutAfterFailure();
            throw new OracleException(1026, e.getMessage());
        } catch (PrivilegedActionException e) {
            logoutAfterFailure();
            throw new OracleException(1026, e.getException().getMessage());
        } catch (GSSException e) {
            throw new OracleException(1026, e.getMessage());
        }
    }

    private void logoutAfterFailure() {
        if (kerberosLogin != null) {
            try {
                kerberosLogin.logout();
            } catch (OracleException ignored) {
                // the original failure is reported instead
            }
        }
    }

    /**
     * Initializes a new instance of the <code>KerberosAuthContext</code> class.
     *
     * @param servicePrincipalName The service principal name to connect to
     * @param clientProperties     the client JAAS configuration properties
     */
    public KerberosAuthContext(String servicePrincipalName, String clientProperties)
            throws OracleException {
        super(servicePrincipalName);
        initialize(servicePrincipalName, clientProperties, false);
    }

    /**
     * Initializes a new instance of the <code>KerberosAuthContext</code> class.
     *
     * @param servicePrincipalName The service principal name to connect to
     * @param clientProperties     the client JAAS configuration properties
     * @param skipCurrentSubject   Skip the current subject and use an new one.
     */
    public KerberosAuthContext(String servicePrincipalName, String clientProperties,
                               Boolean skipCurrentSubject) throws OracleException {
        super(servicePrincipalName);
        initialize(servicePrincipalName, clientProperties, skipCurrentSubject);
    }

    /**
     * Creates a Kerberos context for the service principal name using the
     * supplied credential.
     */
    public KerberosAuthContext(final String servicePrincipalName, final String clientProperties, 
                               final GSSCredential suppliedCredential)
            throws OracleException {
        // No login is done. The supplied credential is never stored in the credential field, so
        // dispose never disposes it and getCredential returns null.
        super(servicePrincipalName);
        try {
            subject = new Subject();
            Subject.doAs(subject, new PrivilegedExceptionAction() {
                public Subject currentSubject() throws GSSException {
                    gssName = gssManager.createName(KerberosAuthContext.this.servicePrincipalName, null);

                    Oid krb5Oid = new Oid("1.2.840.113554.1.2.2");
                    //create it in the subject context

                    gssContext = gssManager.createContext(gssName, krb5Oid, suppliedCredential, GSSContext.DEFAULT_LIFETIME);
	
                    gssContext.requestMutualAuth(true);
                    return null; // nothing to return
                }

                @Override
                public Object run() throws Exception {
                    return currentSubject();
                }
            }); 
        } catch (SecurityException e) {
            throw new OracleException(1026, e.getMessage());
        } catch (PrivilegedActionException e) {
            throw new OracleException(1026, e.getException().getMessage());
        }
    }

    /**
     * Produces the next client token from the token returned by the server.
     *
     * @param servertoken server token that is returned by server, and will be used to generate
     *                    return client token
     * @return byte[] client token
     * @throws OracleException error negotiating token
     */
    @Override
    public byte[] negotiateToken(final byte[] servertoken) throws OracleException {
        // A null server token marks the first turn. The field is then overwritten with the
        // outgoing token, which may be null when GSS has nothing more to send.
        this.inToken = servertoken;

        try {
            Subject.doAs(subject, new PrivilegedExceptionAction<byte[]>() {
                public byte[] negotiateSecurityContext() throws GSSException {
                    //
                    //  On the first turn there is no incoming token and credential
                    //  delegation is requested. Otherwise the response from the server
                    //  is in 'inToken'.
                    //
                    if (inToken == null) {
                        // 1st turn
                        gssContext.requestCredDeleg(true);
                        // Credential delegation is requested only on the first turn, before any
                        // token has gone out.
                        inToken = gssContext.initSecContext(emptyBytes, 0, emptyBytes.length);
                    } else {
                        // 2nd turn
                        inToken = gssContext.initSecContext(inToken, 0, inToken.length);
                    }

                    // Enumerate the principals associated with the subject to get
                    // the realm and the user name.
                    Iterator iter = subject.getPrincipals().iterator();
                    // If several Kerberos principals are present, the last one seen wins. userName
                    // changes only when the name contains '@'.
                    while (iter.hasNext()) {
                        Object principal = iter.next();
                        if (principal instanceof KerberosPrincipal) {
                            KerberosPrincipal kprinc = (KerberosPrincipal) principal;
                            realm = kprinc.getRealm();
                            String fullPrincipal = kprinc.getName();
                            int index = fullPrincipal.indexOf('@');
                            if (index != -1)
                                userName = fullPrincipal.substring(0, index);
                        }
                    }

                    // Iterate over the Kerberos Tickets for the Subject and record
                    // the keys of the service ticket and the ticket-granting ticket.
                    Iterator krb5Iterator = subject.getPrivateCredentials().iterator();
                    while (krb5Iterator.hasNext()) {
                        Object ticket = krb5Iterator.next();
                        if (ticket instanceof KerberosTicket) {
                            KerberosTicket kerberosTicket = (KerberosTicket) ticket;
                            String ticketServerName = kerberosTicket.getServer().getName();

                            // A service ticket is matched exactly against servicePrincipalName +
                            // "@" + realm. This realm comes from the principal scan above, so that
                            // scan must run first.
                            if (ticketServerName.compareTo(servicePrincipalName + "@" + realm) == 0) {
                                // ticket to our service. Record the details.
                                sessionKey = kerberosTicket.getSessionKey().getEncoded();
                                sessionKeyType = kerberosTicket.getSessionKeyType();
                            } else if (ticketServerName.startsWith("krbtgt")) {
                                ticketKeyType = kerberosTicket.getSessionKeyType();
                                ticketBytes = kerberosTicket.getEncoded();
                                ticketSessionKey = kerberosTicket.getSessionKey().getEncoded();

                                // zero offset not used
                                ticketTimes = new long[4];
                                Date date = kerberosTicket.getAuthTime();
                                if (date != null)
                                    ticketTimes[1] = ticketTimes[1] = date.getTime();
                                date = kerberosTicket.getEndTime();
                                if (date != null)
                                    ticketTimes[2] = date.getTime();
                                date = kerberosTicket.getRenewTill();
                                if (date != null)
                                    ticketTimes[3] = date.getTime();
                            }
                        }
                    }

                    return inToken;
                }

                @Override
                public byte[] run() throws Exception {
                    return negotiateSecurityContext();
                }
            });
            // The field set inside doAs holds the new outgoing token.
            return inToken;
        } catch (PrivilegedActionException e) {
            // The cause is the GSSException thrown inside negotiateSecurityContext, so its message
            // is the one reported.
            throw new OracleException(1026, e.getCause().getMessage());
        }
    }

    @Override
    public void dispose() throws OracleException {
        // Each resource is released even if an earlier release failed. Failures are chained, the
        // newest wrapping the older ones, and the newest is thrown once at the end. On JVMs older
        // than 1.5 failures are dropped.
        OracleException forLater = null;

        try {
            if (credential != null)
                credential.dispose();
        } catch (GSSException gsse) {

            // forLater is still null here, so this exception starts the chain.
            if (JvmVersionUtil.getJavaVersion() >= 1.5)
                forLater = new OracleException(1000, gsse.getMessage());
        }
        try {
            gssContext.dispose();
        } catch (GSSException gsse) {

            if (JvmVersionUtil.getJavaVersion() >= 1.5)
                forLater = new OracleException(forLater, 1000, gsse.getMessage());
        }
        try {
            if (kerberosLogin != null) {

                kerberosLogin.logout();
            }
        } catch (OracleException oe) {

            if (JvmVersionUtil.getJavaVersion() >= 1.5) {

                // The logout failure becomes the exception thrown, with the earlier GSS failures
                // as its cause.
                oe.initCause(forLater);
                forLater = oe;
            }
        }

        if (forLater != null) {

            throw forLater;
        }
    }

    public boolean isEstablished() {
        return gssContext.isEstablished();
    }

    public boolean isMutualAuthenticated() {
        return gssContext.getMutualAuthState();
    }

    /**
     * Retrieve the current Kerberos principal name for this jvm.
     *
     * @param jaasConfigText the JAAS configuration text
     * @return the Kerberos Principal logged in, or empty string if not logged in.
     */
    static public String getKerberosPrincipalName(String jaasConfigText) {
        // Returns the full name, realm included, of the first Kerberos principal found. Any
        // failure yields "". A Subject obtained from a fresh login here is not kept.
        Subject subject = null;
        final AccessControlContext acc = AccessController.getContext();
        try {
            // If someone has created the Kerberos subject for us then great. We don't keep this but use
            // it to see what the current Kerberos principal is.
            subject = (Subject) java.security.AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Subject currentSubject() throws OracleException {
                    return Subject.getSubject(AccessController.getContext());
                }

                @Override
                public Object run() throws Exception {
                    return currentSubject();
                }
            }, acc);

            // A login is done only when no Subject is bound to the caller.
            if (subject == null) {
                KerberosLogin kerberosLogin = new KerberosLogin(jaasConfigText);
                subject = kerberosLogin.login();
            }

            Set<?> principalSet = subject.getPrincipals();
            KerberosPrincipal usePrincipal = null;
            for (Iterator<?> iterator = principalSet.iterator(); iterator.hasNext(); ) {
                Principal principal = (Principal) iterator.next();
                if (principal instanceof KerberosPrincipal) {
                    usePrincipal = (KerberosPrincipal) principal;
                    break;
                }
            }

            if (usePrincipal != null) {
                return usePrincipal.getName();
            }
        } catch (Exception e) {
            // swallow the exception because we won't be told if we were logged in or not, only that it raised an exception
            // not much we can do at this point.
        }

        return "";
    }

    /**
     * Performs a handshake step with the server.
     *
     * @param challenge         the token returned from the server
     * @param challengeLength   the length of the challenge array
     * @param executeExtraSends the acceptable quality of protection flags
     * @return challenge or response
     * @throws OracleException an exception is thrown on an error.
     */
    public byte[] handshake(byte[] challenge,
                            int challengeLength,
                            int executeExtraSends) throws OracleException {
        // The state moves from context establishment to exactly one QOP exchange and then to
        // completed. Further calls throw until resetState is called.
        if (completed) {
            throw new OracleException(1026, "Kerberos authentication already completed");
        }

        if (negotiated) {
            return negotiateQop(challenge, challengeLength, executeExtraSends);
        } else {
            try {
                byte[] response = gssContext.initSecContext(challenge, 0, challengeLength);

                // Once the context is established, the next call goes to negotiateQop. An empty
                // array replaces a null final token so the caller always has something to send.
                // Before that point, a null token is returned as is.
                if (gssContext.isEstablished()) {
                    negotiated = true;
                    if (response != null)
                        return response;
                    else
                        return new byte[0];
                } else
                    return response;
            } catch (GSSException gsse) {
                throw new OracleException(1026, gsse.getMessage());
            }
        }
    }

    /**
     * Negotiates the quality of the protection parameters for the security layer. The chosen
     * parameters are returned to the server as a wrapped token containing the negotiated flags.
     *
     * @param challenge         the wrapped token from the server
     * @param challengeLength   the length of the challenge
     * @param executeExtraSends the acceptable quality of protection flags
     * @return GSSToken response/challenge
     * @throws OracleException an exception caused by the handshake
     */
    public byte[] negotiateQop(byte[] challenge,
                               int challengeLength,
                               int executeExtraSends) throws OracleException {

        // The response is 4 header bytes plus extraData, so extraData must fit in the remaining
        // 1020 bytes.
        byte[] memory = new byte[1024];
        byte[] flags = new byte[3];

        // An empty challenge returns an empty response and leaves completed false.
        if (challengeLength == 0)
            return new byte[0];

        // QOP 0 requests the default protection. Confidentiality follows whatever the established
        // context supports.
        messageProp = new MessageProp(0, gssContext.getConfState());

        try {
            challenge = gssContext.unwrap(challenge, 0, challengeLength, messageProp);
        } catch (GSSException ge) {
            throw new OracleException(1026, ge.getMessage());
        }

        // get the max message size
        flags[0] = challenge[1];
        flags[1] = challenge[2];
        flags[2] = challenge[3];
        // The maximum message size is a 24-bit big-endian value in bytes 1 to 3, so the unwrapped
        // challenge needs at least 4 bytes. For example, 0x00 0x10 0x00 gives 4096.
        int serverMaxMsgSize = (challenge[1] & 0xff) << 16;
        serverMaxMsgSize |= (challenge[2] & 0xff) << 8;
        serverMaxMsgSize |= (challenge[3] & 0xff);

        // get the quality of protection level
        byte serverQopLevel = challenge[0];

        // check that one of the acceptable qualities of protection is offered
        // by the server, otherwise throw an OracleException
        if (0 == (serverQopLevel & executeExtraSends)) {
            // executeExtraSends is a bitmask of the QOP flags and must share at least one bit with
            // the server's offer.
            throw new OracleException(1026, "Error negotiating " + "Quality of Protection (QOP Required: " + serverQopLevel +
                    ")");
        }

        // The strongest level the server offers is chosen: privacy, then integrity, then
        // authentication.
        if ((serverQopLevel & qopPrivacy) != 0) {
            qopLevel = qopPrivacy;
            messageProp.setPrivacy(true);
        } else if ((serverQopLevel & qopIntegrity) != 0) {
            qopLevel = qopIntegrity;
            messageProp.setPrivacy(false);
        } else {
            qopLevel = qopAuthentication;
            messageProp.setPrivacy(false);
        }
        // The server's three size bytes are echoed back unchanged after the chosen level.
        memory[0] = (byte) qopLevel;
        memory[1] = flags[0];
        memory[2] = flags[1];
        memory[3] = flags[2];
        int index = 4;

        // if there's extra data that needs to be added to the client's response,
        // add it to the buffer
        if (null != extraData && extraData.length > 0) {
            System.arraycopy(extraData, 0, memory, index, extraData.length);
            index += extraData.length;
        }
        try {
            challenge = gssContext.wrap(memory, 0, index, messageProp);
            // This is the largest plaintext that still wraps within the server's maximum message
            // size at the chosen level.
            maxWrapSize = gssContext.getWrapSizeLimit(qopLevel, gssContext.getConfState(), serverMaxMsgSize);
        } catch (GSSException gsse) {
            throw new OracleException(1026, gsse.getMessage());
        }

        // This is set only after a successful wrap, so a failed exchange can be retried without
        // calling resetState.
        completed = true;
        return challenge;
    }

    /**
     * Only the handshake flags are cleared. The GSS context, message properties and wrap size stay
     * as they are.
     */
    public void resetState() {
        completed = false;
        negotiated = false;
    }

    public boolean isComplete() {
        return completed;
    }

    /**
     * Retrieve the GSSContext that we are using for this connection.
     *
     * @return GSSContext
     */
    public GSSContext getGssContext() {
        return gssContext;
    }

    public GSSCredential getCredential() {
        return credential;
    }

    /**
     * Retrieve the message property for this connection.
     *
     * @return MessageProp
     */
    public MessageProp getMessageProp() {
        return messageProp;
    }

    /**
     * Retrieve the MaxWrapSize for this connection.
     *
     * @return integer value
     */
    public int getMaxWrapSize() {
        return maxWrapSize;
    }

    /**
     * Retrieve the QOP Level for this connection.
     *
     * @return integer value
     */
    public int getQopLevel() {
        return qopLevel;
    }

    /**
     * Unwraps a protected packet.
     *
     * @param packet the incoming packet
     * @param length the length of the packet
     * @return a byte array containing the unwrapped packet
     * @throws OracleException if the packet cannot be unwrapped
     */
    @Override
    public byte[] unwrapToken(byte[] packet, int length) throws OracleException {
        byte[] result;
        try {
            // A fresh MessageProp is used, so unwrapping never changes the one set during QOP
            // negotiation.
            result = gssContext.unwrap(packet, 0, length, new MessageProp(0, true));
        } catch (GSSException ge) {
            throw new OracleException(1026, ge.getMessage());
        }
        return result;
    }

}
