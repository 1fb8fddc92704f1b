/*
 * Puts either an XmlTableReader or a ResultSet behind one interface of rows and columns; the two
 * create methods pick the subclass. nextRow does the skipping and counting, and calls the
 * subclass's advance for each step. The start position and row limit must be set before the first
 * nextRow, because the skip runs only once. Every getter takes a 0-based column: the file subclass
 * passes it straight to the reader, and the result-set subclass adds one for JDBC's 1-based
 * indexes.
 */
package macromedia.jdbc.oracle.base;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The rows a bulk load inserts or an export writes: the records of a data file (through an
 * XmlTableReader) or the rows of a ResultSet. Column indexes are 0-based. The source starts at
 * its start position (1 for the first row; the rows before it are skipped) and ends after the
 * row limit.
 */
abstract class RowSource2 {
    private static String footprint = "$Revision$";

    protected final BaseExceptions exceptions;
    /**
     * 1-based. A value of 1 or less skips nothing, because the skip loop in nextRow then never
     * runs.
     */
    private long startPosition = 1;
    /**
     * Long.MAX_VALUE leaves the count of delivered rows effectively unbounded.
     */
    private long rowLimit = Long.MAX_VALUE;
    /**
     * Counts only the rows returned by nextRow. Skipped rows are not counted, so the limit applies
     * after the start position.
     */
    private long rowsDelivered;
    /**
     * Set on the first nextRow so that the rows before startPosition are skipped once, not on
     * every call.
     */
    private boolean started;

    RowSource2(BaseExceptions exceptions) {
        this.exceptions = exceptions;
    }

    static RowSource2 create(XmlTableReader reader, BaseExceptions exceptions) {
        return new FileSource(reader, exceptions);
    }

    static RowSource2 create(ResultSet resultSet, BaseExceptions exceptions) throws SQLException {
        return new ResultSetSource(resultSet, exceptions);
    }

    void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    void setRowLimit(long rowLimit) {
        this.rowLimit = rowLimit;
    }

    /** Moves to the next row; false when there is none or the row limit is reached. */
    boolean nextRow() throws SQLException {
        // Example: with startPosition 3, the loop advances for i = 1 and i = 2. The first row
        // delivered is therefore the third row of the source. If the source ends during the skip,
        // nextRow returns false.
        if (!started) {
            started = true;
            for (long i = 1; i < startPosition; i++) {
                if (!advance())
                    return false;
            }
        }
        // Checked before advancing, so once the limit is reached no further row is read from the
        // source. Example: with rowLimit 2, the third call returns false without touching the
        // source. With rowLimit 0 no row is delivered, although the skip above still runs.
        if (rowsDelivered >= rowLimit)
            return false;
        if (!advance())
            return false;
        rowsDelivered++;
        return true;
    }

    /**
     * Moves the underlying reader or result set one row and returns false at its end. nextRow uses
     * it both to skip rows and to deliver them.
     */
    protected abstract boolean advance() throws SQLException;

    abstract int getSourceColumnCount() throws SQLException;

    /** The java.sql.Types type of the column. */
    abstract int getColumnType(int column) throws SQLException;

    /** The name of the column. */
    abstract String getColumnName(int column) throws SQLException;

    abstract int getPrecision(int column) throws SQLException;

    abstract int getScale(int column) throws SQLException;

    abstract boolean isNullable(int column) throws SQLException;

    abstract boolean isNull(int column) throws SQLException;

    abstract int getInt(int column) throws SQLException;

    abstract String getString(int column) throws SQLException;

    abstract BigDecimal getBigDecimal(int column) throws SQLException;

    abstract float getFloat(int column) throws SQLException;

    abstract double getDouble(int column) throws SQLException;

    abstract byte[] getBytes(int column) throws SQLException;

    abstract boolean getBoolean(int column) throws SQLException;

    abstract byte getByte(int column) throws SQLException;

    abstract short getShort(int column) throws SQLException;

    abstract long getLong(int column) throws SQLException;

    abstract DateTimeValue getDateTime(int column) throws SQLException;

    /** The records of a data file. */
    private static final class FileSource extends RowSource2 {
        private final XmlTableReader reader;

        FileSource(XmlTableReader reader, BaseExceptions exceptions) {
            super(exceptions);
            this.reader = reader;
        }

        @Override
        protected boolean advance() throws SQLException {
            // The reader's next moves to its next record; the getters below then read that record.
            return reader.next();
        }

        @Override
        int getSourceColumnCount() throws SQLException {
            return reader.getColumnCount();
        }

        @Override
        int getColumnType(int column) throws SQLException {
            return reader.getColumnType(column);
        }

        @Override
        String getColumnName(int column) throws SQLException {
            return reader.getRawValue(column);
        }

        @Override
        int getPrecision(int column) throws SQLException {
            return reader.getPrecision(column);
        }

        @Override
        int getScale(int column) throws SQLException {
            return reader.getScale(column);
        }

        @Override
        boolean isNullable(int column) throws SQLException {
            return reader.isNullable(column);
        }

        @Override
        boolean isNull(int column) throws SQLException {
            return reader.isNullAt(column);
        }

        @Override
        int getInt(int column) throws SQLException {
            return reader.getInt(column);
        }

        @Override
        String getString(int column) throws SQLException {
            return reader.getString(column);
        }

        @Override
        BigDecimal getBigDecimal(int column) throws SQLException {
            return reader.getBigDecimal(column);
        }

        @Override
        float getFloat(int column) throws SQLException {
            return reader.getFloat(column);
        }

        @Override
        double getDouble(int column) throws SQLException {
            return reader.getDouble(column);
        }

        @Override
        byte[] getBytes(int column) throws SQLException {
            // A call with a null buffer and a length of 0 is used only for its return value, which
            // is taken as the total length of the value.
            int length = (int) reader.getBytes(column, 0, null, 0, 0);
            byte[] b = new byte[length];
            int done = 0;
            // Reads in pieces until length bytes are in, each call continuing at offset done.
            // Example: for a length of 10, a first read of 6 is followed by a read of 4 at offset
            // 6. A result of 0 or less stops the loop early and leaves the rest of the array as
            // zeros.
            while (done < length) {
                long n = reader.getBytes(column, done, b, done, length - done);
                if (n <= 0)
                    break;
                done += (int) n;
            }
            return b;
        }

        @Override
        boolean getBoolean(int column) throws SQLException {
            return reader.getBoolean(column);
        }

        @Override
        byte getByte(int column) throws SQLException {
            return reader.getByte(column);
        }

        @Override
        short getShort(int column) throws SQLException {
            return reader.getShort(column);
        }

        @Override
        long getLong(int column) throws SQLException {
            return reader.getLong(column);
        }

        @Override
        DateTimeValue getDateTime(int column) throws SQLException {
            return reader.getLob(column);
        }
    }

    /** The rows of a result set. */
    private static final class ResultSetSource extends RowSource2 {
        private final ResultSet resultSet;
        private final ResultSetMetaData metaData;

        ResultSetSource(ResultSet resultSet, BaseExceptions exceptions) throws SQLException {
            super(exceptions);
            this.resultSet = resultSet;
            // Fetched once, at construction. Every column description below comes from this
            // metadata, not from the current row.
            this.metaData = resultSet.getMetaData();
        }

        @Override
        protected boolean advance() throws SQLException {
            return resultSet.next();
        }

        @Override
        int getSourceColumnCount() throws SQLException {
            return metaData.getColumnCount();
        }

        @Override
        int getColumnType(int column) throws SQLException {
            // ResultSetMetaData numbers columns from 1, so the 0-based index of this class is
            // shifted by one here and in each method below.
            return metaData.getColumnType(column + 1);
        }

        @Override
        String getColumnName(int column) throws SQLException {
            return metaData.getColumnName(column + 1);
        }

        @Override
        int getPrecision(int column) throws SQLException {
            return metaData.getPrecision(column + 1);
        }

        @Override
        int getScale(int column) throws SQLException {
            return metaData.getScale(column + 1);
        }

        @Override
        boolean isNullable(int column) throws SQLException {
            // Only columnNoNulls gives false; columnNullableUnknown is treated as nullable.
            return metaData.isNullable(column + 1) != ResultSetMetaData.columnNoNulls;
        }

        @Override
        boolean isNull(int column) throws SQLException {
            // getObject works for any column type, so a SQL NULL is detected without choosing a
            // typed getter. It reads the value of the current row.
            return resultSet.getObject(column + 1) == null;
        }

        @Override
        int getInt(int column) throws SQLException {
            return resultSet.getInt(column + 1);
        }

        @Override
        String getString(int column) throws SQLException {
            return resultSet.getString(column + 1);
        }

        @Override
        BigDecimal getBigDecimal(int column) throws SQLException {
            return resultSet.getBigDecimal(column + 1);
        }

        @Override
        float getFloat(int column) throws SQLException {
            return resultSet.getFloat(column + 1);
        }

        @Override
        double getDouble(int column) throws SQLException {
            return resultSet.getDouble(column + 1);
        }

        @Override
        byte[] getBytes(int column) throws SQLException {
            return resultSet.getBytes(column + 1);
        }

        @Override
        boolean getBoolean(int column) throws SQLException {
            return resultSet.getBoolean(column + 1);
        }

        @Override
        byte getByte(int column) throws SQLException {
            return resultSet.getByte(column + 1);
        }

        @Override
        short getShort(int column) throws SQLException {
            return resultSet.getShort(column + 1);
        }

        @Override
        long getLong(int column) throws SQLException {
            return resultSet.getLong(column + 1);
        }

        @Override
        DateTimeValue getDateTime(int column) throws SQLException {
            Timestamp ts;
            // A TIME column is read with getTime and turned into a Timestamp of the same
            // milliseconds. Other columns are read with getTimestamp directly, so both paths end
            // in a Timestamp.
            if (getColumnType(column) == Types.TIME) {
                java.sql.Time t = resultSet.getTime(column + 1);
                ts = (t == null) ? null : new Timestamp(t.getTime());
            }
            else
                ts = resultSet.getTimestamp(column + 1);
            // A SQL NULL gives null rather than a DateTimeValue; a non-null Timestamp is wrapped
            // without further conversion.
            return (ts == null) ? null : new DateTimeValue(ts, null);
        }
    }
}
