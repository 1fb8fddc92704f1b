package macromedia.jdbc.oracle.base;

import java.io.RandomAccessFile;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A source of rows that reads from another row source (delegate) and keeps what it read, so that
 * rows can be read again: advanceTo(n) makes row n (from 1) the current one and getColumn reads
 * its columns. totalRows is -1 until the end of the delegate is known. metadata describes the
 * columns.
 */
public abstract class RowSourceBase {

    private static String footprint = "$Revision$";

    /** The row source the rows come from. */
    protected RowSourceBase delegate;

    /** The columns of the rows. */
    protected ColumnMap metadata;

    /** The connection implementation whose exceptions are used. */
    protected OracleConnectionBase impl;

    protected BaseExceptions exceptions;

    /** The current row, from 1; 0 before the first. */
    protected int currentRowNumber;

    /** The number of rows, -1 while the end is not known. */
    protected int totalRows = -1;

    /** Goes back before the first row. */
    public void rewind() throws SQLException {
        currentRowNumber = 0;
    }

    /** Makes the next row of the source the current one. */
    public boolean next() throws SQLException {
        if (advanceTo(currentRowNumber + 1)) {
            currentRowNumber++;
            return true;
        }
        return false;
    }

    /** Makes row n (from 1) available; false when the source has no such row. */
    public abstract boolean advanceTo(int n) throws SQLException;

    /** The value of column (from 1) of the current row; by default the delegate's. */
    public BaseData getColumn(int column, int type) throws SQLException {
        return delegate.getColumn(column, type);
    }

    /** Reads the remaining rows of the delegate. */
    protected boolean fetchAll(int fetchSize) throws SQLException {
        while (advanceTo(currentRowNumber + 1)) {
            currentRowNumber++;
        }
        return true;
    }

    public int getResultSetType() {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    public int getConcurrency() {
        return ResultSet.CONCUR_READ_ONLY;
    }

    /** The size of the pieces streams are copied in; 0 copies them whole. */
    void setChunkSize(int size) {
    }

    public void close() throws SQLException {
        if (delegate != null) {
            delegate.close();
        }
    }

    /** Drops the row source and what it keeps. */
    public void discard() throws SQLException {
        if (delegate != null) {
            delegate.discard();
        }
    }

    /** Writes the locator of a LOB of the current row to the file; sources without LOBs refuse. */
    public void writeLocator(RandomAccessFile file, Object lob) throws SQLException {
        if (delegate == null) {
            throw exceptions.createByCode(6003);
        }
        delegate.writeLocator(file, lob);
    }

    /** Reads a CLOB locator written by writeLocator. */
    public ClobBase readClobLocator(RandomAccessFile file) throws SQLException {
        if (delegate == null) {
            throw exceptions.createByCode(6003);
        }
        return delegate.readClobLocator(file);
    }

    /** Reads a BLOB locator written by writeLocator. */
    public BlobBase readBlobLocator(RandomAccessFile file) throws SQLException {
        if (delegate == null) {
            throw exceptions.createByCode(6003);
        }
        return delegate.readBlobLocator(file);
    }
}
