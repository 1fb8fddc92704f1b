/*
 * Stand-in for an Oracle database server and its listener, which cannot be had on these
 * machines. It listens on a loopback port and speaks the Net8/TTC protocol as this project's
 * driver writes and reads it (the message classes in macromedia/jdbc/oracle/net8):
 * the CONNECT packet answered by ACCEPT, REFUSE (unknown service or SID), REDIRECT or RESEND; the
 * protocol and data-type negotiations; the version call; the two logon rounds, checking the
 * password against its own user list only (from field version 3 on with a password verifier, in
 * PasswordVerifier); execute with binds, describe, fetch, cursor close,
 * commit, rollback, ping, logoff, LOB calls; the XA calls on one branch a session (start, end,
 * prepare, commit, rollback); errors and end of data. Each statement is run by an
 * embedded H2 database in its Oracle mode (SqlEngine), each session in the schema of its user's
 * name; what H2 lacks and the driver sends at connect the stand-in answers itself. A logon's new
 * password (AUTH_NEWPASSWORD) replaces the user's password. With a key store it listens for TLS
 * from the first byte, as the driver's encryptionMethod=SSL connects. The security negotiation
 * after the ACCEPT, and the encryption and checksums of the packets when it chooses an algorithm,
 * are in SecurityServices. A user identified externally logs on with no password, named by the
 * session's Kerberos, NTS or TLS client identity or its OS user (ExternalLogons).
 *
 * Start by hand: java -cp target/classes:target/lib/* macromedia.stubs.oracle.OracleServerStub
 *   [port (0 = a free one)] [user/password ...] [--service NAME ...] [--charset-id N]
 *   [--field-version N] [--tls PKCS12-FILE PASSWORD] [--encryption LEVEL[:TYPE,...]]
 *   [--data-integrity LEVEL[:TYPE,...]] [--external NAME ...] [--kerberos KEYTAB PRINCIPAL]
 *   [--tls-clients PKCS12-FILE PASSWORD]
 * It prints the port it listens on. When none are given: user SCOTT/tiger, services ORCL and XE
 * (also accepted as SID). Tests use start(int), which returns the port, and stop().
 */
package macromedia.stubs.oracle;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public class OracleServerStub
{
    /** The version text of the 3/59 call; the driver reads "Release a.b.c.d.e - ". */
    static final String BANNER = "Oracle Database 11g Stand-in Release 11.2.0.4.0 - 64bit";
    /** The same version packed for AUTH_VERSION_NO: major << 24 | minor << 20 | ... */
    static final long VERSION_NO = (11L << 24) | (2L << 20) | (0 << 12) | (4 << 8);

    private static final AtomicInteger DB_COUNTER = new AtomicInteger();

    private final Map<String, String> users = new ConcurrentHashMap<String, String>();
    private final Set<String> services = ConcurrentHashMap.newKeySet();
    private final Map<String, String> redirects = new ConcurrentHashMap<String, String>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final SecurityServices security = new SecurityServices();
    private final ExternalLogons logons = new ExternalLogons();
    private final AtomicInteger sessionIds = new AtomicInteger(100);

    /** Server character set id sent in the negotiation (31 WE8ISO8859P1, 871 UTF8, ...). */
    private int charsetId = 31;
    /** TTC field version offered (capability byte 7); 0 = short capability array. */
    private int fieldVersion = 2;
    private int packetSize = 8192;
    private boolean resendFirst;
    /** The PKCS12 key store of the TLS listener and its password; null: plain TCP. */
    private String keyStore;
    private char[] keyStorePassword;
    /** The PKCS12 trust store of the client certificates and its password; null: no client authentication. */
    private String trustStore;
    private char[] trustStorePassword;
    private final String h2Url;
    private ServerSocket listener;
    private Thread acceptThread;

    public OracleServerStub()
    {
        h2Url = "jdbc:h2:mem:oraclestub" + DB_COUNTER.incrementAndGet() + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
    }

    /** Adds a user (matched case-insensitively) with its password. */
    public OracleServerStub addUser(String user, String password)
    {
        users.put(user.toUpperCase(Locale.ROOT), password);
        return this;
    }

    /** Adds a service name, also accepted as SID. */
    public OracleServerStub addService(String name)
    {
        services.add(name.toUpperCase(Locale.ROOT));
        return this;
    }

    /** Answers a CONNECT for service with a REDIRECT to host:port. */
    public OracleServerStub addRedirect(String service, String host, int port)
    {
        redirects.put(service.toUpperCase(Locale.ROOT), "(ADDRESS=(PROTOCOL=tcp)(HOST=" + host + ")(PORT=" + port + "))");
        return this;
    }

    /** Answers the first CONNECT of every socket with RESEND. */
    public OracleServerStub setResendFirst(boolean resendFirst)
    {
        this.resendFirst = resendFirst;
        return this;
    }

    public OracleServerStub setCharsetId(int charsetId)
    {
        this.charsetId = charsetId;
        return this;
    }

    public OracleServerStub setFieldVersion(int fieldVersion)
    {
        this.fieldVersion = fieldVersion;
        return this;
    }

    /**
     * The stand-in's encryption level (Rejected, Accepted, Requested or Required; Accepted unless
     * set) and the algorithms it takes, named as the driver names them (AES256, 3DES168, RC4_128,
     * ...; none: all of them).
     */
    public OracleServerStub setEncryption(String level, String... types)
    {
        security.setEncryption(level, types);
        return this;
    }

    /** The stand-in's data integrity level and the algorithms it takes (SHA256, SHA1, MD5, ...), as setEncryption. */
    public OracleServerStub setDataIntegrity(String level, String... types)
    {
        security.setDataIntegrity(level, types);
        return this;
    }

    /** Listens for TLS with the key and certificate of a PKCS12 key store. */
    public OracleServerStub setTls(String keyStore, String password)
    {
        this.keyStore = keyStore;
        this.keyStorePassword = password.toCharArray();
        return this;
    }

    /** Listens for TLS with client authentication, trusting the certificates of a PKCS12 trust store. */
    public OracleServerStub setTlsClients(String trustStore, String password)
    {
        this.trustStore = trustStore;
        this.trustStorePassword = password.toCharArray();
        return this;
    }

    /** Adds a user identified externally: it logs on with no password, named by the session's identity (ExternalLogons). */
    public OracleServerStub addExternalUser(String user)
    {
        logons.addUser(user);
        return this;
    }

    /** Takes Kerberos logons as the principal (e.g. oracle/localhost@REALM) whose key is in the keytab. */
    public OracleServerStub setKerberos(String keytab, String principal)
    {
        logons.setKerberos(keytab, principal);
        return this;
    }

    /** Starts listening on the loopback address; port 0 picks a free port. Returns the port. */
    public synchronized int start(int port) throws IOException
    {
        if (users.isEmpty())
            addUser("SCOTT", "tiger");
        if (services.isEmpty())
        {
            addService("ORCL");
            addService("XE");
        }
        listener = keyStore == null ? new ServerSocket(port, 50, InetAddress.getLoopbackAddress())
            : tlsContext().getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        if (trustStore != null)
            ((SSLServerSocket) listener).setNeedClientAuth(true);
        acceptThread = new Thread(this::acceptLoop, "oracle-stub-" + listener.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        return listener.getLocalPort();
    }

    /**
     * The TLS context of the listener: the key store's key and certificate for the server side, and
     * the trust store's certificates for the clients' when set.
     */
    private SSLContext tlsContext() throws IOException
    {
        try (InputStream in = new FileInputStream(keyStore))
        {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, keyStorePassword);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, keyStorePassword);
            TrustManagerFactory trust = null;
            if (trustStore != null)
            {
                KeyStore clients = KeyStore.getInstance("PKCS12");
                try (InputStream t = new FileInputStream(trustStore))
                {
                    clients.load(t, trustStorePassword);
                }
                trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(clients);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust == null ? null : trust.getTrustManagers(), null);
            return context;
        }
        catch (java.security.GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }

    public int getPort()
    {
        return listener.getLocalPort();
    }

    /** Closes the listener and every open session. */
    public synchronized void stop()
    {
        try
        {
            if (listener != null)
                listener.close();
        }
        catch (IOException ignored)
        {
        }
        for (Socket s : sockets)
        {
            try
            {
                s.close();
            }
            catch (IOException ignored)
            {
            }
        }
        // drop the in-memory database with its tables
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(h2Url, "sa", ""))
        {
            c.createStatement().execute("SHUTDOWN");
        }
        catch (java.sql.SQLException ignored)
        {
        }
    }

    private void acceptLoop()
    {
        while (!listener.isClosed())
        {
            try
            {
                Socket s = listener.accept();
                sockets.add(s);
                Thread t = new Thread(() -> new Session(s).run(), "oracle-stub-session");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        OracleServerStub server = new OracleServerStub();
        int port = 0;
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("--service") && i + 1 < args.length)
                server.addService(args[++i]);
            else if (args[i].equals("--charset-id") && i + 1 < args.length)
                server.setCharsetId(Integer.parseInt(args[++i]));
            else if (args[i].equals("--field-version") && i + 1 < args.length)
                server.setFieldVersion(Integer.parseInt(args[++i]));
            else if (args[i].equals("--encryption") && i + 1 < args.length)
            {
                String[] v = args[++i].split("[:,]");
                server.setEncryption(v[0], Arrays.copyOfRange(v, 1, v.length));
            }
            else if (args[i].equals("--data-integrity") && i + 1 < args.length)
            {
                String[] v = args[++i].split("[:,]");
                server.setDataIntegrity(v[0], Arrays.copyOfRange(v, 1, v.length));
            }
            else if (args[i].equals("--tls") && i + 2 < args.length)
                server.setTls(args[++i], args[++i]);
            else if (args[i].equals("--tls-clients") && i + 2 < args.length)
                server.setTlsClients(args[++i], args[++i]);
            else if (args[i].equals("--external") && i + 1 < args.length)
                server.addExternalUser(args[++i]);
            else if (args[i].equals("--kerberos") && i + 2 < args.length)
                server.setKerberos(args[++i], args[++i]);
            else if (args[i].indexOf('/') > 0)
                server.addUser(args[i].substring(0, args[i].indexOf('/')), args[i].substring(args[i].indexOf('/') + 1));
            else
                port = Integer.parseInt(args[i]);
        }
        int actual = server.start(port);
        System.out.println("Oracle server stand-in listening on 127.0.0.1 port " + actual
            + " (users " + server.users.keySet() + ", services " + server.services + ")");
        System.out.flush();
        Thread.currentThread().join();
    }

    static Charset charsetFor(int id)
    {
        switch (id)
        {
        case 1:
            return StandardCharsets.US_ASCII;
        case 178:
            return Charset.forName("windows-1252");
        case 870:
        case 871:
        case 872:
        case 873:
            return StandardCharsets.UTF_8;
        default:
            return StandardCharsets.ISO_8859_1;
        }
    }

    // =====================================================================================

    /** One client connection. */
    private final class Session
    {
        private final Socket socket;
        private DataInputStream in;
        private OutputStream out;
        private int version;                  // field version in effect after the negotiation
        private boolean charsetMatches = true;
        private Charset charset = charsetFor(charsetId);
        private String user;
        private byte[] sessionKey;
        /** The password verifier of the logon from field version 3 on, from its first round. */
        private PasswordVerifier verifier;
        private SqlEngine engine;
        private boolean closing;
        /** Set once the version call is answered: the client then knows it talks to a 10.0+ server. */
        private boolean versionKnown;
        /** The XA branch of this session (format id, global id, branch id), and whether it is attached. */
        private String branch;
        private boolean attached;
        /** The values behind the LOB locators sent in this session, each locator's number in its bytes 8-11. */
        private final Lobs lobs = new Lobs();
        /** The logon without a password that the session negotiates, and the identity it finds. */
        private final ExternalLogons.Exchange logon;
        /** The security negotiation, and the packet encryption and checksums it sets up. */
        private final SecurityServices.Negotiation negotiation;

        Session(Socket socket)
        {
            this.socket = socket;
            logon = logons.exchange(socket);
            negotiation = security.negotiation(fieldVersion >= 3, logon);
        }

        void run()
        {
            try
            {
                in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                if (connectPhase())
                {
                    while (!closing)
                    {
                        byte[] request = readRequest();
                        if (request == null)
                            break;
                        byte[] reply = SecurityServices.isNegotiation(request) ? negotiation.answer(request)
                            : handle(new Ttc.In(request));
                        if (reply.length > 0)
                            sendData(reply);
                    }
                }
            }
            catch (IOException e)
            {
                // the client went away
            }
            catch (RuntimeException e)
            {
                // a request the stand-in does not understand: the session ends
                e.printStackTrace();
            }
            finally
            {
                if (engine != null)
                    engine.close();
                try
                {
                    socket.close();
                }
                catch (IOException ignored)
                {
                }
                sockets.remove(socket);
            }
        }

        // ------------------------------------------------------------------ TNS packets

        /** Reads one packet: [0] type, [1] flags byte of the header, then the bytes after the header. */
        private byte[] readPacket() throws IOException
        {
            byte[] header = new byte[8];
            try
            {
                in.readFully(header);
            }
            catch (EOFException e)
            {
                return null;
            }
            // 2-byte lengths throughout: the ACCEPT says version 314
            int length = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
            byte[] packet = new byte[2 + length - 8];
            packet[0] = header[4];
            packet[1] = header[5];
            in.readFully(packet, 2, length - 8);
            return packet;
        }

        private void writePacket(int type, int flags, byte[] body, int off, int len) throws IOException
        {
            int length = 8 + len;
            byte[] p = new byte[length];
            p[0] = (byte) (length >> 8);
            p[1] = (byte) length;
            p[4] = (byte) type;
            p[5] = (byte) flags;
            System.arraycopy(body, off, p, 8, len);
            out.write(p);
        }

        /** A reply in data packets (type 6): each starts with the 2 data-flag bytes. */
        private void sendData(byte[] reply) throws IOException
        {
            int room = packetSize - 10 - (negotiation.crypto == null ? 0 : negotiation.crypto.overhead());
            for (int off = 0; off < reply.length; off += room)
            {
                int len = Math.min(room, reply.length - off);
                boolean last = off + len >= reply.length;
                byte[] body = new byte[2 + len];
                body[1] = (byte) (last ? 0 : 0x20);
                System.arraycopy(reply, off, body, 2, len);
                if (negotiation.crypto != null)
                    body = negotiation.crypto.seal(body, 2);
                writePacket(6, 0, body, 0, body.length);
            }
            out.flush();
            negotiation.replied();
        }

        /** The payloads of the data packets of one request, up to the packet without flag 0x20. */
        private byte[] readRequest() throws IOException
        {
            java.io.ByteArrayOutputStream request = new java.io.ByteArrayOutputStream();
            while (true)
            {
                byte[] p = readPacket();
                if (p == null)
                    return null;
                if (p[0] == 12)
                    continue;       // a client break: the call it interrupts has been answered already
                if (p[0] != 6)
                    throw new IOException("unexpected packet type " + p[0]);
                if (negotiation.crypto != null)
                    p = negotiation.crypto.open(p, 4);
                request.write(p, 4, p.length - 4);
                if ((p[3] & 0x20) == 0)
                    return request.toByteArray();
            }
        }

        // ------------------------------------------------------------------ connect

        private boolean connectPhase() throws IOException
        {
            boolean resent = false;
            while (true)
            {
                byte[] p = readPacket();
                if (p == null || p[0] != 1)
                    return false;
                // body offsets: +24 connect data length, +26 offset from the packet start (see ConnectRequest)
                int dataLength = ((p[2 + 16] & 0xFF) << 8) | (p[2 + 17] & 0xFF);
                int dataOffset = ((p[2 + 18] & 0xFF) << 8) | (p[2 + 19] & 0xFF);
                String connect = new String(p, 2 + dataOffset - 8, dataLength, StandardCharsets.US_ASCII);
                if (resendFirst && !resent)
                {
                    resent = true;
                    writePacket(11, 0, new byte[0], 0, 0);
                    out.flush();
                    continue;
                }
                logon.osUser = value(connect, "USER");
                String service = value(connect, "SERVICE_NAME");
                String sid = value(connect, "SID");
                String name = service != null ? service : sid;
                String redirect = name == null ? null : redirects.get(name.toUpperCase(Locale.ROOT));
                if (redirect != null)
                {
                    byte[] text = redirect.getBytes(StandardCharsets.US_ASCII);
                    byte[] body = new Ttc.Out().be16(text.length).raw(text).toBytes();
                    writePacket(5, 0, body, 0, body.length);
                    out.flush();
                    return false;
                }
                if (name == null || !services.contains(name.toUpperCase(Locale.ROOT)))
                {
                    int err = service != null ? 12514 : 12505;
                    byte[] text = ("(DESCRIPTION=(TMP=)(VSNNUM=186647552)(ERR=" + err + ")(ERROR_STACK=(ERROR=(CODE=" + err
                        + ")(EMFI=4))))").getBytes(StandardCharsets.US_ASCII);
                    byte[] body = new Ttc.Out().b(4).b(4).be16(text.length).raw(text).toBytes();
                    writePacket(4, 0, body, 0, body.length);
                    out.flush();
                    return false;
                }
                // ACCEPT, version 314 (2-byte lengths stay), connect flag 2 = 0: the security negotiation follows
                Ttc.Out a = new Ttc.Out().be16(314).be16(0).be16(packetSize).be16(packetSize)
                    .be16(sessionIds.incrementAndGet()).be16(0).be16(0).b(0x01).b(0x00).zeros(8);
                byte[] body = a.toBytes();
                writePacket(2, 0, body, 0, body.length);
                out.flush();
                return true;
            }
        }

        private String value(String connect, String key)
        {
            Matcher m = Pattern.compile("\\(" + key + "=([^)]*)\\)", Pattern.CASE_INSENSITIVE).matcher(connect);
            return m.find() ? m.group(1).trim() : null;
        }

        // ------------------------------------------------------------------ TTC dispatch

        private byte[] handle(Ttc.In r) throws IOException
        {
            Ttc.Out o = new Ttc.Out();
            while (r.more())
            {
                int code = r.u8();
                switch (code)
                {
                case 1:
                    negotiate(o);
                    return o.toBytes();
                case 2:
                    dataTypes(r, o);
                    return o.toBytes();
                case 17:
                    piggyback(r);
                    break;
                case 3:
                    call(r, o);
                    return o.toBytes();
                case 0xDE:
                    return logon.kerberos(r);
                default:
                    status(o, 3115, "unsupported network datatype or representation", 0, 0);
                    return o.toBytes();
                }
            }
            return o.toBytes();
        }

        /** Protocol negotiation reply: version 5, banner, charset id, flags, capability bytes. */
        private void negotiate(Ttc.Out o)
        {
            byte[] caps = new byte[fieldVersion == 0 ? 4 : 8];
            if (fieldVersion > 0)
                caps[7] = (byte) fieldVersion;
            o.b(1).b(5).b(0).raw("x86_64/Linux Oracle stand-in".getBytes(StandardCharsets.US_ASCII)).b(0)
                .le16(charsetId).b(0).le16(0).be16(caps.length).raw(caps);
        }

        /** Data-type negotiation: takes the client's charset and field version; reply 02 with no pairs. */
        private void dataTypes(Ttc.In r, Ttc.Out o)
        {
            int clientCharset = r.le16();
            r.le16();
            r.u8();
            int n = r.u8();
            byte[] caps = r.raw(n);
            int clientVersion = n > 7 ? caps[7] : 0;
            // the client lowers its byte 7 to the offered version only when it takes it over
            version = (fieldVersion > 0 && clientVersion <= fieldVersion) ? clientVersion : 0;
            charsetMatches = clientCharset == charsetId;
            charset = charsetFor(clientCharset);
            o.b(2).b(0);
        }

        private void piggyback(Ttc.In r) throws IOException
        {
            int function = r.u8();
            r.u8();
            if (function == 105)
            {
                r.u8();
                int count = r.inum();
                for (int i = 0; i < count; i++)
                {
                    int id = r.inum();
                    if (engine != null)
                        engine.closeCursor(id);
                }
            }
            else if (function == 107)
            {
                r.num();
                r.num();
                r.num();
            }
            else
                throw new IOException("unknown piggyback " + function);
        }

        private void call(Ttc.In r, Ttc.Out o)
        {
            int function = r.u8();
            r.u8();
            try
            {
                if (engine == null && function != 59 && function != 118 && function != 115 && function != 9)
                    throw new SqlEngine.OraError(1012, "not logged on");
                switch (function)
                {
                case 59:
                    o.b(8);
                    byte[] banner = BANNER.getBytes(charset);
                    o.num(banner.length);
                    if (charsetMatches)
                        o.raw(banner);
                    else
                        o.lb(banner);
                    o.num(0);
                    status(o, 0, null, 0, 0);
                    versionKnown = true;
                    break;
                case 118:
                case 115:
                    logon(function, r, o);
                    break;
                case 94:
                    execute(r, o);
                    break;
                case 98:
                    describe(r, o);
                    break;
                case 5:
                {
                    int cursor = r.inum();
                    int rows = r.inum();
                    SqlEngine.Cursor c = engine.cursor(cursor);
                    sendRows(o, c, rows);
                    break;
                }
                case 15:
                    engine.commit();
                    status(o, 0, null, 0, 0);
                    break;
                case 14:
                    engine.rollback();
                    status(o, 0, null, 0, 0);
                    break;
                case 103:
                    xaAttach(r, o);
                    break;
                case 104:
                    xaEnd(r, o);
                    break;
                case 9:
                    closing = true;
                    status(o, 0, null, 0, 0);
                    break;
                case 2:
                    o.b(8).num(0);
                    status(o, 0, null, 0, 0);
                    break;
                case 96:
                    lobs.call(r, o, engine, charset);
                    status(o, 0, null, 0, 0);
                    break;
                default:
                    // ping (147), close (12), reset (13) and the rest: done, no data
                    status(o, 0, null, 0, 0);
                    break;
                }
            }
            catch (SqlEngine.OraError e)
            {
                status(o, e.code, e.getMessage(), 0, 0);
            }
        }

        /**
         * The error / end-of-call record (code 4) as ErrorResponse reads it: the leading row
         * count (once the client knows the server is 10.0 or later), cursor, error code, the fixed fields, the row count
         * again as the batch field, and the message when the code is not 0.
         */
        private void status(Ttc.Out o, int code, String message, int cursor, long rowCount)
        {
            o.b(4);
            if (versionKnown)
                o.num(rowCount);
            o.num(cursor).num(code);
            o.num(0).num(0).num(0).num(0);          // statement type, bind count, cursor flags, parse flags
            o.b(0).b(0).num(0).num(0).b(0).b(0);    // type, scale, width, precision, nullable, form
            o.num(0).num(0).b(0).num(0).num(0);     // rowid: object, file, flags, block, row
            o.num(rowCount).b(0).b(0).num(0).num(0); // batch, key flag, sort order, max column size, fetch size
            o.num(0);                                // rowid bytes
            o.num(0);                                // copies
            o.num(0).b(0);                           // no references: one empty B2 field
            if (code != 0)
                o.text(message, charset);
        }

        // ------------------------------------------------------------------ logon

        private void logon(int function, Ttc.In r, Ttc.Out o) throws SqlEngine.OraError
        {
            r.u8();
            int userLength = r.inum();
            r.inum();                                // flags
            r.u8();
            int count = r.inum();
            r.u8();
            r.u8();
            byte[] userBytes;
            if (charsetMatches)
                userBytes = r.raw(userLength);
            else if (userLength > 0 || function == 115)
                userBytes = r.lb(false);
            else
                userBytes = null;
            String name = userBytes == null ? "" : new String(userBytes, charset);
            byte[] password = null;
            byte[] newPassword = null;
            for (int i = 0; i < count; i++)
            {
                r.num();
                byte[] key = r.lb(false);
                r.num();
                byte[] value = r.lb(false);
                r.num();
                if (key != null && new String(key, StandardCharsets.US_ASCII).equals("AUTH_PASSWORD"))
                    password = value;
                else if (key != null && new String(key, StandardCharsets.US_ASCII).equals("AUTH_NEWPASSWORD"))
                    newPassword = value;
                else if (key != null && verifier != null)
                    verifier.take(new String(key, StandardCharsets.US_ASCII), value);
            }
            if (function == 118)
            {
                user = name;
                String known = users.get(unquote(name).toUpperCase(Locale.ROOT));
                if (version >= 3)
                {
                    verifier = new PasswordVerifier(known == null ? randomText() : known, random);
                    o.b(8);
                    verifier.challenge(o);
                    status(o, 0, null, 0, 0);
                    return;
                }
                sessionKey = new byte[version == 0 ? 16 : 24];
                random.nextBytes(sessionKey);
                byte[] k = passwordKey(name, known == null ? randomText() : known);
                byte[] token = HexFormat.of().withUpperCase().formatHex(crypt(Cipher.ENCRYPT_MODE, k, sessionKey))
                    .getBytes(StandardCharsets.US_ASCII);
                o.b(8).num(1);
                entry(o, "AUTH_SESSKEY", token);
                status(o, 0, null, 0, 0);
                return;
            }
            // no user and no password: the user that the session's identity names, if identified externally
            String external = user == null && password == null ? logon.user() : null;
            if (external != null)
                user = external;
            String known = user == null ? null : users.get(unquote(user).toUpperCase(Locale.ROOT));
            if (external == null && (password == null || (sessionKey == null && verifier == null) || known == null
                || !known.equals(decryptPassword(password))))
                throw new SqlEngine.OraError(1017, "invalid username/password; logon denied");
            try
            {
                engine = new SqlEngine(h2Url, unquote(user).toUpperCase(Locale.ROOT), charset);
            }
            catch (java.sql.SQLException e)
            {
                throw SqlEngine.map(e);
            }
            // the new password, encrypted as the password, is the user's from now on
            String changed = newPassword == null ? null : decryptPassword(newPassword);
            if (changed != null)
                users.put(unquote(user).toUpperCase(Locale.ROOT), changed);
            if (verifier != null)
                negotiation.rekey(verifier.combinedKey());
            int sid = sessionIds.incrementAndGet();
            o.b(8).num(3);
            entry(o, "AUTH_SESSION_ID", String.valueOf(sid).getBytes(StandardCharsets.US_ASCII));
            entry(o, "AUTH_SERIAL_NUM", String.valueOf(sid * 7 % 65536).getBytes(StandardCharsets.US_ASCII));
            entry(o, "AUTH_VERSION_NO", String.valueOf(VERSION_NO).getBytes(StandardCharsets.US_ASCII));
            status(o, 0, null, 0, 0);
        }

        private void entry(Ttc.Out o, String key, byte[] value)
        {
            byte[] k = key.getBytes(StandardCharsets.US_ASCII);
            o.num(k.length).lb(k).num(value.length).lb(value).num(0);
        }

        private String unquote(String name)
        {
            return name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") ? name.substring(1, name.length() - 1) : name;
        }

        private String randomText()
        {
            return Long.toHexString(random.nextLong());
        }

        /**
         * The key the client derives from user and password (driver's sec.LegacyPasswordCipher for
         * field version 0, sec.SessionKeyCipher for 1 and 2). Text is UTF-16BE when the server
         * character set is wider than one byte, else UTF-8.
         */
        private byte[] passwordKey(String receivedUser, String password)
        {
            boolean wide = charsetFor(charsetId).newEncoder().maxBytesPerChar() > 1.0f;
            Charset enc = wide ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8;
            try
            {
                if (version == 0)
                {
                    String pw = password.length() > 2 && password.startsWith("\"") && password.endsWith("\"")
                        ? password.substring(1, password.length() - 1) : password;
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    md5.update(unquote(receivedUser).toUpperCase(Locale.ROOT).getBytes(enc));
                    md5.update(pw.getBytes(enc));
                    return md5.digest();
                }
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(unquote(receivedUser).getBytes(enc));
                sha.update((byte) 0);
                sha.update(password.getBytes(enc));
                return Arrays.copyOf(sha.digest(), 24);
            }
            catch (java.security.GeneralSecurityException e)
            {
                throw new IllegalStateException(e);
            }
        }

        /**
         * AUTH_PASSWORD: hex of the encrypted, zero-padded password, then one hex digit of padding;
         * after the verifier's first round, as PasswordVerifier decrypts it.
         */
        private String decryptPassword(byte[] data)
        {
            if (verifier != null)
                return verifier.password(data, charset);
            try
            {
                String hex = new String(data, StandardCharsets.US_ASCII);
                int pad = Character.digit(hex.charAt(hex.length() - 1), 16);
                byte[] plain = crypt(Cipher.DECRYPT_MODE, sessionKey, HexFormat.of().parseHex(hex.substring(0, hex.length() - 1)));
                return new String(plain, 0, plain.length - pad, charset);
            }
            catch (RuntimeException e)
            {
                return null;
            }
        }

        /** Triple DES in CBC with a zero IV; a 16-byte key is used as k1 k2 k1. */
        private byte[] crypt(int mode, byte[] key, byte[] data)
        {
            byte[] k = key;
            if (key.length == 16)
            {
                k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
            }
            try
            {
                Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
                c.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
                return c.doFinal(data);
            }
            catch (java.security.GeneralSecurityException e)
            {
                throw new IllegalArgumentException(e);
            }
        }

        // ------------------------------------------------------------------ execute

        private String readSql(Ttc.In r, boolean present, int length)
        {
            if (!present && length == 0)
                return null;
            byte[] b = charsetMatches ? r.raw(length) : r.lb(false);
            return b == null ? null : new String(b, charset);
        }

        /** Execute (3/94) as ExecuteMessage.writeBody writes it; the bind rows follow as code-7 messages. */
        private void execute(Ttc.In r, Ttc.Out o) throws SqlEngine.OraError
        {
            int options = r.inum();
            int cursorId = r.inum();
            boolean sqlPresent = r.u8() != 0;
            int sqlLength = r.inum();
            r.u8();
            r.num();
            r.u8();
            r.u8();
            r.num();                                  // extra flags
            r.num();
            r.num();                                  // large result
            r.u8();
            int bindCount = r.inum();
            r.skip(5);
            int paramCount = -1;
            if (version == 0)
                r.skip(5);                            // server 10.2 and later: 4 zeros and a 1
            else if (version == 1)
                r.skip(2);
            else
            {
                r.u8();
                paramCount = r.inum();
                if (version >= 4)
                {
                    r.num();
                    r.u8();
                    r.u8();
                }
                if (version >= 5)
                {
                    r.u8();
                    r.num();
                    r.u8();
                    r.num();
                    r.num();
                }
                if (version >= 7)
                {
                    r.u8();
                    r.num();
                    r.u8();
                }
                if (version >= 8)
                {
                    r.u8();
                    r.num();
                    r.u8();
                    r.num();
                    r.u8();
                }
            }
            String sql = (options & 0x01) != 0 ? readSql(r, sqlPresent, sqlLength) : null;
            r.num();
            int prefetch = r.inum();
            r.skip(5);
            // while an XA branch is attached, its work waits for the XA commit or rollback
            boolean autoCommit = r.inum() != 0 && !attached;
            r.num();
            r.num();
            r.skip(3);

            SqlEngine.Cursor cursor = cursorId == 0 ? engine.newCursor() : engine.cursor(cursorId);
            if ((options & 0x20) == 0 && (options & 0x40) != 0)
            {
                // a fetch alone: the next rows of the open query
                sendRows(o, cursor, prefetch > 0 ? prefetch : 25);
                return;
            }
            String text = sql != null ? sql : cursor.sql;
            List<Integer> types = new ArrayList<Integer>();
            if ((options & 0x10) != 0)
            {
                int n = paramCount >= 0 ? paramCount : (text == null ? 0 : SqlEngine.countBinds(text));
                for (int i = 0; i < n; i++)
                    types.add(bindDescription(r));
            }
            List<Boolean> trailing = new ArrayList<Boolean>();
            if ((options & 0x08) != 0 && bindCount > 0)
            {
                types.clear();
                for (int i = 0; i < bindCount; i++)
                    types.add(bindHeader(r, trailing));
            }
            List<Object[]> rows = new ArrayList<Object[]>();
            while (r.more())
            {
                if (r.u8() != 7)
                    break;
                Object[] row = new Object[types.size()];
                // the values over the size limits come after all the others, in their order
                for (int pass = 0; pass < 2; pass++)
                    for (int i = 0; i < row.length; i++)
                        if ((i < trailing.size() && trailing.get(i)) == (pass == 1))
                            row[i] = engine.decodeBind(types.get(i), r.lb(false));
                rows.add(row);
            }
            SqlEngine.Result result;
            try
            {
                result = engine.execute(cursor, sql, rows, types, autoCommit);
            }
            catch (SqlEngine.OraError e)
            {
                if (cursorId == 0)
                    engine.closeCursor(cursor.id);
                throw e;
            }
            // function reply: four numbers, [2] is the cursor id, [3] the row count
            o.b(8).num(4).num(0).num(0).num(cursor.id).num(result.rowCount).num(0).num(0);
            if (version == 0 || version >= 4)
                o.num(0);
            if (result.outValues != null && result.outValues.length > 0)
            {
                // the OUT binds of a call as one row: the value of each bind the call set
                o.b(7);
                for (byte[] v : result.outValues)
                    o.lb(v);
            }
            if (!result.query)
            {
                status(o, 0, null, cursor.id, result.rowCount);
                return;
            }
            describeInfo(o.b(16), cursor.columns);
            sendRows(o, cursor, prefetch > 0 ? prefetch : 25);
        }

        /**
         * The XA transaction call (3/103) as XaTransactionMessage writes it: operation 1 starts
         * (OCI flags new 1, join 2, resume 4) or 2 detaches the branch. The reply (08) is the return
         * code and the branch context, which the client sends back with its later calls.
         */
        private void xaAttach(Ttc.In r, Ttc.Out o) throws SqlEngine.OraError
        {
            int operation = r.inum();
            r.u8();
            int contextLength = r.inum();
            String xid = r.inum() + ":";
            int globalLength = r.inum();
            int branchLength = r.inum();
            r.u8();
            r.num();
            int flags = r.inum();
            r.num();                                   // timeout
            r.skip(3);
            if (version >= 5)
            {
                r.u8();
                r.num();
                r.u8();
                r.num();
            }
            r.skip(contextLength);
            xid += HexFormat.of().formatHex(r.raw(128), 0, globalLength + branchLength) + ":" + globalLength;
            if (operation == 1 && flags == 1)
            {
                if (branch != null)
                    throw new SqlEngine.OraError(24757, "duplicate transaction identifier");
                branch = xid;
            }
            else if (!xid.equals(branch))
                throw new SqlEngine.OraError(24756, "transaction does not exist");
            attached = operation == 1;
            byte[] context = branch.getBytes(StandardCharsets.US_ASCII);
            o.b(8).num(0).num(context.length).raw(context);
            status(o, 0, null, 0, 0);
        }

        /**
         * The end-transaction call (3/104) as XaTransactionRequest writes it: 1 commit, 2 rollback,
         * 3 prepare, 4 forget the session's branch. The reply (08) is the return code, 0.
         */
        private void xaEnd(Ttc.In r, Ttc.Out o) throws SqlEngine.OraError
        {
            int operation = r.inum();
            r.u8();
            int contextLength = r.inum();
            String xid = r.inum() + ":";
            int globalLength = r.inum();
            int branchLength = r.inum();
            r.u8();
            r.num();
            r.num();                                   // timeout
            r.num();                                   // flags: 0x01000000 two-phase
            r.u8();
            r.skip(contextLength);
            if (versionKnown)
                r.num();                               // a server 10.2 or later: a zero
            xid += HexFormat.of().formatHex(r.raw(128), 0, globalLength + branchLength) + ":" + globalLength;
            if (!xid.equals(branch))
                throw new SqlEngine.OraError(24756, "transaction does not exist");
            if (operation == 1)
                engine.commit();
            else if (operation == 2)
                engine.rollback();
            if (operation != 3)
                branch = null;
            o.b(8).num(0);
            status(o, 0, null, 0, 0);
        }

        /** One bind description (options 0x10); returns its type. */
        private int bindDescription(Ttc.In r)
        {
            int type = r.u8();
            if (type == 112 || type == 113)
            {
                r.skip(3);
                r.num();
                r.skip(4);
            }
            else
            {
                r.skip(3);
                r.num();
            }
            r.skip(2);
            if (type == 109)
            {
                r.num();
                r.lb(false);
                r.num();
                r.num();
                r.u8();
            }
            else
            {
                r.skip(2);
                r.num();
                r.u8();
            }
            r.num();                                   // v0: 0; v1+: LOB length or 0
            if (version >= 8)
                r.u8();
            return type;
        }

        /** One bind value header (options 0x08); returns its type and notes whether its value comes last. */
        private int bindHeader(Ttc.In r, List<Boolean> trailing)
        {
            int type = r.u8();
            r.u8();
            r.u8();
            r.num();
            long length = r.num();
            // BindingRequest sends a value over its type's limit after the others
            int width = (int) charset.newEncoder().maxBytesPerChar();
            boolean chars = type == 1 || type == 8 || type == 96;
            trailing.add(length > (chars && !charsetMatches ? 4000 / width : 4000));
            r.skip(2);
            if (type == 109)
            {
                r.num();
                r.lb(false);
                r.num();
            }
            else
                r.skip(2);
            r.num();                                   // position
            r.u8();                                    // charset id
            r.u8();                                    // v0 (server 9.0+) and v1+: a zero
            if (version >= 8)
                r.u8();
            return type;
        }

        /**
         * Rows: a header (code 6: flags, sequence, row count, warning, error, no data, no
         * section), one code-7 message per row with each column as LB bytes (0 = NULL), then the
         * end record: 1403 when the cursor has no more rows, else 0.
         */
        private void sendRows(Ttc.Out o, SqlEngine.Cursor c, int max) throws SqlEngine.OraError
        {
            byte[][][] rows = engine.fetch(c, max);
            o.b(6).b(0).num(0).num(rows.length).num(0).num(0).num(0).num(0);
            for (int n = 0; n < rows.length; n++)
            {
                byte[][] row = rows[n];
                o.b(7);
                for (int i = 0; i < row.length; i++)
                {
                    if (c.columns[i].type == 112 || c.columns[i].type == 113)
                    {
                        lob(o, row[i], c.columns[i], c.keyed ? c.rowIds[n] : -1);
                        continue;
                    }
                    o.lb(row[i]);
                    if (c.columns[i].type == 8 || c.columns[i].type == 24)
                        o.num(0).num(row[i] == null ? 0 : row[i].length);   // LONG trailer: indicator, returned length
                }
            }
            if (c.exhausted)
                status(o, 1403, "no data found", c.id, rows.length);
            else
                status(o, 0, null, c.id, rows.length);
        }

        /**
         * A CLOB or BLOB value as OracleDataAbstractLOB.readFrom reads it: the locator's length
         * (0 = NULL), the LOB's length in characters or bytes, a byte, for characters the marker 1
         * with their charset id and a byte, the leading 4000 characters or bytes (the driver's
         * default LobPrefetchSize; the driver does not send its own), then the locator: a valid
         * header (byte 4), the characters in the charset of bytes 20-21 (version byte 6 without its
         * high bit, flag 0x01 of byte 7) and the LOB's number in the session, under which the
         * value and its row (rowId, -1 for none) are kept for the LOB calls.
         */
        private void lob(Ttc.Out o, byte[] value, SqlEngine.Column column, long rowId)
        {
            if (value == null)
            {
                o.num(0);
                return;
            }
            boolean chars = column.type == 112;
            String text = chars ? new String(value, charset) : null;
            long length = chars ? text.length() : value.length;
            byte[] locator = new byte[22];
            locator[4] = (byte) 0x80;
            locator[7] = 1;
            int number = lobs.add(text, chars ? null : value, column, rowId);
            java.nio.ByteBuffer.wrap(locator).putInt(8, number).putShort(20, (short) (chars ? charsetId : 0));
            o.num(locator.length).num(length).b(0);
            if (chars)
                o.b(1).num(charsetId).b(0).lb(text.substring(0, (int) Math.min(4000, length)).getBytes(charset));
            else
                o.lb(Arrays.copyOf(value, (int) Math.min(4000, length)));
            o.raw(locator);
        }

        /** Describe by SQL (3/98): reply 08 with the column list. */
        private void describe(Ttc.In r, Ttc.Out o) throws SqlEngine.OraError
        {
            r.u8();
            int cursorId = r.inum();
            boolean present = r.u8() != 0;
            int length = r.inum();
            r.num();
            r.u8();
            r.u8();
            String sql = present ? readSql(r, true, length) : engine.cursor(cursorId).sql;
            SqlEngine.Column[] columns = engine.describe(sql);
            describeList(o.b(8), columns);
            status(o, 0, null, cursorId, 0);
        }

        /**
         * A query's describe (code 16) as the statement reads it: maximum row size, column count,
         * a byte when there are columns, the columns, an empty length-prefixed block and four UB4s.
         */
        private void describeInfo(Ttc.Out o, SqlEngine.Column[] columns)
        {
            int rowSize = 0;
            for (SqlEngine.Column c : columns)
                rowSize += c.maxBytes;
            o.num(rowSize).num(columns.length);
            if (columns.length > 0)
                o.b(0);
            columns(o, columns);
            o.num(0).num(0).num(0).num(0).num(0);
        }

        /** SB2 count and each column as ColumnDescribeMessage.readColumn reads it. */
        private void describeList(Ttc.Out o, SqlEngine.Column[] columns)
        {
            o.num(columns.length);
            columns(o, columns);
        }

        private void columns(Ttc.Out o, SqlEngine.Column[] columns)
        {
            for (SqlEngine.Column c : columns)
            {
                o.b(c.type).b(0).b(c.precision);
                if (c.type == 2 || c.type == 180 || c.type == 181 || c.type == 183 || c.type == 231)
                    o.num(c.scale);
                else
                    o.b(c.scale);
                o.num(c.maxBytes).num(0).num(0).b(0);            // max bytes, 2 unused, no type bytes
                boolean chars = c.type == 1 || c.type == 96 || c.type == 112;
                o.num(0).num(chars ? charsetId : 0).b(chars ? 1 : 0);
                o.num(c.charLength);                               // char length: v1+, or v0 with server 9.0+
                if (version >= 8)
                    o.num(0);
                o.b(c.nullable ? 1 : 0).b(0);
                o.lenLb(c.name.getBytes(charset)).lenLb(null).lenLb(null);
                if (version == 0 || version >= 3)
                    o.num(0);
                if (version >= 6)
                    o.num(0);
            }
        }
    }
}
