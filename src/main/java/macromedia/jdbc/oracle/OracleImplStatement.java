package macromedia.jdbc.oracle;

import java.math.BigDecimal;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.AbstractStatement;
import macromedia.jdbc.oracle.base.ArrayBinder;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseResultSet;
import macromedia.jdbc.oracle.base.ColumnMap;
import macromedia.jdbc.oracle.base.ErrorFactory;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.base.SqlStatement;
import macromedia.jdbc.oracle.net8.BindingRequest;
import macromedia.jdbc.oracle.net8.ColumnDescribeMessage;
import macromedia.jdbc.oracle.net8.ExecuteMessage;
import macromedia.jdbc.oracle.net8.ExecuteResponse;
import macromedia.jdbc.oracle.net8.Net8Connection;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.NetMessage2;
import macromedia.jdbc.oracle.net8.NullBitmapRequest;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * One SQL statement run over Net8: the execute call (parse, bind, execute and, for a query, the
 * first fetch) and the later fetch calls on the same server cursor. The reply of a call is read
 * message by message: 16 describes the columns of a query, 6 heads a set of rows, 21 tells
 * which columns of the next row are sent (the others keep their value), 7 is one row, read into
 * the column holders and copied into the result cursor (for a call: its OUT parameters); the
 * end-of-call record (4) tells the error, 1403 meaning that no more rows follow, and its batch
 * field is the count of rows processed.
 */
public class OracleImplStatement extends AbstractStatement {
    private static String footprint = "$Revision$";

    /** The result set type the statement was created for. */
    public int requestType;

    /** The authentication generation of the connection when the cursor was opened. */
    public int connectionGeneration;

    /** For statements run by the metadata: which kind of metadata query (see OracleImplDatabaseMetaData). */
    public int metaDataType;

    /** Rows asked for in each fetch. */
    public int fetchSize = 64;

    public OracleImplConnection connection;
    Net8Connection netSession;
    ErrorFactory warnings;

    private short cursorId;
    private ExecuteMessage message;
    private OracleInternalParameterSet parameters;
    private OracleColumn[] columns;
    /** The holders of the OUT parameters (null for the others), read from the reply's row. */
    private OracleColumn[] outColumns;
    private OracleImplResultset resultSet;
    private int updateCount = -1;
    private boolean endOfData;
    private boolean resultPending;

    private static final int OPTION_PARSE = NetMessage2.FLAG_BIT_1;
    private static final int OPTION_BIND = NetMessage2.FLAG_BIT_8;
    private static final int OPTION_EXECUTE = NetMessage2.FLAG_BIT_32;
    private static final int OPTION_FETCH = NetMessage2.FLAG_BIT_64;
    private static final int OPTION_NOT_PLSQL = NetMessage2.FLAG_BIT_32768;

    public OracleImplStatement(Net8Connection netSession, OracleImplConnection connection) {
        this.netSession = netSession;
        this.connection = connection;
    }

    /** Attaches the statement to the connection; the internal statements call it with the connection's errorHandler. */
    public void init(OracleImplConnection connection, ErrorFactory warnings) throws SQLException {
        this.connection = connection;
        this.warnings = warnings;
        this.connectionGeneration = connection.authGeneration;
    }

    @Override
    public void init(OracleConnectionBase connection, ErrorFactory warnings) throws SQLException {
        init((OracleImplConnection) connection, warnings);
    }

    // ---------------------------------------------------------------------------------------
    // Binds
    // ---------------------------------------------------------------------------------------

    /**
     * Turns the values of the first parameter set into wire values: strings as VARCHAR2, numbers
     * and booleans as VARNUM (the number type that OracleInternalParameter.writeTo sends), dates
     * and times as DATE, timestamps as TIMESTAMP, byte arrays as RAW; a null is sent as a null
     * VARCHAR2. OUT parameters get a holder each (outColumns) for the value the call sends back.
     */
    @Override
    public void setParameters(ArrayBinder binder) throws SQLException {
        outColumns = null;
        if (binder == null || binder.getCount() == 0) {
            parameters = null;
            return;
        }
        if (parameters == null) {
            parameters = new OracleInternalParameterSet();
        }
        parameters.reset();
        for (int i = 1; i <= binder.getCount(); i++) {
            Object value = binder.getValue(i, 1);
            if (value instanceof BaseData) {
                BaseData data = (BaseData) value;
                value = data.isNull() ? null : data.getObject();
            }
            OracleInternalParameter param = parameters.acquire();
            int mode = binder.getParameterInfo(i - 1).mode;
            if (mode == java.sql.ParameterMetaData.parameterModeOut) {
                bindOut(param, binder.getParameterInfo(i - 1).sqlType);
            }
            else {
                bind(param, value, i, binder.getParameterInfo(i - 1).sqlType);
            }
            if (mode != java.sql.ParameterMetaData.parameterModeIn) {
                if (outColumns == null) {
                    outColumns = new OracleColumn[binder.getCount()];
                }
                outColumns[i - 1] = new OracleColumn(param.dataType, "", (int) param.bufferLength, 0,
                    (int) param.bufferLength, 0, 1, param.charsetId, 1, 0, null, null, connection, connection.charsetConverter);
                outColumns[i - 1].setAccessor(false, connection.serverVersion2);
            }
        }
    }

    /**
     * An OUT parameter: a buffer of the Oracle type of its registered SQL type (NUMBER, DATE,
     * TIMESTAMP, RAW or else VARCHAR2) and no value (flags without 0x20).
     */
    private void bindOut(OracleInternalParameter param, int sqlType) {
        int dataType;
        int maxBytes;
        switch (sqlType) {
            case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER:
            case java.sql.Types.BIGINT: case java.sql.Types.NUMERIC: case java.sql.Types.DECIMAL:
            case java.sql.Types.REAL: case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE:
            case java.sql.Types.BIT: case java.sql.Types.BOOLEAN:
                dataType = 2;
                maxBytes = 22;
                break;
            case java.sql.Types.DATE: case java.sql.Types.TIME:
                dataType = 12;
                maxBytes = 7;
                break;
            case java.sql.Types.TIMESTAMP:
                dataType = 180;
                maxBytes = 11;
                break;
            case java.sql.Types.BINARY: case java.sql.Types.VARBINARY:
                dataType = 23;
                maxBytes = 2000;
                break;
            default:
                dataType = 1;
                maxBytes = 4000;
                break;
        }
        param.configure(dataType, 0, 0, maxBytes, 0, (dataType == 1) ? connection.charsetId2 : 0, null,
            connection.charsetConverter);
        param.sqlType = sqlType;
        param.flags = 0;
        param.isNull = true;
        param.stringValue = null;
        param.valueBytes = null;
        param.valueLength = 0;
    }

    private void bind(OracleInternalParameter param, Object value, int position, int sqlType) throws SQLException {
        byte[] bytes = null;
        int dataType;
        value = lobValue(value);
        if (value == null || value instanceof String || value instanceof Character) {
            dataType = 1;
        }
        else if (value instanceof Boolean) {
            dataType = 6;
            bytes = OracleDataAbstractVNU.toNumberBytes(((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO);
        }
        else if (value instanceof Number) {
            dataType = 6;
            bytes = OracleDataAbstractVNU.toNumberBytes(new BigDecimal(value.toString()));
        }
        else if (value instanceof java.sql.Timestamp) {
            dataType = 180;
            bytes = OracleDataDate.toDateBytes((java.util.Date) value,
                ((java.sql.Timestamp) value).getNanos(), true);
        }
        else if (value instanceof java.util.Date) {
            dataType = 12;
            bytes = OracleDataDate.toDateBytes((java.util.Date) value, 0, false);
        }
        else if (value instanceof byte[]) {
            dataType = 23;
            bytes = (byte[]) value;
        }
        else {
            dataType = 1;
            value = value.toString();
        }
        String text = (dataType == 1 && value != null) ? value.toString() : null;
        int maxBytes = (text != null) ? Math.max(1, text.length() * connection.charsetConverter.maxBytesPerChar())
            : (bytes != null) ? Math.max(1, bytes.length) : 1;
        param.configure(dataType, 0, 0, maxBytes, 0, (dataType == 1) ? connection.charsetId2 : 0, null,
            connection.charsetConverter);
        param.sqlType = sqlType;
        param.flags = OracleInternalParameter.DEFAULT_FLAGS;
        param.isNull = (value == null);
        param.stringValue = text;
        param.valueBytes = (bytes != null) ? lengthPrefixed(bytes) : null;
        param.valueOffset = 0;
        param.valueLength = (bytes != null) ? param.valueBytes.length : 0;
    }

    /**
     * The contents of a Clob or a character stream as a String, of a Blob or a byte stream as
     * bytes, so that they are sent as VARCHAR2 and RAW values; other values as they are.
     */
    private Object lobValue(Object value) throws SQLException {
        try {
            if (value instanceof java.sql.Clob) {
                java.sql.Clob clob = (java.sql.Clob) value;
                return clob.getSubString(1, (int) clob.length());
            }
            if (value instanceof java.sql.Blob) {
                java.sql.Blob blob = (java.sql.Blob) value;
                return blob.getBytes(1, (int) blob.length());
            }
            if (value instanceof java.io.Reader) {
                StringBuilder text = new StringBuilder();
                char[] buf = new char[4096];
                for (int n; (n = ((java.io.Reader) value).read(buf)) > 0; ) {
                    text.append(buf, 0, n);
                }
                return text.toString();
            }
            if (value instanceof java.io.InputStream) {
                return ((java.io.InputStream) value).readAllBytes();
            }
        }
        catch (java.io.IOException e) {
            throw connection.exceptions.translate(e);
        }
        return value;
    }

    /**
     * The value as writeTo sends it: a length byte and the bytes, or above 252 bytes 0xFE, chunks
     * of at most 252 bytes each after its length byte, and 0.
     */
    private static byte[] lengthPrefixed(byte[] bytes) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(bytes.length + 8);
        if (bytes.length <= 252) {
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        else {
            out.write(0xFE);
            for (int off = 0; off < bytes.length; off += 252) {
                int len = Math.min(252, bytes.length - off);
                out.write(len);
                out.write(bytes, off, len);
            }
            out.write(0);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // Execution
    // ---------------------------------------------------------------------------------------

    /** The SQL text to send: the parsed statement with its escapes translated. */
    private String nativeSql() throws SQLException {
        final StringBuilder sb = new StringBuilder();
        sqlStatement.writeTo((s, ctxt) -> sb.append(s), null);
        return sb.toString();
    }

    private boolean isQuery() {
        return sqlStatement.getType() == SqlStatement.TYPE_SELECT;
    }

    @Override
    public void executeSql() throws SQLException {
        closeResult();
        updateCount = -1;
        endOfData = false;
        if (cursorId == 0) {
            cursorId = connection.takeCachedCursor();
        }
        if (message == null) {
            message = new ExecuteMessage(connection);
        }
        boolean query = isQuery();
        message.resetForCursor(cursorId);
        String sql = nativeSql();
        message.setSqlText(sql);
        String head = sql.trim();
        int options = OPTION_PARSE | OPTION_EXECUTE;
        if (!head.regionMatches(true, 0, "BEGIN", 0, 5) && !head.regionMatches(true, 0, "DECLARE", 0, 7)) {
            options |= OPTION_NOT_PLSQL;
        }
        boolean hasBinds = parameters != null && parameters.size() > 0;
        if (hasBinds) {
            options |= OPTION_BIND;
            message.setParameterSet(parameters);
        }
        else {
            message.setParameterSet(null);
        }
        if (query) {
            options |= OPTION_FETCH;
            message.setPrefetchCount(fetchSize);
            resultSet = createResultSet();
        }
        message.setOptions(options);
        // The session's own statements run while the connection opens, in auto-commit.
        message.setAutoCommit(connection.connection.isClosed() || connection.connection.getAutoCommit());

        connection.NSPTDAPacket.send(message);
        if (hasBinds) {
            BindingRequest binds = connection.getBindingRequest(7);
            binds.setParameters(parameters);
            binds.markOversizedParameters(parameters);
            connection.NSPTDAPacket.send(binds);
        }
        connection.currentRequest = message;
        connection.NSPTDAPacket.finishRequestWithAck();
        connection.NSPTDAPacket.readResponse();
        readReply();
        cursorId = message.getCursorId();
        connectionGeneration = connection.authGeneration;
        resultPending = query;
        if (query && requestType != java.sql.ResultSet.TYPE_FORWARD_ONLY) {
            // A scrollable cursor holds every row: the rest are fetched now.
            while (fetch()) {
            }
            resultSet.allRowsRead();
        }
    }

    /** The cursor for the rows of a query; the metadata statements use their own kind. */
    OracleImplResultset createResultSet() {
        return (metaDataType != 0) ? new OracleImplResultSetDatabaseMetaData(this) : new OracleImplResultset(this);
    }

    /**
     * Asks the server for the next rows of the open query; false when it has none left.
     */
    boolean fetch() throws SQLException {
        if (endOfData) {
            return false;
        }
        message.resetForCursor(cursorId);
        message.setSqlText("");
        message.setParameterSet(null);
        message.setOptions(OPTION_FETCH);
        message.setPrefetchCount(fetchSize);
        connection.NSPTDAPacket.send(message);
        connection.currentRequest = message;
        connection.NSPTDAPacket.finishRequestWithAck();
        connection.NSPTDAPacket.readResponse();
        return readReply() > 0;
    }

    /**
     * Reads the reply of a call up to its end; returns the number of rows read.
     */
    private int readReply() throws SQLException {
        Net8Reader reader = connection.NSPTDAPacket.reader;
        BindingRequest rows = null;
        int rowCount = 0;
        int code;
        connection.gTTIoer.errorCode = 0;
        while ((code = connection.handleResponse(message)) != 0) {
            try {
                switch (code) {
                    case 16:
                        readDescribe(reader);
                        break;
                    case 6:
                        connection.NSPTDAPacket.processMessage(new ExecuteResponse());
                        break;
                    case 21: {
                        NullBitmapRequest bitmap = new NullBitmapRequest();
                        bitmap.allocateBitmap(columns.length);
                        connection.NSPTDAPacket.processMessage(bitmap);
                        rows = rowReader(rows);
                        rows.nullBitmap = bitmap.getBitmap();
                        break;
                    }
                    case 7:
                        if (resultSet == null && outColumns != null) {
                            // The OUT parameters of a call, as one row.
                            BindingRequest outs = connection.getBindingRequest(7);
                            outs.setColumns(outColumnsSent(), null);
                            connection.NSPTDAPacket.processMessage(outs);
                            break;
                        }
                        rows = rowReader(rows);
                        connection.NSPTDAPacket.processMessage(rows);
                        // A bitmap applies to the one row that follows it.
                        rows.nullBitmap = null;
                        resultSet.addRow(columns);
                        rowCount++;
                        break;
                    case 14:
                        // LOB data sent ahead of its locator: not kept.
                        reader.skipChunked();
                        break;
                    default:
                        throw connection.exceptions.createByCode(6001);
                }
            }
            catch (OracleException e) {
                throw connection.exceptions.translate(e);
            }
        }
        int error = connection.gTTIoer.errorCode;
        if (error == 1403) {
            endOfData = true;
        }
        else if (error != 0) {
            String[] args = { connection.gTTIoer.errorMessage };
            throw netSession.exceptions.createWithCode(6001, args, connection.gTTIoer.getSQLState(), error);
        }
        // The end-of-call record's batch field is the count of rows processed.
        updateCount = isQuery() ? -1 : connection.gTTIoer.batchSize;
        return rowCount;
    }

    /** The holders of the OUT parameters in their order. */
    private OracleColumn[] outColumnsSent() {
        java.util.ArrayList<OracleColumn> sent = new java.util.ArrayList<OracleColumn>();
        for (OracleColumn column : outColumns) {
            if (column != null) {
                sent.add(column);
            }
        }
        return sent.toArray(new OracleColumn[0]);
    }

    private BindingRequest rowReader(BindingRequest rows) {
        if (rows == null) {
            rows = connection.getBindingRequest(7);
            rows.setColumns(columns, resultSet);
        }
        return rows;
    }

    /**
     * The describe of a query (code 16): UB4 maximum row size, UB4 column count, one byte when
     * there are columns, the columns, then a length-prefixed block and, from server 10.2, four
     * UB4s.
     */
    private void readDescribe(Net8Reader reader) throws OracleException, SQLException {
        reader.readUB4();
        int count = reader.readUB4();
        if (count > 0) {
            reader.skipByte();
        }
        columns = new OracleColumn[count];
        for (int i = 0; i < count; i++) {
            columns[i] = ColumnDescribeMessage.readColumn(connection, reader);
            columns[i].setAccessor(false, connection.serverVersion2);
        }
        reader.skipLengthBytes();
        if (connection.serverVersion2 >= 1002000000L) {
            reader.readUB4();
            reader.readUB4();
            reader.readUB4();
            reader.readUB4();
        }
        if (resultSet != null) {
            resultSet.setColumns(columns);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Results
    // ---------------------------------------------------------------------------------------

    @Override
    public BaseResultSet getResultCursor() throws SQLException {
        return resultPending ? resultSet : null;
    }

    @Override
    public ColumnMap getResultColumns() throws SQLException {
        ColumnMap map = new ColumnMap();
        if (columns != null) {
            for (OracleColumn column : columns) {
                map.add(column);
            }
        }
        return map;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return resultPending ? -1 : updateCount;
    }

    /** The value of OUT parameter index (from 1) that the call sent back. */
    @Override
    public BaseData getOutValue(int index) throws SQLException {
        if (outColumns == null || index < 1 || index > outColumns.length || outColumns[index - 1] == null) {
            throw connection.exceptions.createByCode(6024);
        }
        return outColumns[index - 1].data;
    }

    @Override
    public boolean nextResult() throws SQLException {
        resultPending = false;
        updateCount = -1;
        return false;
    }

    /** Sends the break marker, which makes the server stop the running call. */
    @Override
    public void cancel() throws SQLException {
        connection.NSPTDAPacket.reader.sendMarker();
    }

    private void closeResult() {
        if (resultSet != null) {
            resultSet.reset();
        }
        resultPending = false;
    }

    /** Gives the server cursor back to the connection, which caches or closes it. */
    @Override
    public void close() throws SQLException {
        closeResult();
        if (cursorId != 0) {
            connection.releaseCursor(this, cursorId);
            cursorId = 0;
        }
        if (parameters != null) {
            parameters.reset();
        }
    }
}
