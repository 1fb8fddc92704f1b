package macromedia.jdbc.oracle.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A cursor over another cursor (delegate): it passes every call on, and a subclass changes the
 * calls it is about (scrolling over a forward-only source, keyed re-reads, updates). metadata
 * describes the columns of the delegate.
 */
public abstract class ForwardingResultSet extends BaseResultSet {

    private static String footprint = "$Revision$";

    /** The cursor the calls go to. */
    protected BaseResultSet delegate;

    /** The columns of the delegate. */
    protected ColumnMap metadata;

    /** The first use of the cursor reads what the subclass needs up front. */
    @Override
    void initCursor() throws SQLException {
        populate();
    }

    /** Sets up the position; subclasses read their rows here. */
    public void populate() throws SQLException {
        currentRow = 0;
        afterEnd = false;
        rowCount = delegate.rowCount;
    }

    /** True when the current row could not be read from the source any more. */
    public boolean isExhausted() throws SQLException {
        return false;
    }

    @Override
    public void close() throws SQLException {
        if (delegate != null) {
            delegate.close();
        }
    }

    @Override
    public void resetState() throws SQLException {
        super.resetState();
        if (delegate != null) {
            delegate.resetState();
        }
    }

    @Override
    protected boolean seekRow(int row) throws SQLException {
        return delegate.seekRow(row);
    }

    @Override
    public BaseData getColumnValue(int column, int type) throws SQLException {
        return delegate.getColumnValue(column, type);
    }

    @Override
    protected boolean isDeletedRow() throws SQLException {
        return isExhausted();
    }

    @Override
    public int getCursorKind() {
        return delegate.getCursorKind();
    }

    /** A cursor that caches its rows (kind 2) scrolls; otherwise the delegate's type counts. */
    @Override
    public int getResultSetType() {
        return getCursorKind() == 2 ? ResultSet.TYPE_SCROLL_INSENSITIVE : delegate.getResultSetType();
    }

    @Override
    public int getConcurrency() {
        return delegate.getConcurrency();
    }

    @Override
    public void setFetchSize(int fetchSize) {
        super.setFetchSize(fetchSize);
        delegate.setFetchSize(fetchSize);
    }

    @Override
    public void updateValue(int column, BaseData value) throws SQLException {
        delegate.updateValue(column, value);
    }

    @Override
    public void updateRow() throws SQLException {
        delegate.updateRow();
    }

    @Override
    public void insertRow() throws SQLException {
        delegate.insertRow();
    }

    @Override
    public void deleteRow() throws SQLException {
        delegate.deleteRow();
    }

    @Override
    public void clearUpdates() throws SQLException {
        delegate.clearUpdates();
    }

    @Override
    public void beginInsert() throws SQLException {
        delegate.beginInsert();
    }

    @Override
    public void endInsert() throws SQLException {
        delegate.endInsert();
    }
}
