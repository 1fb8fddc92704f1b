package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * Body of a refuse packet (type 4): b user reason, b system reason, BE16 length, then that many
 * ASCII bytes of text such as (DESCRIPTION=(ERR=12514)...). All of it sits in the refuse packet.
 */
public class ServerInfoResponse2
{
    private static String footprint = "$Revision$";

    private Net8Connection session;

    /**
     * The refuse text.
     */
    public String versionInfo;

    /**
     * The system reason byte; the caller uses the number after ERR= in versionInfo when there is
     * one.
     */
    public int sessionId;

    public ServerInfoResponse2(Net8Connection session)
    {
        this.session = session;
    }

    public void readResponse() throws SQLException
    {
        Net8Reader reader = session.getDataReader();
        try
        {
            reader.readByte();
            sessionId = reader.readByte() & 0xFF;
            int length = reader.readShort() & 0xFFFF;
            versionInfo = reader.readString(length);
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
    }
}
