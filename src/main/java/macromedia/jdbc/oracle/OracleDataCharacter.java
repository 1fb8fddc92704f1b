/*
 * Decodes character column values from the server into the inherited chars and length. readFromRow
 * fills the byte buffer from a chunked stream, and readBuffer fills it from a fixed-length source.
 * In both cases decode then turns the first count bytes into text with the chosen charset.
 * readChunked only skips the value. The accessor must be set before any chunked read, since those
 * reads end with its readTrailer.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.CharData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Holder of CHAR, VARCHAR2, NCHAR and NVARCHAR2 values: the bytes the server sends are decoded
 * with the charset of the column (or parameter) into the characters the getters work on.
 */
public class OracleDataCharacter extends CharData implements OracleData {
    private static String footprint = "$Revision$";

    OracleAccessor accessor;
    ConversionContext charset;
    byte[] bytes;
    private final byte[][] bytesHolder = new byte[1][];

    public OracleDataCharacter(OracleImplConnection connection, DataFormat format) {
        this(connection, format, 64);
    }

    public OracleDataCharacter(OracleImplConnection connection, DataFormat format, int size) {
        super(connection.connection, CHARACTER, size);
        bytes = new byte[size];
        // The format's decoder is used when there is one; connection.charsetConverter is the
        // fallback when createDecoder returns null.
        charset = format.createDecoder(null);
        if (charset == null) {
            charset = connection.charsetConverter;
        }
    }

    private OracleDataCharacter(OracleDataCharacter source) throws SQLException {
        super(source.connection, CHARACTER, source.chars.length);
        // The byte buffer is sized like the source's, and the charset and accessor are shared with
        // the source.
        bytes = new byte[source.bytes.length];
        charset = source.charset;
        accessor = source.accessor;
        copyFrom(source);
    }

    /**
     * A count of 0 or less marks SQL NULL and leaves chars and length as they were. Otherwise
     * chars is replaced only when the decoded text is longer, e.g. a 64-char array receiving a
     * 70-character string becomes a 70-char array.
     */
    private void decode(int count) throws OracleException {
        cached = false;
        params = null;
        isNull = (count <= 0);
        if (isNull) {
            return;
        }
        String text = charset.decode(bytes, 0, count);
        if (chars.length < text.length()) {
            chars = new char[text.length()];
        }
        text.getChars(0, text.length(), chars, 0);
        length = text.length();
    }

    @Override
    public void setAccessor(OracleAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public void readFrom(Net8Reader reader) throws OracleException, SQLException {
        readFromRow(reader);
    }

    /**
     * The byte buffer grows to the length the server sends.
     */
    @Override
    public void readFromRow(Net8Reader reader) throws OracleException, SQLException {
        // The reader may hand back a different, larger array in the holder, so bytes is reloaded
        // from it before decoding.
        bytesHolder[0] = bytes;
        int count = reader.readChunkedArray(bytesHolder);
        bytes = bytesHolder[0];
        accessor.readTrailer(reader);
        decode(count);
    }

    @Override
    public void readBuffer(NetDataSource source, int length) throws OracleException, SQLException {
        if (bytes.length < length) {
            bytes = new byte[length];
        }
        // A length of 0 reads nothing, and decode then marks the value NULL.
        if (length > 0) {
            source.readBytes(bytes, 0, length);
        }
        decode(length);
    }

    @Override
    public void readChunked(ExtendedReader reader) throws OracleException, SQLException {
        // Only skips the value, so the chars, length and isNull of the previous value stay as they
        // were.
        reader.skipChunked();
        accessor.readTrailer(reader);
    }

    @Override
    public BaseData copy() throws SQLException {
        return new OracleDataCharacter(this);
    }
}
