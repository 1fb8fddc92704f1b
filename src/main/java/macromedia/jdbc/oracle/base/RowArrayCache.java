package macromedia.jdbc.oracle.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * RowArrayCache is a RowSource class which caches the rows of a result set
 * in memory as they are fetched.
 */
public final class RowArrayCache extends RowSourceBase {
    private static String footprint = "$Revision$";
    private ArrayList<BaseData[]> rowBuffers;
    private int                rowCount;
    private boolean            endReached;

    public RowArrayCache() {
        rowBuffers = new ArrayList<BaseData[]>();
    }

    /**
     * Rewind and make sure the first row is cached.
     */
    @Override
    public void rewind() throws SQLException {
        super.rewind();
        advanceTo(1);
    }

    /**
     * Close this row source.
     */
    @Override
    public void close() throws SQLException {
        super.close();
        // After close, rowBuffers is null, so any further getColumn or fetch throws a
        // NullPointerException.
        rowBuffers = null;
    }

    /*
     * Get the type of ResultSet we're managing (always CURSOR_SCROLL_INSENSITIVE).
     * @return    the ResultSet type
     */
    @Override
    public int getResultSetType() {
        return(ResultSet.TYPE_SCROLL_INSENSITIVE);
    }


    /**
     * @return    the concurrency code of this row source
     */
    @Override
    public int getConcurrency() {
        return(2);
    }

    /**
     * Set the current row number.
     */
    public void setCurrentRow(int row) {
        // The row number is not checked against rowCount. getColumn will fail if it is outside
        // 1..rowCount.
        currentRowNumber = row;
    }

    /**
     * Set the cursor position.  If the target row is in this row source then there
     * should be no round trip to the server.  If not, the cache will be extended
     * using delegate.
     *
     * @param    absPos - an absolute position
     *
     * @return true if the requested row is available, false otherwise
     */
    @Override
    public boolean advanceTo(int absPos) throws SQLException {
        boolean fSuccess = true;
        if (absPos > rowCount) {
            int toLoad = absPos - rowCount;
            fSuccess = fetchRows(toLoad);
        }

        // The new position can be the last row valid row.  Fetch one more to
        // check if it is really valid.
        if (fSuccess) {
            if (absPos+1 > rowCount) {
                // Looking one row ahead lets the end be detected, which sets totalRows. The result
                // is ignored, because absPos itself is already cached.
                fetchRows(1);
            }
        }

        return(fSuccess);
    }


    /**
     * Cache a number of rows from delegate.
     * @param rowsToFetch   the count of rows to fetch
     */
    private boolean fetchRows(int rowsToFetch) throws SQLException {

        boolean    fOK;
        int        i;

        fOK = true;

        for (i=0; (fOK && (i < rowsToFetch)); i++) {
            if (endReached) {
                fOK = false;
            } else {
                // Once the delegate returns false, endReached stops any further next() calls on
                // it.
                fOK = delegate.next();
            }
            if (fOK) {
                rowCount++;
                bufferRow();
            } else {
                endReached = true;
                totalRows = rowCount;
            }
        }

        return(fOK);
    }


    /**
     * Cache the current row from delegate.  Each column is copied into
     * the cache.
     */
    private void bufferRow() throws SQLException {
        BaseData data;
        BaseData[] row;
        int colCount;
        int i;
        ColumnDescriptor desc;

        colCount = metadata.count(0);
        row = new BaseData[colCount];
        for (i = 0; i < colCount; i++) {
            desc = metadata.getColumn((i+1));
            data = delegate.getColumn((i+1), desc.type);
            // Each value is copied because the delegate may reuse its BaseData objects when it
            // moves to the next row.
            row[i] = data.copy();
        }

        rowBuffers.add(row);
    }


    /**
     * Get a piece of data of the current row.
     * @param    column - The column number.
     * @return   The data object at that column in the result set.
     */
    @Override
    public BaseData getColumn(int column, int ignored) throws SQLException {
        // The type argument is ignored. The cached copy is returned as it was buffered.
        return rowBuffers.get(currentRowNumber-1)[column-1];
    }

    /**
     * Fetch and cache all remaining rows.
     */
    @Override
    protected boolean fetchAll(int fetchSize)
            throws SQLException {
        // The argument is ignored, and every remaining row is loaded into memory.
        fetchRows(Integer.MAX_VALUE);
        return true;
    }
}
