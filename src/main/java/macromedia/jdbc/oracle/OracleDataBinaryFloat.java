/*
 * Holds a binary_float column value, which OracleUtility.toFloat decodes from the 4 bytes the
 * server sends. readFrom reads a chunked range into a fixed buffer, reads the trailer through the
 * accessor, and only then decodes; a negative read count marks the value null and sets it to 0.0f.
 * readBuffer takes bytes that are already framed with a length. setAccessor must be called before
 * readFrom or readChunked.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseFloatData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.util.OracleException;

public class OracleDataBinaryFloat extends BaseFloatData implements OracleData {
    private static String footprint = "$Revision$";
    OracleAccessor accessor;
    /**
     * A fixed 4-byte buffer, reused for every row.
     */
    byte[] buffer;
    
    public OracleDataBinaryFloat(final OracleImplConnection oracleImplConnection, final DataFormat dataFormat) {
        super(oracleImplConnection.connection, BINARY_FLOAT);
        this.buffer = new byte[4];
    }
    
    @Override
    public void setAccessor(final OracleAccessor accessor) {
        this.accessor = accessor;
    }
    
    @Override
    public void readFrom(final Net8Reader net8Reader) throws OracleException, SQLException {
        // The read is capped at the buffer's 4 bytes.
        final int read = net8Reader.readChunkedRange(this.buffer, 0, this.buffer.length);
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
    public void readBuffer(final NetDataSource input, final int length) throws OracleException, SQLException {
        // A negative length marks null, as in the other holders, and then no bytes are read.
        if (length > 0) {
            input.readBytes(this.buffer, 0, length);
        }
        if (super.isNull = (length < 0)) {
            super.floatValue = 0.0f;
        }
        else {
            super.floatValue = OracleUtility.toFloat(this.buffer);
        }
    }
    
    @Override
    public void readChunked(final ExtendedReader reader) throws OracleException, SQLException {
        // The value bytes are skipped, so floatValue and isNull keep the previous row's state;
        // only the trailer is consumed.
        reader.skipChunked();
        this.accessor.readTrailer(reader);
    }
    
    @Override
    public void reset() {
    }
}
