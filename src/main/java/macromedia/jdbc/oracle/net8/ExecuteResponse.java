/*
 * Parses an execution status reply of message type 6: a flag byte, four SB2 counters, an optional
 * data block, and an optional chunked block that is skipped. readExtended walks the same layout
 * but skips the header fields, so only the data block changes there; write sends nothing.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

public class ExecuteResponse extends NetMessage {
    private static String footprint = "$Revision$";
    public int flags;
    public int sequence;
    public int rowCount;
    public int warningCode;
    public int errorCode; 

    private boolean hasData;
    private byte[] data;

    public ExecuteResponse() {
        messageType = 6;
    }

    @Override
    public void write(Net8PacketWriter writer) throws OracleException {
    }

    public byte[] getData() {
        // Returns null when the last read found no data block, even though the old array is kept.
        return (hasData) ? data : null;
    }
    
    @Override
    public void read(Net8Reader reader) throws OracleException, 
      SQLException {
        flags = reader.readByte();		
        sequence = reader.readSB2();
        rowCount = reader.readSB2();
        warningCode = reader.readSB2();
        // Maps a negative warning code into the unsigned byte range, e.g. -56 becomes 200.
        warningCode = (warningCode >= 0 ? warningCode :
            warningCode + 256);        
        errorCode = reader.readSB2();
        
        int len = reader.readSB2();
        // The SB2 only signals presence; the real length is the next unsigned byte. The buffer is
        // reused when the length matches.
        if (len > 0) {
            len = reader.readByte() & 0xFF;
            if (data == null || data.length != len)
                data = new byte[len];
            reader.readFully(data, 0, len);
            hasData = true;
        } else {
            hasData = false;
        }
        len = reader.readSB2();
        if (len > 0) {
            reader.skipChunked();
        }
    }
    
    @Override
    public void readExtended(ExtendedReader reader) throws OracleException, SQLException {		
        reader.skipByte();
        reader.skipSB2();
        reader.skipSB2();
        reader.skipSB2();
        reader.skipSB2();
        int len = reader.readSB2();
        if (len > 0) {
            len = reader.readByte() & 0xFF;
            if (data == null || data.length != len)
                data = new byte[len];
            reader.readFully(data, 0, len);
            hasData = true;
        } else {
            hasData = false;
        }           
        len = reader.readSB2();
        if (len > 0) {
            reader.skipChunked();
        }
    }
}
