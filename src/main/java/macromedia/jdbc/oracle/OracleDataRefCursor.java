package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.net8.ColumnDescribeMessage;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Holder of a REF CURSOR value (wire type 102): the server sends a length byte, the description
 * of the cursor's columns (SB2 count and the columns) and the UB2 id of the cursor.
 */
public class OracleDataRefCursor extends BaseData implements OracleData {
    private static String footprint = "$Revision$";

    OracleAccessor accessor;
    OracleImplConnection implConnection;
    /** The columns of the cursor. */
    OracleColumn[] columns;
    /** The server id of the cursor. */
    int cursorId;

    public OracleDataRefCursor(OracleImplConnection connection, DataFormat format) {
        this.connection = connection.connection;
        this.implConnection = connection;
        this.type = 102;
    }

    @Override
    public void setAccessor(OracleAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public void readFrom(Net8Reader reader) throws OracleException, SQLException {
        reader.skipByte();
        ColumnDescribeMessage describe = new ColumnDescribeMessage((short) 0, implConnection);
        describe.readBody(reader);
        columns = describe.getColumns();
        cursorId = reader.readUB2();
        isNull = (cursorId == 0);
        accessor.readTrailer(reader);
    }

    @Override
    public void readFromRow(Net8Reader reader) throws OracleException, SQLException {
        readFrom(reader);
    }

    /** A cursor is no value of a row buffer: the bytes are skipped. */
    @Override
    public void readBuffer(NetDataSource source, int length) throws OracleException, SQLException {
        if (length > 0) {
            source.skipBytes(length);
        }
        isNull = true;
    }

    @Override
    public void readChunked(ExtendedReader reader) throws OracleException, SQLException {
        readFrom(reader);
    }

    @Override
    public void reset() {
        isNull = true;
    }
}
