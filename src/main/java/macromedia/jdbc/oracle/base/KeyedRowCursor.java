package macromedia.jdbc.oracle.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import macromedia.jdbc.oracle.util.ObjectVector;
import macromedia.jdbc.oracle.util.annotation.Audited;

/**
 * Scroll-sensitive cursor that reads every key of the delegate into memory once, then fetches each
 * row by re-running a single-row SELECT on its key.
 */
public final class KeyedRowCursor extends ForwardingResultSet {

    private static String footprint = "$Revision$";
    private BaseConnection connection;
    private ObjectVector rows;
    private PreparedStatement statement;
    private String tableName;
    private String keyColumn;
    private int keyIndex;
    private String columns;
    private String extraWhere;
    private boolean exhausted;

    KeyedRowCursor(final BaseConnection connection, final String tableName,
                   final String columns, final String extraWhere,
                   final String keyColumn, final int keyIndex) {
        this.connection = connection;
        this.tableName = tableName;
        this.columns = columns;
        this.extraWhere = extraWhere;
        this.keyColumn = keyColumn;
        this.keyIndex = keyIndex;
    }

    @Override
    public int getResultSetType() {
        return ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    @Override
    public void close() throws SQLException {
        // The statement is only non-null after populate, and the delegate then belongs to the last
        // executed query, so both are dropped together.
        if (this.statement != null) {
            this.statement.close();
            this.statement = null;
            this.delegate = null;
        }
        super.close();
        this.rows = null;
    }

    @Override
    public void resetState() throws SQLException {
        // Like close, this closes and drops the prepared statement.
        if (this.statement != null) {
            this.statement.close();
            this.statement = null;
            this.delegate = null;
        }
        super.resetState();
        this.rows = null;
    }

    @Override
    public void populate() throws SQLException {
        super.populate();

        // gather all the keys into memory
        int i = 0;
        this.rows = new ObjectVector();
        // Row positions are 1-based, so i + 1 is the next row to read; the loop ends when the
        // delegate has no more rows.
        while (this.delegate.seekRow(i + 1)) {
            this.rows.addElement(this.delegate.getColumnValue(this.keyIndex, 10).getObject());
            ++i;
            // A known row count caps the scan, e.g. rowCount 50 stops after 50 keys even if the
            // delegate holds more.
            if (this.rowCount != -1 && i == this.rowCount) break;
        }
        // The key scan consumes the original delegate; from here on delegate is only set by
        // seekRow.
        this.delegate.close();
        this.delegate = null;

        // the row count is known once all keys are loaded
        this.rowCount = i;

        // Now build the prepared statement we will use for seeking
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");                 //$NON-NLS-1$
        sb.append(this.columns);
        sb.append(" FROM ");                  //$NON-NLS-1$
        sb.append(this.tableName);
        sb.append(" WHERE ");                 //$NON-NLS-1$
        sb.append(this.keyColumn);
        sb.append(" = ? ");                   //$NON-NLS-1$
        // extraWhere is appended verbatim after the key test, so it has to begin with its own
        // connective such as AND.
        if (this.extraWhere != null) sb.append(this.extraWhere);

        // Query mode 2 and column map mode 0 are set only while preparing, and the finally block
        // restores both so a failed prepare does not leave the connection altered.
        final int sv = this.connection.columnMapMode;
        try {
            this.connection.internalQueryMode = 2;
            this.connection.columnMapMode = 0;
            this.statement = this.connection.prepareStatement(sb.toString());
            if (this.statement != null) {
                ((BasePreparedStatement) this.statement).internal = true;
            }
        } finally {
            this.connection.internalQueryMode = 0;
            this.connection.columnMapMode = sv;
        }
    }

    @Override
    @Audited(auditor = "jdoe", date = "2021-05-04", finding = "89:generated-sql")
    public boolean seekRow(final int row) throws SQLException {
        try {
            // without keys there is no row to seek to
            if (this.rows.size() == 0) return false;

            // Let's go look for this row.
            this.exhausted = false;
            // row is 1-based and indexes the key list directly; a row outside 1..rowCount makes
            // elementAt fail.
            this.statement.setObject(1, this.rows.elementAt(row - 1));
            this.delegate = null;
            // Query mode is 2 only while the row is fetched; it is reset after the fetch, and the
            // catch below resets it on failure.
            this.connection.internalQueryMode = 2;
            final BaseResultSet2 rs = (BaseResultSet2) this.statement.executeQuery();
            if (rs.next()) {
                this.delegate = rs.cursor;
            } else {
                // A key with no matching row, for example one deleted since populate, still
                // returns true but marks the row exhausted.
                this.exhausted = true;
            }
            this.connection.internalQueryMode = 0;
            return true;
        }
        // If an error happens, reset the internal query state
        catch (SQLException e) {
            this.connection.internalQueryMode = 0;
            throw e;
        }
    }

    // Refresh will re-select row we're currently on
    @Override
    protected void refreshRow() throws SQLException {
        // Re-running the key query picks up the row's current column values.
        this.seekRow(this.currentRow);
    }

    @Override
    public boolean isExhausted() throws SQLException {
        return this.exhausted;
    }

    @Override
    public BaseData getColumnValue(final int column, final int maxWidth) throws SQLException {
        return this.delegate.getColumnValue(column, maxWidth);
    }
}
