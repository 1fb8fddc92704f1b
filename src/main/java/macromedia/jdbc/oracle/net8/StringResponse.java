package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * Body of a redirect packet (type 5): BE16 length, then that many ASCII bytes holding the new
 * address, (ADDRESS=...) or (DESCRIPTION=...). All of it sits in the redirect packet.
 */
public class StringResponse
{
    private static String footprint = "$Revision$";

    private Net8Connection session;

    public String serverString;

    public StringResponse(Net8Connection session)
    {
        this.session = session;
    }

    public void readResponse() throws SQLException
    {
        Net8Reader reader = session.getDataReader();
        try
        {
            int length = reader.readShort() & 0xFFFF;
            serverString = reader.readString(length);
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
    }
}
