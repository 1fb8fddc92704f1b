package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseFloatData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.net8.Net8Buffer;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.Net8ChunkReader;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * BINARY_FLOAT value read as 4 raw bytes.
 */
public class OracleDataBinaryFloat extends BaseFloatData implements OracleData {
    private static String footprint = "$Revision$";
    OracleAccessor accessor;
    byte[] buffer;
    
    public OracleDataBinaryFloat(final OracleImplConnection oracleImplConnection, final DataFormat dataFormat) {
        super(oracleImplConnection.connection, 160);
        this.buffer = new byte[4];
    }
    
    @Override
    public void setAccessor(final OracleAccessor accessor) {
        this.accessor = accessor;
    }
    
    @Override
    public void readFrom(final Net8Reader net8Reader) throws OracleException, SQLException {
        // A negative read count marks null. The trailer is read before the value is decoded.
        final int read = net8Reader.readBytes(this.buffer, 0, this.buffer.length);
        this.accessor.readTrailer(net8Reader);
        if (super.isNull = (read < 0)) {
            super.floatValue = 0.0f;
        }
        else {
            super.floatValue = OracleUtility.toFloat(this.buffer);
        }
    }
    
    @Override
    public void readFromRow(final Net8Reader net8Reader) throws OracleException, SQLException {
        this.readFrom(net8Reader);
    }
    
    @Override
    public void readBuffer(final Net8Buffer input, final int length) throws OracleException, SQLException {
        // The null flag is left as set by the previous read, and only the value is refreshed.
        input.readBytes(this.buffer, 0, length);
        if (super.isNull) {
            super.floatValue = 0.0f;
        }
        else {
            super.floatValue = OracleUtility.toFloat(this.buffer);
        }
    }
    
    @Override
    public void readChunked(final Net8ChunkReader reader) throws OracleException, SQLException {
        // Chunked data is discarded, but the trailer is still consumed.
        reader.skipChunkedBytes();
        this.accessor.readTrailer(reader);
    }
    
    @Override
    public void reset() {
    }
}
