/*
 * Consumes a type-description message of message type 23 and stores nothing. Its first byte
 * selects one of seven layouts (1, 2, 4, 5, 7, 8, 9), and any other value goes to
 * connection.throwNotSupported. readExtended passes its reader straight to read, so both paths
 * parse the same layout, and write sends nothing.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.OracleException;

public class TypeDescriptor extends NetMessage {

    protected OracleImplConnection connection;
    
    private static String footprint = "$Revision$";
    
    public TypeDescriptor(OracleImplConnection conn) {
        super();
        connection = conn;
        messageType = 23;
    }

    @Override
    public void read(Net8Reader reader) throws OracleException, 
        SQLException {
        byte type = reader.readByte();
        switch (type)  {
        case 1:
            // Layout 1: a UB2 count and a byte, then that many entries. Each entry is a B4, UB2
            // and byte; count sub-entries of SB8, B4, B4 and UB2; a UB4 number of further
            // sub-entries of the same shape; and a closing B4.
            int bits = reader.readUB2();
            reader.skipByte();
            for (int i = 0; i < bits; i++) {

                reader.skipB4();
                reader.skipUB2();
                reader.skipByte();

                if (bits > 0) {
                    for (int j = 0; j < bits; j++) {
                        reader.readSB8();
                        reader.skipB4();
                        reader.skipB4();
                        reader.skipUB2();
                    }
                }

                int prec = (int)reader.readUB4();
                if (prec > 0) {
                    for (int k = 0; k < prec; k++) {
                        reader.readSB8();
                        reader.skipB4();
                        reader.skipB4();
                        reader.skipUB2();
                    }
                }

                reader.skipB4();
            }
            break;

        case 2:
            // Layout 2: a UB2 length and a byte, then that many raw bytes skipped.
            bits = reader.readUB2();
            reader.skipByte();
            reader.skip(bits);
            break;

        case 4:
            // Layout 4: a UB2, a byte and a UB2 count. If the count is nonzero, a byte follows,
            // then count entries of two optional chunked values, each skipped only when its UB2
            // length is nonzero, plus a UB2. A B4, B4, UB2 trailer ends it.
            reader.skipUB2();
            reader.skipByte();

            bits = reader.readUB2();

            if (bits > 0) {
                reader.skipByte();
                
                for (int i = 0; i < bits; i++) {
                    int chunkLength = reader.readUB2();
                    if (chunkLength != 0)
                        reader.skipChunked();

                    chunkLength = reader.readUB2();
                    if (chunkLength != 0)
                        reader.skipChunked();

                    reader.skipUB2();
                }
            }

            reader.skipB4();
            reader.skipB4();
            reader.skipUB2();
            break;

        case 5:
            // Layout 5 matches layout 4, but the count is a UB4, the byte after it is always
            // present, and the trailer is a single B4.
            reader.skipUB2();
            reader.skipByte();
            int count = reader.readUB4();
            reader.skipByte();

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    int chunkLength = reader.readUB2();
                    if (chunkLength != 0)
                        reader.skipChunked();

                    chunkLength = reader.readUB2();
                    if (chunkLength != 0)
                        reader.skipChunked();

                    reader.skipUB2();
                }
            }

            reader.skipB4();
            break;

        case 7:
            // A zero UB4 means no chunked value follows.
            int value = (int)reader.readUB4();
            if (value != 0) {
                reader.skipChunked();
            }
            break;

        case 8:
            // Layout 8 has a fixed UB2, byte, B4, B4, byte header, then the same optional chunked
            // value as layout 7.
            reader.skipUB2();
            reader.skipByte();
            reader.skipB4();
            reader.skipB4();
            reader.skipByte();
            value = (int)reader.readUB4();
            if (value != 0) {
                reader.skipChunked();
            }
            break;

        case 9:
            // Layout 9 is only a UB2 and a byte.
            reader.skipUB2();
            reader.skipByte();
            break;

        default:
            connection.throwNotSupported();
            break;
        }
    }
 
    @Override
    public void write(Net8PacketWriter writer) throws OracleException { }
    
    @Override
    public void readExtended(ExtendedReader reader) throws OracleException, 
        SQLException {
        read(reader);
    }
    
}
