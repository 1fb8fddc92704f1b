package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * The TNS connect packet (type 1) carrying the connect string, and the type of the answer.
 *
 * Layout after the 8-byte header (2-byte length form), all numbers big-endian:
 * BE16 version (315 with useConnectVersion315, else 314), BE16 lowest version (300),
 * BE16 service options (setOptions), BE16 SDU, BE16 TDU (packet size, at most 0xFFFF),
 * BE16 protocol characteristics (0x4F98), BE16 line turnaround (0), BE16 byte order (1),
 * BE16 connect data length, BE16 connect data offset, BE32 max receivable data (0),
 * b flags (0x41), b flags (0x41); for version 315: BE32 SDU, BE32 TDU; then the connect string
 * in ASCII. The whole packet goes in one packet.
 */
public class ConnectRequest
{
    private static String footprint = "$Revision$";

    private static final int VERSION = 314;
    private static final int VERSION_LARGE_SDU = 315;
    private static final int LOWEST_VERSION = 300;

    private Net8Connection session;
    private String connectString;
    private boolean largeSdu;
    private int options = 0;

    // header of the answer read by readResult
    private byte[] answerHeader = new byte[8];

    public ConnectRequest(Net8Connection session, String connectString, boolean largeSdu)
    {
        this.session = session;
        this.connectString = connectString;
        this.largeSdu = largeSdu;
    }

    public void setOptions(int options)
    {
        this.options = options;
    }

    public void sendConnect() throws SQLException
    {
        byte[] data;
        try
        {
            data = connectString.getBytes("US-ASCII");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            data = connectString.getBytes();
        }
        int size = session.packetSize > 0xFFFF ? 0xFFFF : session.packetSize;
        int offset = largeSdu ? 42 : 34;

        Net8PacketWriter writer = session.getDataWriter();
        try
        {
            writer.setProtocolVersion(1);
            writer.writeShortBE(largeSdu ? VERSION_LARGE_SDU : VERSION);
            writer.writeShortBE(LOWEST_VERSION);
            writer.writeShortBE(options);
            writer.writeShortBE(size);
            writer.writeShortBE(size);
            writer.writeShortBE(0x4F98);
            writer.writeShortBE(0);
            writer.writeShortBE(1);
            writer.writeShortBE(data.length);
            writer.writeShortBE(offset);
            writer.writeShortBE(0);
            writer.writeShortBE(0);
            writer.writeByte((byte) 0x41);
            writer.writeByte((byte) 0x41);
            if (largeSdu)
            {
                writer.writeShortBE(session.packetSize >> 16);
                writer.writeShortBE(session.packetSize);
                writer.writeShortBE(session.packetSize >> 16);
                writer.writeShortBE(session.packetSize);
            }
            writer.writeBytes(data, 0, data.length);
            writer.flushRawWithReset();
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
    }

    /**
     * Reads the answer packet and returns its type: 2 accept, 4 refuse, 5 redirect, 11 resend.
     * The reader is left just after the 8-byte header.
     */
    public int readResult() throws SQLException
    {
        Net8Reader reader = session.getDataReader();
        try
        {
            reader.reset();
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
        System.arraycopy(reader.buf, reader.pos - 8, answerHeader, 0, 8);
        return reader.getMsgType();
    }

    /**
     * Byte i of the header of the answer read by readResult; byte 5 carries the packet flags
     * (0x08 on a resend: switch to SSL before resending).
     */
    public byte getByte(int i)
    {
        return answerHeader[i];
    }
}
