package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.CharData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Holder of a ROWID column. The server sends a length byte (0 for NULL), then the data object
 * number (UB4), the partition (UB2), one unused byte, the block number (UB4) and the row slot
 * (UB2). The value is shown in the 18-character extended form OOOOOOFFFBBBBBBRRR: object
 * number, file, block and row in base-64 digits of 6, 3, 6 and 3 characters. The file number
 * is the partition field.
 */
public class OracleDataRowId extends CharData implements OracleData {
    private static String footprint = "$Revision$";

    /** The base-64 digits of rowids, 0 to 63. */
    public static final char[] base64Chars =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    OracleAccessor accessor;

    public OracleDataRowId(OracleImplConnection connection, DataFormat format) {
        super(connection.connection, ROW_ID, 18);
    }

    private OracleDataRowId(OracleDataRowId source) throws SQLException {
        super(source.connection, ROW_ID, 18);
        accessor = source.accessor;
        copyFrom(source);
    }

    /**
     * Writes the width lowest base-64 digits of value at offset, most significant first.
     */
    public static void writeBase64Digits(char[] buf, long value, int width, int offset) {
        for (int i = width - 1; i >= 0; i--) {
            buf[offset + i] = base64Chars[(int) (value & 0x3F)];
            value >>>= 6;
        }
    }

    /**
     * Writes the 18 characters of an extended rowid at offset.
     */
    public static void encode(long dataObjectId, long fileNumber, long blockNumber, long rowNumber,
        char[] buf, int offset) {
        writeBase64Digits(buf, dataObjectId, 6, offset);
        writeBase64Digits(buf, fileNumber, 3, offset + 6);
        writeBase64Digits(buf, blockNumber, 6, offset + 9);
        writeBase64Digits(buf, rowNumber, 3, offset + 15);
    }

    @Override
    public void setAccessor(OracleAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public void readFrom(Net8Reader reader) throws OracleException, SQLException {
        cached = false;
        params = null;
        if ((reader.readByte() & 0xFF) == 0) {
            isNull = true;
        }
        else {
            long objectId = reader.readUB4() & 0xFFFFFFFFL;
            int file = reader.readUB2();
            reader.skipByte();
            long block = reader.readUB4() & 0xFFFFFFFFL;
            int row = reader.readUB2();
            encode(objectId, file, block, row, chars, 0);
            length = 18;
            isNull = false;
        }
        accessor.readTrailer(reader);
    }

    @Override
    public void readFromRow(Net8Reader reader) throws OracleException, SQLException {
        readFrom(reader);
    }

    /**
     * Reads the rowid as its text, one byte per character.
     */
    @Override
    public void readBuffer(NetDataSource source, int length) throws OracleException, SQLException {
        cached = false;
        params = null;
        isNull = (length <= 0);
        if (isNull) {
            return;
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes, 0, length);
        if (chars.length < length) {
            chars = new char[length];
        }
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        this.length = length;
    }

    @Override
    public void readChunked(ExtendedReader reader) throws OracleException, SQLException {
        if ((reader.readByte() & 0xFF) != 0) {
            reader.skipB4();
            reader.skipUB2();
            reader.skipByte();
            reader.skipB4();
            reader.skipUB2();
        }
        accessor.readTrailer(reader);
    }

    @Override
    public BaseData copy() throws SQLException {
        return new OracleDataRowId(this);
    }
}
