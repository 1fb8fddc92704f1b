/*
 * Part of the Oracle database server stand-in (see OracleServerStub): the logons without a
 * password, of the users it marks identified externally. Written from the driver's side of them:
 * the mechanism it offers in the authentication service of the security negotiation and the
 * packets that follow (OracleImplConnection.authenticate), the Kerberos phases
 * (net8.SecureAuthRequest) and the logon with no user and no password (net8.AuthRequest).
 *
 * KERBEROS5 (authenticationMethod kerberos and kerberosUIDPassword), taken when the stand-in has a
 * keytab with its service principal: the second negotiation packet is answered with phase 2 (code
 * 0xDE and the principal's name without its realm, as the driver finds its service ticket by that
 * name, "@" and the realm); phase 3 brings the client's token, which the JDK's GSS acceptor takes
 * with the keytab's key and answers with its reply token; phase 4 gets no answer. The identity is
 * the client principal's name before its realm.
 * NTS (ntlm): the second packet is answered with the stand-in's OS and host names (the driver's
 * "os/host"); the third brings the client's token, whose octet string names the account (see the
 * stand-in of the native library's binding, NativeSecurityLibrary), answered with no error; the
 * fourth ends the exchange.
 * TCPS (ssl), taken over a TLS listener with client authentication: the identity is the common
 * name of the client certificate's subject.
 * With no mechanism (client): the OS user that the CONNECT data names (CID USER).
 */
package macromedia.stubs.oracle;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KeyTab;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

final class ExternalLogons
{
    private static final byte[] MAGIC = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
    /** The code of the Kerberos phases' messages. */
    private static final int KERBEROS = 0xDE;

    private final Set<String> external = ConcurrentHashMap.newKeySet();
    private String keytab;
    private String principal;

    void addUser(String user)
    {
        external.add(user.toUpperCase(Locale.ROOT));
    }

    void setKerberos(String keytab, String principal)
    {
        this.keytab = keytab;
        this.principal = principal;
    }

    Exchange exchange(Socket socket)
    {
        return new Exchange(socket);
    }

    /** One session's logon without a password: the mechanism taken, its packets, the identity found. */
    final class Exchange
    {
        private final Socket socket;
        /** The OS user that the CONNECT data names. */
        String osUser;
        private String mechanism;
        private int packets;
        private GSSContext context;
        private String identity;

        private Exchange(Socket socket)
        {
            this.socket = socket;
        }

        /** The mechanism that the stand-in takes of those the client offers, or null. */
        String choose(List<String> offered)
        {
            for (String m : offered)
            {
                m = m.toUpperCase(Locale.ROOT);
                if ((m.equals("KERBEROS5") && keytab != null) || m.equals("NTS") || (m.equals("TCPS") && peer() != null))
                {
                    identity = m.equals("TCPS") ? peer() : null;
                    return mechanism = m;
                }
            }
            return null;
        }

        String mechanism()
        {
            return mechanism;
        }

        /** The common name of the TLS client certificate's subject, or null. */
        private String peer()
        {
            try
            {
                if (!(socket instanceof SSLSocket))
                    return null;
                Matcher cn = Pattern.compile("(?:^|,)CN=([^,]+)")
                    .matcher(((SSLSocket) socket).getSession().getPeerPrincipal().getName());
                return cn.find() ? cn.group(1) : null;
            }
            catch (SSLPeerUnverifiedException e)
            {
                return null;
            }
        }

        /** The answer to a later negotiation packet, given the values of its authentication sub-packets. */
        byte[] next(List<byte[]> values) throws IOException
        {
            packets++;
            if (mechanism.equals("KERBEROS5") && packets == 1)
            {
                context = acceptor();
                return new Ttc.Out().b(KERBEROS).lb(principal.replaceFirst("@.*", "").getBytes(StandardCharsets.US_ASCII))
                    .toBytes();
            }
            if (!mechanism.equals("NTS") || packets > 2)
                return new byte[0];
            if (packets == 1)
                return packet(System.getProperty("os.name"), "localhost");
            identity = new String(values.get(values.size() - 1), StandardCharsets.UTF_8);
            return packet();
        }

        /** A phase of the Kerberos exchange: phase 3's token is answered with the acceptor's, phase 4 not. */
        byte[] kerberos(Ttc.In r) throws IOException
        {
            int phase = r.u8();
            r.num();
            byte[] token = r.lb(false);
            if (phase != 3 || context == null)
                return new byte[0];
            try
            {
                byte[] reply = context.acceptSecContext(token, 0, token.length);
                identity = context.getSrcName().toString();
                return new Ttc.Out().b(KERBEROS).lb(reply).toBytes();
            }
            catch (GSSException e)
            {
                throw new IOException(e);
            }
        }

        /** A GSS acceptor with the key of the stand-in's principal from its keytab. */
        private GSSContext acceptor() throws IOException
        {
            KerberosPrincipal service = new KerberosPrincipal(principal);
            Subject subject = new Subject();
            subject.getPrincipals().add(service);
            subject.getPrivateCredentials().add(KeyTab.getInstance(service, new File(keytab)));
            try
            {
                return Subject.doAs(subject, (PrivilegedExceptionAction<GSSContext>) () -> {
                    GSSManager manager = GSSManager.getInstance();
                    return manager.createContext(manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME,
                        new Oid("1.2.840.113554.1.2.2"), GSSCredential.ACCEPT_ONLY));
                });
            }
            catch (java.security.PrivilegedActionException e)
            {
                throw new IOException(e.getException());
            }
        }

        /**
         * The user that logs on with no user and no password: the identity that the mechanism
         * found (without a mechanism, the OS user), when it is marked identified externally; else null.
         */
        String user()
        {
            String name = mechanism == null ? osUser : identity;
            if (name == null)
                return null;
            name = name.replaceFirst("@.*", "").toUpperCase(Locale.ROOT);
            return external.contains(name) ? name : null;
        }
    }

    /** A negotiation packet of the authentication service alone, no error, with these strings as its sub-packets. */
    private static byte[] packet(String... values)
    {
        Ttc.Out service = new Ttc.Out().be16(1).be16(values.length).be16(0).be16(0);
        for (String v : values)
        {
            byte[] b = v.getBytes(StandardCharsets.US_ASCII);
            service.be16(b.length).be16(0).raw(b);
        }
        byte[] body = service.toBytes();
        return new Ttc.Out().raw(MAGIC).be16(MAGIC.length + 2 + 4 + 2 + 1 + body.length)
            .be16((int) (OracleServerStub.VERSION_NO >>> 16)).be16((int) OracleServerStub.VERSION_NO).be16(1).b(0)
            .raw(body).toBytes();
    }
}
