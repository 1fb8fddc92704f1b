package macromedia.jdbc.oracle;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseResultSet;
import macromedia.jdbc.oracle.base.TypeConstants;
import macromedia.jdbc.oracle.util.LobKey;

/**
 * The cursor over the rows of an OracleImplStatement. The rows of each fetch are held as copies
 * of the column values; when they are used up the statement fetches the next ones. On each row
 * the columns' value fields point at that row's values. For a scrollable statement the statement
 * reads every row at execute, and the cursor moves over them in memory (scroll-insensitive).
 */
public class OracleImplResultset extends BaseResultSet {
    private static String footprint = "$Revision$";

    /** 0 for a plain result, 1 for a metadata result. */
    public int type;

    public OracleImplStatement implStatement;

    /** The statement, through which the metadata results reach the connection. */
    public OracleImplStatement baseStatement;

    /** Makes the values the metadata results put in place of the server's. */
    public ValueFactory dataFactory;

    private OracleColumn[] columns;
    private final ArrayList<BaseData[]> rows = new ArrayList<BaseData[]>();
    private int rowIndex;
    private final ArrayList<LobKey> lobKeys = new ArrayList<LobKey>();

    /**
     * Makes empty INTEGER and VARCHAR holders of the connection.
     */
    public class ValueFactory {
        public BaseData createIntegerData() {
            return implStatement.connection.createHandler(4, TypeConstants.INSTANCE);
        }

        public BaseData createStringData() {
            return implStatement.connection.createHandler(10, TypeConstants.INSTANCE);
        }
    }

    public OracleImplResultset(OracleImplStatement statement) {
        this.implStatement = statement;
        this.baseStatement = statement;
        this.connection = statement.connection;
        this.exceptions = statement.connection.exceptions;
        this.dataFactory = new ValueFactory();
    }

    void setColumns(OracleColumn[] columns) {
        this.columns = columns;
    }

    public OracleColumn[] getColumns() {
        return columns;
    }

    @Override
    public int getFieldCount() {
        return (columns == null) ? 0 : columns.length;
    }

    /** Keeps a copy of the values the statement has just read into the columns. */
    void addRow(OracleColumn[] read) throws SQLException {
        BaseData[] row = new BaseData[read.length];
        for (int i = 0; i < read.length; i++) {
            row[i] = read[i].data.copy();
        }
        rows.add(row);
    }

    /**
     * Moves to the next row, fetching more rows from the server when the fetched ones are used
     * up. Only forward moves (direction 1) are possible.
     */
    public boolean nextRow(int direction) throws SQLException {
        if (direction != 1) {
            throw exceptions.createByCode(6054);
        }
        if (afterEnd || columns == null) {
            afterEnd = true;
            return false;
        }
        if (rowIndex >= rows.size()) {
            rows.clear();
            rowIndex = 0;
            flushPending();
            if (!implStatement.fetch() || rows.isEmpty()) {
                afterEnd = true;
                return false;
            }
        }
        BaseData[] row = rows.get(rowIndex++);
        for (int i = 0; i < columns.length; i++) {
            columns[i].value = row[i];
        }
        currentRow++;
        return true;
    }

    /** Scroll-insensitive when the statement was made for scrolling, else forward-only. */
    @Override
    public int getResultSetType() {
        return scrollable() ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;
    }

    private boolean scrollable() {
        return implStatement.requestType != ResultSet.TYPE_FORWARD_ONLY;
    }

    /** The statement has read all rows of a scrollable cursor; its row count is now known. */
    void allRowsRead() {
        rowCount = rows.size();
    }

    /** Puts row number row (from 1) of the rows held in the columns' value fields. */
    @Override
    protected boolean seekRow(int row) throws SQLException {
        if (row < 1 || row > rows.size()) {
            return false;
        }
        BaseData[] values = rows.get(row - 1);
        for (int i = 0; i < columns.length; i++) {
            columns[i].value = values[i];
        }
        return true;
    }

    @Override
    protected boolean next() throws SQLException {
        if (scrollable()) {
            return super.next();
        }
        if (rowLimit > 0 && currentRow >= rowLimit) {
            afterEnd = true;
            return false;
        }
        return nextRow(1);
    }

    @Override
    public BaseData getColumnValue(int ordinal, int userType) throws SQLException {
        return columns[ordinal - 1].value;
    }

    /**
     * Counts one reference of this cursor to the LOB whose locator was just read, so that the
     * server keeps it until the cursor lets go of it (flushPending); Clobs handed out over the
     * locator add their own references.
     */
    public void registerLob(byte[] locator, int length, OracleDataAbstractLOB lob) {
        LobKey key = new LobKey(Arrays.copyOf(locator, length));
        OracleImplConnection conn = implStatement.connection;
        if (conn.getRefCount(key) > 0) {
            conn.incrementRefCount(key);
        }
        else {
            conn.setRefCount(key, 1);
        }
        lobKeys.add(key);
        lob.createLocator();
        lob.locator.pendingHandle = key;
    }

    /** Drops the references of the LOBs of the rows already read. */
    public void flushPending() throws SQLException {
        OracleImplConnection conn = implStatement.connection;
        for (LobKey key : lobKeys) {
            conn.decrementRefCount(key);
        }
        lobKeys.clear();
    }

    @Override
    public void reset() {
        super.reset();
        rows.clear();
        rowIndex = 0;
        try {
            flushPending();
        }
        catch (SQLException e) {
            // the LOBs are freed with the session
        }
    }

    @Override
    public void close() throws SQLException {
        reset();
    }
}
