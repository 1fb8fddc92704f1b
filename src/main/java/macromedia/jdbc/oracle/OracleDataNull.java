/*
 * Stands in for a column whose value is never kept. Each read path consumes the value's bytes from
 * the stream or source and discards them. Every getter answers null for objects and 0 or false for
 * primitives. Chunked reads still finish with the accessor's readTrailer, so setAccessor must be
 * called before a row is read. Because nothing is stored, reset has nothing to clear, and a copy
 * needs only the connection and the accessor.
 */
package macromedia.jdbc.oracle;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DateTimeValue;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Holder of a column described with a byte size of 0: whatever the server sends for it is
 * skipped, and every getter answers SQL NULL.
 */
public class OracleDataNull extends BaseData implements OracleData {
    private static String footprint = "$Revision$";
    /**
     * Shared with copies and used only for readTrailer after skipping.
     */
    OracleAccessor accessor;

    public OracleDataNull(OracleImplConnection connection) {
        // Only the connection and the NULL type code are set; no buffer is allocated because
        // nothing is read into one.
        this.connection = connection.connection;
        this.type = NULL;
    }

    @Override
    public void setAccessor(OracleAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public void readFrom(Net8Reader reader) throws OracleException, SQLException {
        // The whole chunked value is skipped before the trailer, which leaves the reader
        // positioned at what follows the value.
        reader.skipChunked();
        accessor.readTrailer(reader);
    }

    @Override
    public void readFromRow(Net8Reader reader) throws OracleException, SQLException {
        readFrom(reader);
    }

    @Override
    public void readBuffer(NetDataSource buffer, int length) throws OracleException, SQLException {
        // Lengths of 0 or less skip nothing.
        if (length > 0) {
            buffer.skipBytes(length);
        }
    }

    @Override
    public void readChunked(ExtendedReader reader) throws OracleException, SQLException {
        // The ExtendedReader is passed as a Net8Reader, so the same skip-and-trailer path serves
        // both.
        readFrom(reader);
    }

    /**
     * Nothing to clear, since the holder never stores a value.
     */
    @Override
    public void reset() {
    }

    @Override
    public BaseData copy() throws SQLException {
        // Built from connection.implConnection, cast back to OracleImplConnection as the
        // constructor requires.
        OracleDataNull result = new OracleDataNull((OracleImplConnection) connection.implConnection);
        // Copied so the copy can read trailers too.
        result.accessor = accessor;
        return result;
    }

    @Override
    public Object getObject() throws SQLException {
        return null;
    }

    @Override
    public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
        return null;
    }

    @Override
    public byte[] getBytes(int maxLength, ConversionContext context, BaseExceptions exceptions)
        throws SQLException {
        return null;
    }

    @Override
    public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
        // Primitive getters report NULL as false or 0, following the JDBC convention for a NULL
        // column.
        return false;
    }

    @Override
    public byte getByte(BaseExceptions exceptions) throws SQLException {
        return 0;
    }

    @Override
    public short getShort(BaseExceptions exceptions) throws SQLException {
        return 0;
    }

    @Override
    public int getInt(BaseExceptions exceptions) throws SQLException {
        return 0;
    }

    @Override
    public long getLong(BaseExceptions exceptions) throws SQLException {
        return 0;
    }

    @Override
    public float getFloat(BaseExceptions exceptions) throws SQLException {
        return 0;
    }

    @Override
    public double getDouble(BaseExceptions exceptions) throws SQLException {
        return 0;
    }

    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
        return null;
    }

    @Override
    public Date getDate(int maxLength, BaseExceptions exceptions) throws SQLException {
        return null;
    }

    @Override
    public Time getTime(int maxLength, BaseExceptions exceptions) throws SQLException {
        return null;
    }

    @Override
    public DateTimeValue getTimestamp(int maxLength, BaseExceptions exceptions) throws SQLException {
        return null;
    }
}
