/*
 * Holds RAW values as bytes in a reusable data array, where a length of 0 or less means SQL NULL.
 * readFromRow fills the array from a chunked stream, and readBuffer fills it from a fixed-length
 * source. getBytes and getObject return copies, and getString renders two hex characters per byte,
 * cut to maxLength characters. Chunked reads end with the accessor's readTrailer, so setAccessor
 * must precede them.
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
import macromedia.jdbc.oracle.util.StringUtil;

/**
 * Holder of a RAW value: the bytes as sent, shown as text in upper-case hex (two digits a byte).
 */
public class OracleDataRaw extends BytesData implements OracleData {
    private static String footprint = "$Revision$";

    OracleAccessor accessor;
    private final byte[][] holder = new byte[1][];

    public OracleDataRaw(OracleImplConnection connection, DataFormat format) {
        // Default buffer of 2000 bytes; readFromRow and readBuffer grow it as needed.
        this(connection, format, 2000);
    }

    public OracleDataRaw(OracleImplConnection connection, DataFormat format, int size) {
        super(connection.connection, RAW, size);
    }

    private OracleDataRaw(OracleDataRaw source) throws SQLException {
        // Sized like the source's buffer, after which copyFrom takes over the value.
        super(source.connection, RAW, source.data.length);
        accessor = source.accessor;
        copyFrom(source);
    }

    @Override
    public void setAccessor(OracleAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public void readFrom(Net8Reader reader) throws OracleException, SQLException {
        readFromRow(reader);
    }

    @Override
    public void readFromRow(Net8Reader reader) throws OracleException, SQLException {
        // Offers the current array for reuse. The reader may replace it, so data is reloaded from
        // the holder before the trailer is read.
        holder[0] = data;
        length = reader.readChunkedArray(holder);
        data = holder[0];
        accessor.readTrailer(reader);
        // Set after the trailer; a chunked read of 0 bytes is NULL.
        isNull = (length <= 0);
    }

    @Override
    public void readBuffer(NetDataSource source, int length) throws OracleException, SQLException {
        // The buffer grows only when too small, and bytes beyond length are ignored.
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
        // Skips the value without touching data, length or isNull.
        reader.skipChunked();
        accessor.readTrailer(reader);
    }

    @Override
    public byte[] getBytes(int maxLength, ConversionContext context, BaseExceptions exceptions)
        throws SQLException {
        if (isNull) {
            return null;
        }
        // A negative maxLength returns everything: with length 6, maxLength 4 copies 4 and
        // maxLength -1 copies 6.
        int n = (maxLength >= 0 && maxLength < length) ? maxLength : length;
        byte[] result = new byte[n];
        System.arraycopy(data, 0, result, 0, n);
        return result;
    }

    @Override
    public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        char[] text = new char[length * 2];
        for (int i = 0; i < length; i++) {
            // The mask after the shift drops sign extension: byte 0xF0 is -16, which shifts to -1
            // and masks to 15. Byte 0x3C picks hexDigits[3] and then hexDigits[12].
            text[2 * i] = StringUtil.hexDigits[(data[i] >> 4) & 0x0F];
            text[2 * i + 1] = StringUtil.hexDigits[data[i] & 0x0F];
        }
        // Clearing the sign bit turns -1 into Integer.MAX_VALUE, so -1 means the whole text.
        // maxLength counts characters, so 3 on a 2-byte value yields three of its four hex digits,
        // splitting a byte.
        int ml = maxLength & 0x7FFFFFFF;
        return new String(text, 0, Math.min(ml, text.length));
    }

    @Override
    public Object getObject() throws SQLException {
        return getBytes(-1, null, connection.exceptions);
    }

    @Override
    public BaseData copy() throws SQLException {
        return new OracleDataRaw(this);
    }
}
