package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import org.ietf.jgss.GSSCredential;

import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.util.KerberosAuthContext;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Kerberos exchange run before the protocol negotiation (authentication modes 3 and 4). Every
 * message of it, in both directions, has the code 0xDE (-34).
 *
 * phase 2, server to client: the service principal name as a length-prefixed (or chunked) byte
 * string in ASCII. The client then builds its Kerberos context, with the supplied GSSCredential
 * when there is one, else through the JAAS login configuration named loginConfigName.
 * phase 3, client to server: b 3, C token length, the first Kerberos token as a length-prefixed
 * byte string. The server answers with its token, a length-prefixed byte string.
 * phase 4, client to server: b 4, C token length, the token made from the server's answer (may
 * be empty). No answer is read; the session key of the service ticket is then available.
 */
public class SecureAuthRequest extends Message2
{
    private static String footprint = "$Revision$";

    public int phase;

    private BaseExceptions exceptions;
    private String loginConfigName;
    private Object gssCredential;
    private KerberosAuthContext context;
    private byte[] serverToken;

    public SecureAuthRequest(BaseExceptions exceptions)
    {
        this.exceptions = exceptions;
        messageType = -34;
    }

    /**
     * The random generator settings are taken for the Kerberos library's own use and are not
     * read here.
     */
    public void initialize(String loginConfigName, String randomGeneratorName,
        String secureRandomAlgorithm, Object gssCredential)
    {
        this.loginConfigName = loginConfigName;
        this.gssCredential = gssCredential;
    }

    public byte[] getSessionKey()
    {
        return (context == null) ? null : context.getSessionKey();
    }

    @Override
    public void read(Net8Reader reader) throws OracleException, SQLException
    {
        byte[] data = reader.readChunkedBytes(64);
        if (phase == 2)
        {
            String servicePrincipalName;
            try
            {
                servicePrincipalName = new String(data, "US-ASCII");
            }
            catch (java.io.UnsupportedEncodingException e)
            {
                servicePrincipalName = new String(data);
            }
            if (gssCredential instanceof GSSCredential)
                context = new KerberosAuthContext(servicePrincipalName, loginConfigName, (GSSCredential) gssCredential);
            else
                context = new KerberosAuthContext(servicePrincipalName, loginConfigName);
        }
        else
        {
            serverToken = data;
        }
    }

    @Override
    public void write(Net8PacketWriter writer) throws OracleException, SQLException
    {
        if (context == null)
        {
            throw exceptions.createWithArgs(6001, new String[] { "Kerberos context not initialized" });
        }
        byte[] token = context.negotiateToken((phase == 3) ? null : serverToken);
        if (token == null)
            token = new byte[0];
        writer.writeByte((byte) phase);
        writer.writeIntCompact(token.length);
        writer.writeRawBytes(token, 0, token.length);
    }
}
