package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Data type negotiation (TTC code 2), sent after the protocol negotiation.
 *
 * Request body: LE16 client charset id, LE16 client national charset id, b client flags,
 * b capability count, the capability bytes. Byte 7 of the capabilities is the TTC field version
 * the client handles (the wireProtocolVersion setting, 7 or 8), byte 36 is 1 when binary XML is
 * not supported, byte 37 bit 0x20 announces 32767-byte strings.
 *
 * Reply body (code 2): UB2 count, then count pairs of UB2 data type and UB2 representation; the
 * client reads and drops them.
 */
public class NetReader extends Message2
{
    private static String footprint = "$Revision$";

    private static final int CAPABILITY_COUNT = 40;

    public short clientCharsetId;
    public short clientNcharCharsetId;
    public byte clientFlags;
    public byte[] capabilities = new byte[CAPABILITY_COUNT];

    public NetReader(OracleImplConnection connection)
    {
        messageType = 2;
        capabilities[7] = (byte) connection.wireProtocolVersion;
    }

    /**
     * Takes over what the server offered in the protocol negotiation: a lower field version and
     * the 32767-byte strings bit.
     */
    public void applyServerData(ServerInfoResponse serverData)
    {
        byte[] server = serverData.arr;
        if (server.length > 7 && server[7] < capabilities[7])
            capabilities[7] = server[7];
        if (server.length > 37)
            capabilities[37] |= (byte) (server[37] & 0x20);
    }

    @Override
    public void write(Net8PacketWriter writer) throws OracleException
    {
        writer.writeByte((byte) clientCharsetId);
        writer.writeByte((byte) (clientCharsetId >> 8));
        writer.writeByte((byte) clientNcharCharsetId);
        writer.writeByte((byte) (clientNcharCharsetId >> 8));
        writer.writeByte(clientFlags);
        writer.writeByte((byte) capabilities.length);
        writer.writeBytes(capabilities, 0, capabilities.length);
    }

    @Override
    public void read(Net8Reader reader) throws OracleException, SQLException
    {
        int count = reader.readUB2();
        for (int i = 0; i < count; i++)
        {
            reader.skipUB2();
            reader.skipUB2();
        }
    }
}
