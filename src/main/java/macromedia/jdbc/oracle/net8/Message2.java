package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * Base of every TTC message. Net8Protocol writes the message header from messageType and
 * functionCode and then the body through write and writeBody; a reply body is handed to read and
 * readBody. A subclass overrides the one of each pair it needs, the other stays empty.
 */
public abstract class Message2
{
    private static String footprint = "$Revision$";

    /**
     * TTC message code: 3 for a function call, 1 for the protocol negotiation, 2 for the data
     * type negotiation, 17 for a piggyback call. Replies carry their own codes (4 error, 6, 7,
     * 8, 11, 23 ...).
     */
    protected int messageType;

    /**
     * Function number, written after the code for function calls (3) and piggyback calls (17).
     */
    protected int functionCode;

    public void write(Net8PacketWriter writer) throws OracleException, SQLException
    {
    }

    public void read(Net8Reader reader) throws OracleException, SQLException
    {
    }

    public void writeBody(Net8PacketWriter writer) throws OracleException
    {
    }

    public void readBody(Net8Reader reader) throws OracleException, SQLException
    {
    }

    public void readResponse(ExtendedReader reader) throws OracleException, SQLException
    {
    }
}
