package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import macromedia.jdbc.oracle.util.ByteSink;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Static scroll cursor that reads every delegate row once, builds a row-number to
 * delegate-position table ordered by the column spec, and serves values from a one-row buffer.
 */
public final class PagedScrollCursor extends ForwardingResultSet {

    private static String footprint = "$Revision$";
    // row number -> delegate row position, four bytes per row
    private ByteSink tempStore;
    boolean loaded = false;
    ColumnIntArray columnSpec;

    private BaseData[] curValues;
    private BaseData[] lastValues;

    public PagedScrollCursor(BaseConnection connection) {
        this.connection = connection.implConnection;
    }

    @Override
    public void populate() throws SQLException {
        // The store has to exist before loadAllRows writes positions into it.
        this.tempStore = new ByteSink();
        super.populate();
        this.allocateValues();
        this.loadAllRows();
    }

    public void setColumnSpec(final ColumnIntArray spec) {
        this.columnSpec = spec;
    }

    @Override
    public void close() throws SQLException {
        super.close();
        try {
            // Failures while closing the temporary store are ignored so close still completes.
            this.tempStore.release();
        } catch (OracleException ex) {}
    }

    @Override
    public int getCursorKind() {
        return 2;
    }

    // fetch size is ignored, all rows are cached
    @Override
    public void setFetchSize(int fetchSize) {
    }

    @Override
    public boolean seekRow(final int n) throws SQLException {
        // trying to seek past last row
        if (n > this.rowCount) return false;

        // Positions at or below zero are not rejected here; the table offset (n - 1) * 4 would
        // then be negative.
        this.fetchCachedRow(n, false);
        return true;
    }

    private void loadAllRows() throws SQLException {
        // Load each and every row from the temporary database results.
        // Save the previous row's worth of data to use in duplicate detection.
        int row = 1;
        boolean bRet;
        // Each delegate row is read into lastValues and then placed in the position table, so the
        // table stays sorted as it grows.
        do {
            bRet = this.delegate.seekRow(row);
            if (bRet) {
                this.fillValues(this.lastValues, false);
                this.cacheRowPositions(row);
                row++;
            }
        }
        while (bRet);

        // store total row count
        this.loaded = true;
        // row is one past the last row read, e.g. 10 rows leave row at 11 and rowCount 10.
        this.rowCount = row - 1;
    }

    /**
     * Insertion step: finds where delegate row number row belongs among the rows already placed
     * and shifts the later entries down one slot, each entry four bytes.
     */
    private void cacheRowPositions(final int row) throws SQLException {
        try {
            int n;
            int cursorPosition;
            // If this is the first row, save its cursor origin.
            if (row == 1) {
                n = 0;
                cursorPosition = 1;
            } else {

                // First do a binary search to locate the onset of the duplicate
                // block.  This assumes that the contents of the cursor are sorted.
                int low = 1;
                int high = row;
                int mid = (low + high) / 2;
                boolean isHigher = false;
                int prevMid = 0;
                do {
                    prevMid = mid;
                    this.fetchCachedRow(mid, true);
                    isHigher = this.rowsDiffer();
                    if (isHigher) {
                        low = mid;
                    } else {
                        high = mid;
                    }
                    mid = (low + high) / 2;
                }
                while (prevMid != mid);

                if (isHigher) {
                    // Insert after mid when the new row is not smaller, so equal rows keep their
                    // delegate order.
                    n = mid - 1 + 1;
                } else {
                    n = mid - 1;
                }
            }

            // Walk the row array and update the cursor locations
            int tempCursor = row;
            int tempval = 0;
            // Moves each entry from slot n onward one slot later and puts row in slot n; the last
            // slot, row - 1, is new and has nothing to read.
            while (n < row) {
                //store the current candidate in a temp value
                if (n != row - 1) tempval = this.tempStore.readInt(n * 4);
                //place the current cursor location at the element designated by n
                this.tempStore.writeInt(n * 4, tempCursor);
                tempCursor = tempval;
                n++;
            }
        } catch (OracleException ex) {
            final SQLException se = this.connection.exceptions.translate(ex);
            // Temporary store failures are reported as SQL errors chained with the TMPDIR context.
            throw this.connection.exceptions.chainLegacyWithArgsOnly(se, 6043, new String[] {"TMPDIR"});
        }
    }

    // Fetch the n'th row data (using column spec if asked)
    private void fetchCachedRow(int n, final boolean use_spec) throws SQLException {
        try {
            // Turns a cached row number into the delegate position stored in its table slot, then
            // reads that delegate row.
            n = this.tempStore.readInt((n - 1) * 4);
            this.delegate.seekRow(n);
            this.fillValues(this.curValues, use_spec);
        } catch (OracleException ex) {
            final SQLException se = this.connection.exceptions.translate(ex);
            throw this.connection.exceptions.chainLegacyWithArgsOnly(se, 6043, new String[] {"TMPDIR"});
        }
    }

    private void fillValues(final BaseData[] dataRow, final boolean specified_only) throws SQLException {
        if (specified_only) {
            // get the specified column data from the correct cursor location
            final int count = this.columnSpec.getLength();
            for (int i = 0; i < count; ++i) {
                final int ordinal = this.columnSpec.getValueAt(i);
                final ColumnDescriptor desc = this.metadata.getColumn(ordinal);
                final int maxWidth = desc.sourceIndex;
                final BaseData nextVal = this.delegate.getColumnValue(ordinal, maxWidth);
                // A buffer slot is reused unless it is empty or cannot hold maxWidth, which keeps
                // allocations down across rows.
                if (dataRow[ordinal - 1] == null || !dataRow[ordinal - 1].supportsType(maxWidth)) {
                    dataRow[ordinal - 1] = this.connection.createHandler(nextVal.getType(), desc);
                }
                dataRow[ordinal - 1].copyFrom(nextVal);
            }
        } else // We're grabbing all columns
        {
            final int count = this.metadata.count(1);
            for (int i = 1; i <= count; ++i) {
                final ColumnDescriptor desc = this.metadata.getColumn(i);
                final int maxWidth = desc.sourceIndex;
                final BaseData nextVal = this.delegate.getColumnValue(i, maxWidth);
                if (dataRow[i - 1] == null || !dataRow[i - 1].supportsType(maxWidth)) {
                    dataRow[i - 1] = this.connection.createHandler(nextVal.getType(), desc);
                }
                dataRow[i - 1].copyFrom(nextVal);
            }
        }
    }

    /**
     * True when lastValues sorts at or after curValues on the spec columns; the first column that
     * differs decides.
     */
    private boolean rowsDiffer() throws SQLException {
        int compareResult = 0;
        //apply spec limited scope
        for (int i = 0; i < this.columnSpec.getLength() && compareResult == 0; ++i) {
            final int ordinal = this.columnSpec.getValueAt(i);
            compareResult = BaseData.compare(this.lastValues[ordinal - 1],
                    this.curValues[ordinal - 1],
                    BaseData.getCompareType(this.metadata.getColumn(ordinal).getType()),
                    this.connection.collation,
                    this.connection.exceptions);
        }

        return (compareResult >= 0) ? true : false;
    }

    private void allocateValues() {
        final int newSize = this.metadata.count(1);
        this.curValues = new BaseData[newSize];
        this.lastValues = new BaseData[newSize];
    }

    @Override
    public BaseData getColumnValue(final int ordinal, final int maxWidth) throws SQLException {
        // Serves the buffered row whatever maxWidth is given, so a seekRow must come first.
        return this.curValues[ordinal - 1];
    }
}
