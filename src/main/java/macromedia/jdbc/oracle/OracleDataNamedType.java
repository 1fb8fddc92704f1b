/*
 * Keeps the pickled image of a named-type value. readFrom steps over the three header strings, the
 * version and the flags, reads the image length, and then reads the chunked image into the
 * reusable data array. readBuffer takes an image of known length straight from a source.
 * readChunked walks the same layout without keeping anything. getBytes and getObject hand out
 * copies of the image. Each chunked read ends with the accessor's readTrailer, so setAccessor must
 * come first.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.BytesData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Holder of a value of a named type (wire type 109: object types, collections, XMLTYPE). The
 * server sends a header of three length-prefixed byte strings (type id, object id, snapshot),
 * a UB2 version, the UB4 length of the image, UB2 flags, then the image (the pickled value) as
 * chunked bytes. The holder keeps the image; an image length of 0 is SQL NULL.
 */
public class OracleDataNamedType extends BytesData implements OracleData {
    private static String footprint = "$Revision$";

    OracleAccessor accessor;
    /**
     * Only stored and returned here; copies share the same description.
     */
    OracleTypeDescription typeDescription;
    private final byte[][] holder = new byte[1][];

    public OracleDataNamedType(OracleImplConnection connection, DataFormat format) {
        super(connection.connection, NAMED_TYPE, 0);
        length = 0;
    }

    private OracleDataNamedType(OracleDataNamedType source) throws SQLException {
        super(source.connection, NAMED_TYPE, 0);
        typeDescription = source.typeDescription;
        accessor = source.accessor;
        copyFrom(source);
    }

    public void setTypeDescription(OracleTypeDescription typeDescription) {
        this.typeDescription = typeDescription;
    }

    public OracleTypeDescription getTypeDescription() {
        return typeDescription;
    }

    @Override
    public void setAccessor(OracleAccessor accessor) {
        this.accessor = accessor;
    }

    /** Skips one UB4-length-prefixed byte string of the header. */
    private static void skipHeaderBytes(Net8Reader reader) throws OracleException, SQLException {
        // A zero length means the string is empty and nothing follows it to skip.
        if (reader.readUB4() > 0) {
            reader.skipChunked();
        }
    }

    @Override
    public void readFrom(Net8Reader reader) throws OracleException, SQLException {
        cached = false;
        params = null;
        // Type id, object id and snapshot are read in that order, and none of them is kept.
        skipHeaderBytes(reader);
        skipHeaderBytes(reader);
        skipHeaderBytes(reader);
        reader.skipUB2();
        // The first skipped UB2 is the version and the second is the flags; imageLength sits
        // between them.
        int imageLength = reader.readUB4();
        reader.skipUB2();
        if (imageLength > 0) {
            // Reuses data when it already holds imageLength bytes, e.g. a 100-byte array for a
            // 40-byte image; otherwise it allocates exactly imageLength. The reader may still put
            // another array in the holder, so data is reloaded from it.
            holder[0] = (data.length >= imageLength) ? data : new byte[imageLength];
            length = reader.readChunkedArray(holder);
            data = holder[0];
            // Even with a positive declared length, a chunked read that returns 0 counts as NULL.
            isNull = (length <= 0);
        }
        else {
            isNull = true;
        }
        // Read on both branches so the reader always ends up past the value.
        accessor.readTrailer(reader);
    }

    @Override
    public void readFromRow(Net8Reader reader) throws OracleException, SQLException {
        readFrom(reader);
    }

    @Override
    public void readBuffer(NetDataSource source, int length) throws OracleException, SQLException {
        cached = false;
        params = null;
        // The array grows only when too small; a length of 0 or less reads nothing and marks NULL.
        if (data.length < length) {
            data = new byte[length];
        }
        if (length > 0) {
            source.readBytes(data, 0, length);
        }
        this.length = length;
        isNull = (length <= 0);
    }

    @Override
    public void readChunked(ExtendedReader reader) throws OracleException, SQLException {
        skipHeaderBytes(reader);
        skipHeaderBytes(reader);
        skipHeaderBytes(reader);
        reader.skipUB2();
        int imageLength = reader.readUB4();
        reader.skipUB2();
        if (imageLength > 0) {
            // The image is skipped only for a positive length, matching readFrom.
            reader.skipChunked();
        }
        accessor.readTrailer(reader);
    }

    /** The image bytes of the value. */
    @Override
    public byte[] getBytes(int maxLength, ConversionContext context, BaseExceptions exceptions)
        throws SQLException {
        if (isNull) {
            return null;
        }
        // A negative maxLength means all bytes: with length 40, maxLength -1 copies 40 and
        // maxLength 16 copies 16.
        int n = (maxLength >= 0 && maxLength < length) ? maxLength : length;
        byte[] result = new byte[n];
        System.arraycopy(data, 0, result, 0, n);
        return result;
    }

    @Override
    public Object getObject() throws SQLException {
        // Returns a fresh copy of the whole image, or null for SQL NULL.
        return getBytes(-1, null, connection.exceptions);
    }

    @Override
    public BaseData copy() throws SQLException {
        return new OracleDataNamedType(this);
    }
}
