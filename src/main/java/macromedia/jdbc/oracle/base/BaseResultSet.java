package macromedia.jdbc.oracle.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The cursor under a BaseResultSet2: it moves over rows and hands out the value of a column on
 * the current row (getColumnValue). Rows are numbered from 1; currentRow is 0 before the first
 * row and past rowCount after the last. rowCount is -1 while it is not known.
 *
 * All moves go through seekRow(row), which a subclass overrides to reach row number row of its
 * source; the default accepts every row from 1 to rowCount. A cursor that only reads forward
 * overrides next() instead.
 */
public abstract class BaseResultSet extends CachedObject {

    private static String footprint = "$Revision$";

    /** The connection whose value factories the cursor uses. */
    public OracleConnectionBase connection;

    public BaseExceptions exceptions;

    /** Warnings of the result set, shared with the BaseResultSet2 over this cursor. */
    public ErrorFactory warnings;

    /** The current row, from 1; 0 before the first row. */
    protected int currentRow;

    /** The number of rows, or -1 when not known yet. */
    protected int rowCount = -1;

    /** At most this many rows are served; 0 for no limit. */
    protected int rowLimit;

    protected int fetchSize;

    /** Set once a move went past the last row. */
    protected boolean afterEnd;

    /** Called once when a result set takes the cursor. */
    void initCursor() throws SQLException {
    }

    public void setWarnings(ErrorFactory warnings) {
        this.warnings = warnings;
    }

    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    /** Returns the cursor to its state before use, so it can be cached. */
    public void reset() {
        currentRow = 0;
        afterEnd = false;
        rowLimit = 0;
        warnings = null;
    }

    /** Releases the cursor. */
    public void close() throws SQLException {
    }

    /** The value of column (from 1) of the current row; type is the internal type wanted. */
    public abstract BaseData getColumnValue(int column, int type) throws SQLException;

    /** The number of columns, where the source knows it. */
    public int getFieldCount() {
        return 0;
    }

    /** The kind of the cursor: 0 plain, 1 read once (values cannot be read again), 2 cached. */
    public int getCursorKind() {
        return 0;
    }

    public int getResultSetType() {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    public int getConcurrency() {
        return ResultSet.CONCUR_READ_ONLY;
    }

    public int getHoldability() {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public String getCursorName() throws SQLException {
        return null;
    }

    /** 1 when the streams of a row close as soon as another column is read. */
    public int getStreamMode() {
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Moves
    // ---------------------------------------------------------------------------------------

    /** The last row that may be served: rowCount, cut to rowLimit; -1 when not known. */
    private int lastRow() {
        int last = rowCount;
        if (rowLimit > 0 && (last == -1 || last > rowLimit)) {
            last = rowLimit;
        }
        return last;
    }

    /** Reaches row number row (from 1) of the source; false when there is no such row. */
    protected boolean seekRow(int row) throws SQLException {
        return row >= 1 && (rowCount == -1 || row <= rowCount);
    }

    /** Moves to row (from 1); a row out of range leaves the cursor before first or after last. */
    protected boolean moveTo(int row) throws SQLException {
        int last = lastRow();
        if (row < 1) {
            currentRow = 0;
            afterEnd = false;
            return false;
        }
        if (last != -1 && row > last) {
            currentRow = last + 1;
            afterEnd = true;
            return false;
        }
        if (seekRow(row)) {
            currentRow = row;
            afterEnd = false;
            return true;
        }
        currentRow = row;
        afterEnd = true;
        return false;
    }

    protected boolean next() throws SQLException {
        if (afterEnd) {
            return false;
        }
        return moveTo(currentRow + 1);
    }

    protected boolean previous() throws SQLException {
        if (afterEnd && lastRow() != -1) {
            return moveTo(lastRow());
        }
        return moveTo(currentRow - 1);
    }

    /** A negative row counts from the end: -1 is the last row. */
    protected boolean absolute(int row) throws SQLException {
        if (row < 0) {
            row = lastRow() + 1 + row;
            if (row < 1) {
                moveTo(0);
                return false;
            }
        }
        return moveTo(row);
    }

    protected boolean relative(int rows) throws SQLException {
        int from = afterEnd && lastRow() != -1 ? lastRow() + 1 : currentRow;
        return moveTo(from + rows);
    }

    protected boolean first() throws SQLException {
        return moveTo(1);
    }

    protected boolean last() throws SQLException {
        int last = lastRow();
        if (last < 1) {
            moveTo(0);
            return false;
        }
        return moveTo(last);
    }

    protected void beforeFirst() throws SQLException {
        moveTo(0);
    }

    protected void afterLast() throws SQLException {
        int last = lastRow();
        currentRow = (last == -1) ? currentRow + 1 : last + 1;
        afterEnd = true;
    }

    protected boolean isBeforeFirst() throws SQLException {
        return currentRow == 0 && !afterEnd && lastRow() != 0;
    }

    protected boolean isAfterLast() throws SQLException {
        return afterEnd && lastRow() != 0;
    }

    protected boolean isFirst() throws SQLException {
        return currentRow == 1 && !afterEnd;
    }

    protected boolean isLast() throws SQLException {
        return !afterEnd && currentRow >= 1 && currentRow == lastRow();
    }

    /** The current row number, 0 when not on a row. */
    protected int getRow() throws SQLException {
        return isOnRow() ? currentRow : 0;
    }

    /** True when the cursor is on a row. */
    protected boolean isOnRow() throws SQLException {
        return currentRow >= 1 && !afterEnd;
    }

    /** True when the current row was deleted. */
    protected boolean isDeletedRow() throws SQLException {
        return false;
    }

    /** 0 for a row as read; other states belong to updating cursors. */
    protected int getRowState() throws SQLException {
        return 0;
    }

    /** Reads the current row again; rows held in memory do not change. */
    protected void refreshRow() throws SQLException {
    }

    /** Drops the state of the last use, keeping the source. */
    public void resetState() throws SQLException {
        currentRow = 0;
        afterEnd = false;
    }

    // ---------------------------------------------------------------------------------------
    // Updates: a read-only cursor refuses them (BaseResultSet2 checks the concurrency first)
    // ---------------------------------------------------------------------------------------

    public void updateValue(int column, BaseData value) throws SQLException {
        throw exceptions.createByCode(6054);
    }

    public void updateRow() throws SQLException {
        throw exceptions.createByCode(6054);
    }

    public void insertRow() throws SQLException {
        throw exceptions.createByCode(6054);
    }

    public void deleteRow() throws SQLException {
        throw exceptions.createByCode(6054);
    }

    /** Drops pending updates of the current row; nothing is pending on a read-only cursor. */
    public void clearUpdates() throws SQLException {
    }

    public void beginInsert() throws SQLException {
        throw exceptions.createByCode(6054);
    }

    public void endInsert() throws SQLException {
    }
}
