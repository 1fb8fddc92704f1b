/*
 * Holds an Oracle LONG RAW value as bytes in a ByteSink sized up to Integer.MAX_VALUE. Network
 * reads empty the sink, copy the value in and treat zero bytes as null. copyFrom rebuilds the sink
 * from another holder's binary stream, and readValue rebuilds it from a serialized stream.
 * writeValue and readValue move the null flag and the bytes in a fixed order.
 */
package macromedia.jdbc.oracle;

import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseLongRawData;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.DataWriter;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.ByteSink;

/**
  * OracleDataLongRaw: a long binary datatype.
  */
public class OracleDataLongRaw extends BaseLongRawData implements OracleData {
    private static String footprint = "$Revision$";

    /**
     * Set through setAccessor; readFrom and readChunked call its readTrailer, so it must be set
     * before any row is read.
     */
    OracleAccessor accessor;

    /**
     * The null flag and the bytes are copied, not the accessor.
     */
    public OracleDataLongRaw(OracleDataLongRaw copy) {
        super(copy.connection, copy.type);
        isNull = copy.isNull;
        // Failures while copying are ignored, so the constructor never throws.
        try {
            copyFrom(copy);
        }
        catch (Exception ignored) {}
    }

    public OracleDataLongRaw(OracleImplConnection conn, DataFormat format) {
        super(conn.connection, LONG_RAW);
        // The capacity is Integer.MAX_VALUE, so a row value is not cut short by the sink.
        sink = new ByteSink(Integer.MAX_VALUE);
    }

    @Override
    public boolean isByteStreamable() {
        return false;
    }

    @Override
    public void setAccessor(OracleAccessor acc) {
        accessor = acc;
    }

    @Override
    public void readFrom(Net8Reader reader) throws OracleException, SQLException {
        // The sink is emptied first so each row starts from zero bytes. Zero bytes after the copy
        // counts as null, and the trailer follows the value on the wire.
        sink.reset();
        try {
            reader.copyTo(0, sink);
        }
        catch (Exception e) {
            throw connection.getExceptions().translate(e);
        }
        isNull = sink.size() == 0;
        accessor.readTrailer(reader);
    }

    @Override
    public void readFromRow(Net8Reader reader) throws OracleException, SQLException {
        readFrom(reader);
    }

    @Override
    public void readBuffer(NetDataSource source, int size) throws OracleException, SQLException {
        sink.reset();
        // Reads exactly size bytes, and with the sink just reset the write lands at offset 0. No
        // trailer is read here, unlike readFrom.
        byte[] b = new byte[size];
        source.readBytes(b, 0, size);
        sink.writeBytes(sink.size(), b);
        isNull = sink.size() == 0;
    }

    @Override
    public void readChunked(ExtendedReader stream) throws OracleException, SQLException {
        stream.skipChunked();
        accessor.readTrailer(stream);
    }

    @Override
    public void reset() {
    }

    @Override
    public BaseData copy() throws SQLException {
        return new OracleDataLongRaw(this);
    }

    @Override
    public void copyFrom(BaseData other) throws SQLException {
        // be sure to do the base data check
        super.copyFrom(other);
        // Stops after the base copy when this value is null or the source is not LONG RAW, since
        // the later cast would not hold.
        if (isNull || other.getType() != LONG_RAW) {
            return;
        }

        OracleDataLongRaw otherLong = (OracleDataLongRaw) other;

        if (sink == null) {
            sink = new ByteSink(Integer.MAX_VALUE);
        }
        else {
            try {
                sink.truncate(0);
            }
            catch (OracleException e) {
                throw connection.getExceptions().translate(e);
            }
        }
        try {
            // -1 asks the source for its whole binary stream.
            sink.writeFrom(0, other.getBinaryStream(-1, connection, connection.getExceptions(), false));
        }
        catch (Exception e) {
            throw connection.getExceptions().translate(e);
        }
    }

     @Override
     public void writeValue(DataWriter writer) throws SQLException {
         // Null flag first, then the bytes; readValue reads them in this order.
         writer.writeBoolean(isNull);
         if (!isNull) {
             writer.writeStream(sink.getInputStream(), false);
         }
     }

     @Override
     public void readValue(ValueReader reader) throws SQLException {
         // copy over the null flag
         isNull = reader.readBoolean();
         if (!isNull) {
             // The bytes are read back as a stream and copied into a sink that is either new or
             // truncated to zero.
             InputStream in = reader.readAsciiStream();
             if (sink == null) {
                 sink = new ByteSink(Integer.MAX_VALUE);
             }
             else {
                 try {
                     sink.truncate(0);
                 }
                 catch (OracleException e) {
                     throw connection.getExceptions().translate(e);
                 }
             }
             try {
                 sink.writeFrom(0, in);
             }
             catch (Exception e) {
                 throw connection.getExceptions().translate(e);
             }
         }

         // Any stream left pending from before is discarded, since the sink now holds the value.
         streamPending = false;
         pendingStream = null;
     }
}
