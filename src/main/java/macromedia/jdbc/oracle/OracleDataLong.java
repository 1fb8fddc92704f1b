/*
 * Holds an Oracle LONG value as characters in a BlockCachedClob, decoding the wire bytes with a
 * ConversionContext taken from the column format. readFrom and readBuffer reuse the clob by
 * truncating it, decode the incoming bytes into it, treat an empty result as null and drop the
 * cached string. getString reads the whole clob into a String and caches it under cacheState 10,
 * and getBytes and copyFrom both build on it. writeValue and readValue move the null flag and the
 * characters in a fixed order, and readValue switches the converter to the connection's charset
 * converter.
 */
package macromedia.jdbc.oracle;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.BlockCachedClob;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.DataWriter;
import macromedia.jdbc.oracle.base.LobInputStream;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.net8.StreamSource;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
  * OracleDataLong: a char based long datatype, held in a clob based
  * data sink.
  */
public class OracleDataLong extends BaseData implements OracleData {
    private static String footprint = "$Revision$";
    /**
     * Set through setAccessor; readFrom and readChunked call its readTrailer, so it must be set
     * before any row is read.
     */
    OracleAccessor accessor;
    /** The characters of the value. */
    BlockCachedClob clob;
    /** True while pendingStream holds a value not read into the clob yet. */
    boolean streamPending;
    InputStream pendingStream;
    ConversionContext converter;
    Object cache;
    int cacheState;

    public OracleDataLong(OracleDataLong copy) {
        // Connection and type are set first because copyFrom builds its clob with the connection's
        // exceptions. Any failure while copying is dropped, so the constructor itself never
        // throws.
        this.connection = copy.connection;
        this.type = copy.type;
        // always do the converter
        converter = copy.converter;

        try {
            copyFrom(copy);
        }
        catch (Exception ignored) {}
    }

    public OracleDataLong(OracleImplConnection conn, DataFormat format) {
        this.connection = conn.connection;
        this.type = LONG;
        // The decoder comes from the column's format and is used by every later network read.
        converter = format.createDecoder(null);
    }
    /**
      * isStreamable: returns false
      */
    public boolean isStreamable() {
        return false;
    }

    @Override
    public void setAccessor(OracleAccessor acc) {
        accessor = acc;
    }

    /**
      * readData: reads a new value from the source
      */
    @Override
    public void readFrom(Net8Reader source) throws OracleException, SQLException {
        // The clob is kept between rows and emptied with truncate(0) instead of being rebuilt.
        if (clob == null) {
            clob = new BlockCachedClob(Integer.MAX_VALUE, connection.getExceptions());
        } else {
            clob.truncate(0);
        }

        try {
            source.decodeTo(clob, converter);
        }
        catch (Exception e) {
            // Any failure while decoding is rethrown as the SQLException produced by the
            // connection's translate.
            throw connection.getExceptions().translate(e);
        }

        // An empty decoded value counts as null, so a zero-length LONG and a null cannot be told
        // apart here.
        isNull = clob.getLength() == 0L;

        accessor.readTrailer(source);
        cache = null;
        cacheState = -1;
    }

    /**
      * readValue: reads the value from the source
      */
    @Override
    public void readFromRow(Net8Reader source) throws OracleException, SQLException {
        readFrom(source);
    }

    @Override
    public void readBuffer(NetDataSource source, int size) throws OracleException, SQLException {
        if (clob == null) {
            clob = new BlockCachedClob(Integer.MAX_VALUE, connection.getExceptions());
        } else {
            clob.truncate(0);
        }
        // Values over 4000 bytes from a StreamSource are decoded through a Reader without holding
        // their bytes in one array. For example, size 10000 is streamed, while size 100 goes
        // through a byte array and decode. Unlike readFrom, neither branch reads a trailer.
        if (size > 4000 && source instanceof StreamSource) {
            // Only this value's size bytes: what follows on the stream is not the value's.
            LobInputStream value = new LobInputStream(((StreamSource)source).stream, -1, null, connection.getExceptions());
            value.maxCount = size;
            Reader in = converter.createReader(value);
            clob.writeFrom(in);
        }
        else {
            byte[] b = new byte[size];
            source.readBytes(b, 0, size);
            String s = converter.decode(b, 0, size);
            clob.writeBuffer(clob.getLength(), s.toCharArray());
        }

        isNull = clob.getLength() == 0L;
        cache = null;
        cacheState = -1;
    }

    /**
      * sendTo: skips the chunked value and hands the sink to the accessor
      */
    @Override
    public void readChunked(ExtendedReader sink) throws OracleException, SQLException {
        sink.skipChunked();
        accessor.readTrailer(sink);
    }

    /**
      * reset: does nothing for this type
      */
    @Override
    public void reset() {

    }

    @Override
    public void copyFrom(BaseData other) throws SQLException {
        // be sure to do the base data check
        super.copyFrom(other);
        // Nothing more is copied when this value is null or the source is not a LONG holder; past
        // this check the cast to OracleDataLong holds.
        if (isNull || other.getType() != LONG) {
            return;
        }

        converter = ((OracleDataLong)other).converter;
        // the characters too, as the LONG RAW holder copies its bytes
        if (clob == null) {
            clob = new BlockCachedClob(Integer.MAX_VALUE, connection.getExceptions());
        } else {
            clob.truncate(0);
        }
        // Passing -1 asks getString for the whole text, since -1 with its sign bit cleared is
        // Integer.MAX_VALUE.
        clob.writeBuffer(0, other.getString(-1, connection.getExceptions()).toCharArray());
        cache = null;
        cacheState = -1;
    }

    @Override
    public void writeValue(DataWriter writer) throws SQLException {
        // The null flag comes first and the character data follows only when not null;
        // readValue reads them in this order.
        writer.writeBoolean(isNull);
        if (!isNull) {
            writer.writeCharStream(clob.getReader());
        }
    }

    @Override
    public void readValue(ValueReader reader) throws SQLException {
        cache = null;
        cacheState = -1;

        // copy over the null flag
        isNull = reader.readBoolean();
        if (!isNull) {
            Reader in = reader.readCharacterStream();
            if (clob == null) {
                clob = new BlockCachedClob(Integer.MAX_VALUE, connection.getExceptions());
            } else {
                clob.truncate(0);
            }
            clob.writeFrom(in);
        }

        streamPending = false;
        pendingStream = null;
        // The converter is replaced with the connection's own charset converter, not the one from
        // the column format.
        converter = ((OracleImplConnection)connection.implConnection).charsetConverter;
    }

    @Override
    public BaseData copy() throws SQLException {
        return new OracleDataLong(this);
    }

    /**
      * getString: returns the value as a string, cut to the requested length.
      */
    @Override
    public String getString(int offset, BaseExceptions ei)
        throws SQLException {
        if (isNull) {
            return null;
        }

        // -1 becomes Integer.MAX_VALUE here and means the whole value; only that path fills the
        // cache.
        int needed = offset & 0x7fffffff;

        if (needed == Integer.MAX_VALUE) {
            if (cacheState == 10) {
                return (String) cache;
            }
            else {
                long neededSize = clob.getLength();
                // A length that cannot serve as a Java char array size raises 6024 before any
                // buffer is allocated.
                if (neededSize >= Integer.MAX_VALUE) {
                    throw ei.createByCode(6024);
                }
                char[] buffer = new char[(int) neededSize];
                clob.read2(buffer, 0, 1, buffer.length);
                String toReturn = new String(buffer);
                cache = toReturn;
                cacheState = 10;
                return toReturn;
            }
        }
        else {
            String toReturn;
            // A shortened request reuses the cached string if there is one; otherwise it reads the
            // clob again without caching the result.
            if (cacheState == 10) {
                toReturn = (String) cache;
            }
            else {
                 long neededSize = clob.getLength();
                 if (neededSize >= Integer.MAX_VALUE) {
                    throw ei.createByCode(6024);
                }
                char[] buffer = new char[(int) neededSize];
                clob.read2(buffer, 0, 1, buffer.length);
                toReturn = new String(buffer);
            }

            if (needed < toReturn.length()) {
                return toReturn.substring(0, needed);
            }
            else {
                return toReturn;
            }
        }
    }

    @Override
    public byte[] getBytes(int columnSize, ConversionContext context,
                           BaseExceptions ei) throws SQLException {
        if (isNull) {
            return null;
        }

        try {
            String s = getString(-1, ei);
            byte[] toReturn = encodeString(s, null, ei);
            // columnSize -1 means no limit; otherwise the encoded bytes are cut, so 10 encoded
            // bytes with columnSize 4 return the first 4, which can split a multi-byte character.
            if (columnSize != -1 && toReturn.length > columnSize) {
                byte[] truncated = new byte[columnSize];
                System.arraycopy(toReturn, 0, truncated, 0, columnSize);
                return truncated;
            }
            else {
                return toReturn;
            }
        }
        catch (Exception e) {
            // SQL errors pass through unchanged; any other failure while decoding or encoding
            // becomes error 6024.
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            throw ei.createByCode(6024);
        }
    }

}
