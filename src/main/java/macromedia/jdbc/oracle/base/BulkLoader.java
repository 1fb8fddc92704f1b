package macromedia.jdbc.oracle.base;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Arrays;

/**
 * The BulkLoader class reads rows from a row source and loads them into a
 * database table.
 */
public class BulkLoader {
    private static String footprint = "$Revision$";

    /**
     * Line separator.
     */
    static String lineSeparator = "\r\n";

    /**
     * Database connection
     */
    protected BaseConnection connection;

    /**
     * Source of the rows to load
     */
    protected RowSource2 rowSource;

    /**
     * Table name containing the rows to load
     */
    protected String tableName;

    /**
     * a scratch buffer
     */
    protected macromedia.jdbc.oracle.util.ObjectList scratchBuffer;

    /**
     * Data file from which failed rows are copied to the discard file
     */
    protected File badRowsFile;

    /**
     * Statement used to read the columns of the target table
     */
    protected OracleStatement statement;

    /**
     * ResultSet that stores the columns in the target table
     */
    protected BaseResultSet2 resultSet;

    /**
     * Metadata of the columns in the target table
     */
    protected OracleResultSetMetaData resultSetMetaData;

    /**
     * The number of rows bound together for one insertion
     */
    protected long batchSize;

    /**
     * Number of rows that were successfully loaded
     */
    public long rowsLoaded;

    /**
     * Time at which this loader was created
     */
    protected long startTime;

    /**
     * Value added to the number of rows read to get a row's number
     */
    protected long rowIncrement = 1;

    /**
     * Counts how many rows are read from the row source
     */
    public long rowsRead;

    /**
     * Query timeout, in seconds
     */
    protected long queryTimeout = 0;

    /**
     * True while the scanned discard data is inside a quoted value
     */
    private boolean inQuotes = false;;

    /**
     * Bulk load mode reported by the connection
     */
    protected int loadMode = 0;

    /**
     * If true, rows should be loaded one row at a time and not in bunches
     */
    protected boolean rowByRow = false;

    /**
     * Set once the row source has no more rows
     */
    protected boolean endOfData;

    /**
     * Number of columns in the insert statement
     */
    int insertColumnCount = 0;

    /**
     * Table column (from 1) of each insert parameter (from 0); auto-increment columns have none
     */
    int[] insertColumns;

    /**
     * Name of the file to store errors generated during the load operation;
     * defaults to null and is set by the setLogFile() method
     */
    protected String logFile;

    /**
     * Output stream used to write 'log' entries
     */
    protected Writer logWriter;

    /**
     * java.sql.Date object that stores the start date of this load operation
     */
    protected Date loadStartDate;

    /**
     * Error factory
     */
    public ErrorFactory errorFactory;

    /**
     * Row numbers of the rows that failed to load
     */
    protected macromedia.jdbc.oracle.util.ObjectList errorRows = new macromedia.jdbc.oracle.util.ObjectList();

    /**
     * Row numbers of rows added to the current batch
     */
    private macromedia.jdbc.oracle.util.ObjectList batchRows = new macromedia.jdbc.oracle.util.ObjectList();

    /**
     * Name of the file to store discarded rows encountered during the load
     * operation; defaults to null and is set via the setDiscardFile() method
     */
    protected String discardFile;

    /**
     * Output stream used to record rows that failed to load
     */
    protected Writer discardWriter;

    /**
     * Error threshold (a value of -1 signifies that all errors are to be
     * ignored)
     */
    protected long errorTolerance;

    /**
     * Warning threshold (a value of -1 signifies that all warnings are to be
     * ignored)
     */
    protected long warningTolerance;

    /**
     * Number of errors encountered during the load operation
     */
    protected long errorCount;

    /**
     * Number of warnings encountered during the load operation
     */
    protected long warningCount;

    /**
     * Set when a row could not be parsed
     */
    protected boolean parseFailed;

    /**
     * Pending Rows
     */
    protected macromedia.jdbc.oracle.util.ObjectList pendingRows;

    /**
     * Bulk Load Options
     */
    protected int bulkLoadOptions;

    /**
     * Data Format
     */
    protected String dataFormat;

    /**
     * Default Constructor of BulkLoader.
     */
    public BulkLoader() {

    }

    /**
     * Constructs a BulkLoader object for the given connection.
     * 
     * @param conn
     *            Database connection
     */
    public BulkLoader(BaseConnection conn) {

        // By default errors and warnings are tolerated without limit (-1), and rows are sent 1024
        // at a time.
        this.connection = conn;
        this.errorTolerance = -1;
        this.warningTolerance = -1;
        this.batchSize = 1024;
        this.startTime = BulkLoadUtil.currentTime();
    }

    /**
     * Sets the source of the rows to load.
     * 
     * @param rowSource
     *            the source of the rows to load
     */
    public void setRowSource(RowSource2 rowSource) {

        this.rowSource = rowSource;
    }

    /**
     * Returns the source of the rows to load.
     * 
     * @return RowSource
     */
    public RowSource2 getRowSource() {

        return this.rowSource;
    }

    /**
     * Sets the name of the table into which the rows are loaded.
     * 
     * @param tableName
     *            the name of the target table
     */
    public void setTableName(String tableName) {

        this.tableName = tableName;
    }

    /**
     * Returns the name of the table into which the rows are loaded.
     * 
     * @return String the name of the target table
     */
    public String getTableName() {

        return this.tableName;
    }

    /**
     * Sets number of rows that should be bound together for insertion into the
     * specified table to the specified parameter value.
     * 
     * @param batchSize
     *            number of rows that should be bound together for insertion
     */
    public void setBatchSize(long batchSize) {

        this.batchSize = batchSize;
    }

    /**
     * Returns number of rows that should be bound together for insertion into
     * the specified table.
     * 
     * @return long Batch Size
     */
    public long getBatchSize() {

        return this.batchSize;
    }

    /**
     * Sets BulkLoadOption to the specified parameter value.
     * 
     * @param bulkLoadOptions
     *            BulkLoadOption
     */

    public void setBulkLoadOptions(int bulkLoadOptions) {

        this.bulkLoadOptions = bulkLoadOptions;
    }

    /**
     * Returns BulkLoadOptions.
     * 
     * @return BulkLoadOptions
     */
    public int getBulkLoadOptions() {

        return this.bulkLoadOptions;
    }

    /**
     * Sets load timeout to the specified parameter value
     * 
     * @param timeout
     *            query timeout of the bulk load operation (in seconds)
     */
    public void setTimeout(long timeout) {

        this.queryTimeout = timeout;
    }

    /**
     * Stores the data file from which failed rows are copied to the discard
     * file.
     * 
     * @param badRowsFile
     *            data file holding the loaded rows
     */
    public void setBadRowsFile(File badRowsFile) {

        this.badRowsFile = badRowsFile;
    }

    /**
     * Stores the value added to the number of rows read to get a row's number
     * (e.g. line number).
     * 
     * @param rowIncrement
     *            value added to the number of rows read
     */
    public void setRowIncrement(long rowIncrement) {

        this.rowIncrement = rowIncrement;
    }

    /**
     * Sets the log file to the specified log file.
     * 
     * @param logFile
     *            file name for logging
     */
    public void setLogFile(String logFile) {

        this.logFile = logFile;
    }

    /**
     * Returns log file name.
     * 
     * @return String name of the file used for logging
     */
    public String getLogFile() {

        return this.logFile;
    }

    /**
     * Sets discard file to the specified file.
     * 
     * @param discardFile
     *            file name for discarding
     */
    public void setDiscardFile(String discardFile) {

        this.discardFile = discardFile;
    }

    /**
     * Returns discard file.
     * 
     * @return discardFile file name for discarding
     */
    public String getDiscardFile() {

        return this.discardFile;
    }

    /**
     * Sets the maximum number of errors that will be tolerated before load
     * operation terminates; a value of -1 signifies that all errors should be
     * tolerated.
     * 
     * @param errorTolerance
     *            error tolerance threshold
     */
    public void setErrorTolerance(long errorTolerance) {

        this.errorTolerance = errorTolerance;
    }

    /**
     * Returns the value of the errorTolerance.
     * 
     * @return long the value of the errorTolerance variable
     */
    public long getErrorTolerance() {

        return this.errorTolerance;
    }

    /**
     * Sets the maximum number of warnings that will be tolerated before load
     * operation terminates; a value of -1 signifies that all warnings should be
     * tolerated.
     * 
     * @param warningTolerance
     *            warning tolerance threshold
     */
    public void setWarningTolerance(long warningTolerance) {

        this.warningTolerance = warningTolerance;
    }

    /**
     * Returns the value of the warningTolerance.
     * 
     * @return long the value of the warningTolerance variable
     */
    public long getWarningTolerance() {

        return this.warningTolerance;
    }

    /**
     * Sets the error factory to the supplied value.
     * 
     * @param errorFactory
     *            value of the error factory
     */
    public void setErrorFactory(ErrorFactory errorFactory) {

        this.errorFactory = errorFactory;
    }

    /**
     * Returns the value of the errorFactory.
     * 
     * @return ErrorFactory the value of the errorFactory variable
     */
    public ErrorFactory getErrorFactory() {

        return this.errorFactory;
    }

    /**
     * Sets the data format to the supplied value.
     * 
     * @param dataFormat
     *            value of the data format
     */
    public void setDataFormat(String dataFormat) {

        this.dataFormat = dataFormat;
    }

    /**
     * Returns the value of the dataFormat.
     * 
     * @return String the value of the dataFormat variable
     */
    public String getDataFormat() {

        return this.dataFormat;
    }

    /**
     * Builds the SQL INSERT statement.
     * 
     * @return String insert statement
     * @throws SQLException
     *             Exception
     */
    private String buildInsertSql() throws SQLException {

        // The condition 0=1 returns no rows, but the result set still carries the column metadata
        // used to build the insert.
        String queryString = "SELECT * FROM " + tableName + " WHERE 0=1";
        statement = (OracleStatement) this.connection.createStatement();
        resultSet = (BaseResultSet2) this.statement.executeQuery(queryString);
        resultSetMetaData = (OracleResultSetMetaData) this.resultSet
                .getMetaData();

        StringBuilder sb = new StringBuilder();
        sb.append("insert into " + tableName + " ( ");

        insertColumnCount = 0;
        insertColumns = new int[resultSetMetaData.getColumnCount()];
        for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
            // Auto-increment columns are left out, and insertColumnCount counts only the columns
            // that are bound.
            if (resultSetMetaData.isAutoIncrement(i) == false) {
                sb.append(resultSetMetaData.getColumnName(i) + ",");
                insertColumns[insertColumnCount] = i;
                insertColumnCount++;
            }
        }
        // This removes the comma after the last column name. If every column is auto-increment, it
        // removes the space after "(" instead.
        sb.deleteCharAt(sb.length() - 1);

        sb.append(") values (");

        // One placeholder per insert column. For example, three columns with one auto-increment
        // column give "values (?, ?)".
        for (int i = 0; i < insertColumnCount; i++) {
            sb.append("?");
            if (i != insertColumnCount - 1) {
                sb.append(", ");
            }
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * isCompleteLine returns true if the line ends outside a quoted value;
     * doubled quotes inside a quoted value are skipped. Lines starting with
     * "//" never complete a row.
     * 
     * @param line
     *            string to check
     * @return boolean
     */
    private boolean isCompleteLine(String line) {

        // A line starting with "//" is treated as never ending a row, so the discard header lines
        // this class writes ("//----- Load Started") are not counted as rows if that file is read
        // back as data; such a line also leaves the quote state unchanged.
        if (line.startsWith("//")) {
            return false;
        }
        // The quote state lives in the field inQuotes and carries over between calls, so a quoted
        // value that spans several physical lines keeps the row open. For example, 'a,"b' sets
        // inQuotes and returns false, and the next line 'c",d' clears it and returns true, so the
        // two lines count as one row.
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '\"') {
                // Inside a quoted value, a doubled quote stands for one literal quote. Both
                // characters are skipped so the state does not flip. The bounds check keeps a
                // quote at the very end of the line from reading past it.
                if (inQuotes && i < line.length() - 1
                        && line.charAt(i + 1) == '\"') {
                    i++;
                } else {
                    inQuotes = !inQuotes;
                }
            }
        }
        return !inQuotes;
    }

    /**
     * This method executes the bulk load operation and copies the rows that
     * failed to load to the discard file.
     * 
     * @return long the number of rows that were successfully loaded into the
     *         destination table
     * 
     * @exception SQLException
     *                If the log file cannot be written
     * @exception SQLException
     *                If query timeout was initiated
     * @exception SQLException
     *                When Error tolerance exceeded
     */
    protected long executeLoad() throws SQLException {

        BufferedReader buffer = null;

        this.rowsLoaded = 0;
        this.rowsRead = 0;
        this.endOfData = false;
        this.errorCount = 0;
        this.warningCount = 0;
        this.parseFailed = false;
        errorRows.clear();

        this.loadStartDate = new Date(System.currentTimeMillis());

        // The log file is opened for appending. A directory or a read-only file with that name is
        // rejected before any rows are read.
        if (this.logFile != null) {
            File file = new File(this.logFile);

            if (file.exists()) {
                if (!file.isFile()) {
                    throw new SQLException("Log File Name Used By Directory.",
                            "HY000");
                }

                if (!file.canWrite()) {
                    throw new SQLException("Log File Write Protected.", "HY000");
                }
            }

            try {
                this.logWriter = new BufferedWriter(new FileWriter(file, true));
                this.logWriter.write(lineSeparator
                        + "/*----- Load Started: <");

                this.logWriter.write(DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.LONG).format(
                        this.loadStartDate));

                this.logWriter.write(">---------------------*/" + lineSeparator);
            } catch (IOException ioe) {
                throw connection.getExceptions().translate(ioe);
            }
        }

        long rowsLoaded = 0;

        try {
            rowsLoaded = runLoad();

            return rowsLoaded;
        } finally {
            // The totals are logged before the writers are closed in the nested finally. They are
            // written even when runLoad throws, and failed rows are counted as read minus loaded.
            logMessage("Total number of rows read " + this.rowsRead
                    + lineSeparator, null);
            logMessage("Total number of rows successfully loaded "
                    + this.rowsLoaded + lineSeparator, null);
            logMessage("Total number of rows that failed to load "
                    + (this.rowsRead - this.rowsLoaded) + lineSeparator, null);
            if (this.rowsLoaded == 0 && this.errorCount > 0) {
                logMessage("Bulk load operation terminated with errors."
                        + "\n", null);
            }

            buffer = null;

            try {

                // The discard header is written even when no row failed. The failed rows are
                // copied only when a data file was given through setBadRowsFile.
                if (this.discardFile != null) {

                    this.discardWriter = new BufferedWriter(new FileWriter(
                            this.discardFile, true));
                    this.discardWriter.write("//----- Load Started: <");

                    this.discardWriter.write(DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM, DateFormat.LONG).format(
                            this.loadStartDate));

                    this.discardWriter.write(">---------------------"
                            + lineSeparator);

                    if (errorRows.size() != 0) {

                        // Row numbers in the data file start at 1 and advance only when
                        // isCompleteLine reports that a row has ended, so a multi-line row counts
                        // once.
                        long rowNumber = 1;

                        if (this.badRowsFile != null) {

                            buffer = new BufferedReader(new FileReader(
                                    this.badRowsFile));

                            // The failed row numbers come in the order they were found, and parse
                            // errors and batch errors can add them out of order. Sorting lets the
                            // data file be read in a single forward pass.
                            long errorRowCount = this.errorRows.size();
                            long[] errorRowsArray = new long[(int) errorRowCount];
                            for (int i = 0; i < errorRowCount; i++) {
                                errorRowsArray[i] = (Long) errorRows.get(i);
                            }
                            Arrays.sort(errorRowsArray);

                            for (int i = 0; i < errorRowCount; i++) {

                                String line;

                                // The quote state is cleared before each scan, so a state left
                                // over from earlier lines cannot make a row boundary land in the
                                // wrong place.
                                this.inQuotes = false;
                                // skip the rows before the failed row
                                while (errorRowsArray[i] > rowNumber) {
                                    // If the file ends before the failed row is reached, the
                                    // recorded row numbers do not match this file, and the copy
                                    // stops with an error instead of writing the wrong rows.
                                    if ((line = buffer.readLine()) != null) {
                                        if (this.isCompleteLine(line)) {
                                            rowNumber++;
                                        }
                                    } else {
                                        throw new SQLException(
                                                "Can't find error row.",
                                                "HY000");
                                    }
                                }
                                // The state is cleared again here so that the failed row is copied
                                // from its first line to the line that closes its last quoted
                                // value.
                                this.inQuotes = false;
                                // copy the failed row, which may span lines
                                while (errorRowsArray[i] == rowNumber) {
                                    if ((line = buffer.readLine()) != null) {
                                        this.discardWriter.write(line
                                                + lineSeparator);
                                        if (this.isCompleteLine(line)) {
                                            rowNumber++;
                                        }
                                    } else {
                                        throw new SQLException(
                                                "Can't write error row.",
                                                "HY000");
                                    }
                                }
                            }

                        }

                    }
                }

                // reset error data
                errorRows.clear();
            } catch (IOException ioe) {
                SQLException sqle = connection.getExceptions().translate(ioe);
                throw sqle;
            } finally {
                try {
                    if (buffer != null) {
                        buffer.close();
                    }

                    if (this.logWriter != null) {
                        this.logWriter.close();
                        this.logWriter = null;
                    }

                    if (this.discardWriter != null) {
                        this.discardWriter.close();
                        this.discardWriter = null;
                    }
                } catch (IOException ioe) {
                    throw connection.getExceptions().translate(ioe);
                }
            } // TRY

            // A load that inserted nothing and hit at least one error is reported as a failure
            // (6175). A partial load returns its count.
            if (this.rowsLoaded == 0) {
                if (this.errorCount > 0) {
                    throw connection.getExceptions().createWithState(6175, "HY000");
                } // IF
            }

        } // TRY

    } // executeLoad

    /**
     * Binds up to batchSize rows from the row source to the batch statement.
     */
    private void bindRows(BasePreparedStatement batch) throws SQLException {

        int srcColumnsCount;
        int indx;
        int i;
        boolean error;

        if (this.rowSource == null || batch == null) {
            return;
        }

        srcColumnsCount = this.rowSource.getSourceColumnCount();
        // Only as many columns as both the source and the insert statement have are bound. The
        // rest of the insert columns are filled with nulls further down.
        indx = (srcColumnsCount < insertColumnCount) ? srcColumnsCount
                : insertColumnCount;

        int count = 0;

        batchRows.clear();
        batch.clearParameters();

        boolean isDb2 = connection.getMetaData().getDatabaseProductName()
                .startsWith("DB2");

        int rowsProcessed = 0;

        while (rowsProcessed < this.batchSize) {

            error = false;
            try {
                if (!this.rowSource.nextRow()) {
                    // all the data has been read from the data source
                    this.endOfData = true;
                    return;
                }
            } catch (SQLException ex) {
                SQLException sqlEx = ex;
                String state = sqlEx.getSQLState();

                if (state != null) {
                    if (state.equals("ParserError")) {
                        sqlEx = new SQLException(ex.getMessage(), "HY000");
                    }
                }

                // A row the parser could not read counts as both read and failed. The batch ends
                // here, since the source cannot go past it.
                i = 1;
                this.parseFailed = true;

                if (this.parseFailed) {
                    // The row number is rowsRead plus rowIncrement, matching the numbering the
                    // discard copy uses. For example, after 9 rows with an increment of 1, this is
                    // row 10.
                    long current = this.rowsRead + this.rowIncrement;
                    errorRows.add(new Long(current));
                    logMessage("Row " + current + " Parser Error "
                            + lineSeparator, sqlEx);

                    this.errorCount++;
                    this.rowsRead++;
                    // Returning ends the current batch once the count is greater than the
                    // tolerance. runLoad then ends the load at the start of its next pass.
                    if (this.errorTolerance != -1) {
                        if (this.errorCount > this.errorTolerance) {
                            // exceeded tolerance limit
                            return;
                        }
                    }
                }
                // cannot parse beyond this error
                return;
            }

            for (i = 0; i < indx; i++) {

                int type = -1;
                // The SQL type comes from the table column the parameter is bound to (auto-increment
                // columns have no parameter), so the values are converted to the table's types.
                // Only beyond the insert columns does the source's own type apply.
                if (i < insertColumnCount) {
                    type = this.resultSetMetaData.getColumnType(insertColumns[i]);
                } else {
                    type = this.rowSource.getColumnType(i);
                }

                try {
                    if (this.rowSource.isNull(i)) {
                        batch.setNull(i + 1, type);
                    } else {
                        switch (type) {
                        case Types.INTEGER:
                            batch.setInt(i + 1, this.rowSource.getInt(i));
                            break;
                        case Types.CHAR:
                        case Types.LONGVARCHAR:
                        case Types.VARCHAR:
                        case Types.NVARCHAR:
                        case Types.LONGNVARCHAR:
                        case Types.NCHAR:
                        case Types.NCLOB:
                        case Types.CLOB:
                        case Types.SQLXML:
                            batch.setString(i + 1, this.rowSource.getString(i));
                            break;
                        case Types.NUMERIC:
                        case Types.DECIMAL:
                            batch.setBigDecimal(i + 1, this.rowSource
                                    .getBigDecimal(i));
                            break;
                        case Types.REAL:
                            batch.setFloat(i + 1, this.rowSource.getFloat(i));
                            break;
                        case Types.DOUBLE:
                        case Types.FLOAT:
                            batch
                                    .setDouble(i + 1, this.rowSource
                                            .getDouble(i));
                            break;
                        case Types.BINARY:
                        case Types.LONGVARBINARY:
                        case Types.VARBINARY:
                            batch.setBytes(i + 1, this.rowSource.getBytes(i));
                            break;
                        case Types.BLOB:
                            byte[] bytes = this.rowSource.getBytes(i);
                            // A BLOB is sent as a stream with an explicit length, taken from the
                            // byte array read for this column.
                            batch.setBinaryStream(i + 1,
                                    new ByteArrayInputStream(bytes),
                                    bytes.length);
                            break;
                        case Types.DATE:
                        case Types.TIME:
                            DateTimeValue dtValue = this.rowSource.getDateTime(i);
                            if (dtValue != null) {
                                batch.setTimestamp(i + 1, dtValue.toTimestamp());
                            } else {
                                batch.setTimestamp(i + 1, null);
                            }
                            break;
                        case Types.TIMESTAMP:
                            // On DB2 the timestamp text goes over as it is read from the source,
                            // instead of being converted to a Timestamp.
                            if (isDb2) {
                                // DB2 receives the timestamp as a string
                                batch.setString(i + 1, this.rowSource
                                        .getString(i));
                            } else {
                                dtValue = this.rowSource.getDateTime(i);
                                if (dtValue != null) {
                                    batch.setTimestamp(i + 1, dtValue.toTimestamp());
                                } else {
                                    batch.setTimestamp(i + 1, null);
                                }
                            }
                            break;
                        case Types.BIT:
                        case Types.BOOLEAN:
                            batch.setBoolean(i + 1, this.rowSource
                                    .getBoolean(i));
                            break;
                        case Types.TINYINT:
                            batch.setByte(i + 1, this.rowSource.getByte(i));
                            break;
                        case Types.SMALLINT:
                            batch.setShort(i + 1, this.rowSource.getShort(i));
                            break;
                        case Types.BIGINT:
                            batch.setLong(i + 1, this.rowSource.getLong(i));
                            break;
                        default:
                            batch.setString(i + 1, this.rowSource.getString(i));
                            break;
                        }
                    }
                } // TRY
                catch (SQLException ex) {
                    SQLException sqlEx = ex;
                    String state = sqlEx.getSQLState();

                    // A parser error on a column makes the rest of the source unreadable. It is
                    // turned into the general state HY000 and stops the batch below.
                    if ((state != null) && state.equals("ParserError")) {
                        this.parseFailed = true;
                        sqlEx = new SQLException(ex.getMessage(), "HY000");
                    }

                    long current = this.rowsRead + this.rowIncrement;

                    logMessage("Row " + current + " Error at column ="
                            + (i + 1) + lineSeparator, sqlEx);
                    errorRows.add(new Long(current));

                    this.errorCount++;

                    if (this.errorTolerance != -1) {
                        if (this.errorCount > this.errorTolerance) {
                            // exceeded tolerance limit
                            this.rowsRead++;
                            return;
                        }
                    }

                    // After a parse failure the row is counted as read here, because the return
                    // skips the count at the end of the loop.
                    if (this.parseFailed) {
                        this.rowsRead++;
                        return;
                    }

                    // Any other column error drops only this row. It is not added to the batch but
                    // still counts as read.
                    error = true;

                    break;
                } // CATCH
            } // FOR .. Number of columns
            // Insert columns with no matching source column are bound as null, so every parameter
            // is set before addBatch.
            if (srcColumnsCount < insertColumnCount) {
                for (i = srcColumnsCount; i < insertColumnCount; i++) {
                    batch.setNull(i + 1, Types.VARCHAR);
                }
            }

            if (error == false) {
                batch.addBatch();
                // The zero-based read count is stored in the same position as the row's entry in
                // the batch results, so results[i] can be matched to its row.
                batchRows.add(new Long(this.rowsRead));
                count++;
            }

            rowsProcessed++;
            this.rowsRead++;
        } // For bunch of rows

        return;
    }

    /**
     * Prepares the insert statement and loads the rows in batches, or one row
     * at a time in row-by-row mode.
     */
    protected long runLoad() throws SQLException {

        BasePreparedStatement batch = null;

        try {

            this.loadMode = connection.getBulkLoadMode();
            // Load mode 3 switches to one row per insert. Each row then runs through
            // executeSingleBatch, and each failure is charged to exactly one row.
            if (this.loadMode == 3) {
                this.rowByRow = true;
                this.batchSize = 1;
            }

            String insertSql = this.buildInsertSql();

            batch = (BasePreparedStatement) connection
                    .prepareStatement(insertSql);

            batch.prepareBulkInsert();

            if (this.queryTimeout > 0) {
                batch.setQueryTimeout((int) this.queryTimeout);
            }

            while (!this.endOfData) {
                // Once a row cannot be parsed, the source cannot be read further. The load ends
                // with error 6175 on the next pass of the loop.
                if (this.parseFailed) {
                    throw connection.exceptions.createWithState(6175, "HY000");
                }

                // Like bindRows, the load ends once the count is greater than the tolerance, so a
                // tolerance of 0 stops at the first error and not before any row is read. A
                // tolerance of -1 turns the check off.
                if (this.errorTolerance != -1) {
                    if (this.errorCount > this.errorTolerance) {
                        // exceeded tolerance limit
                        logMessage("Error tolerance limit exceeded."
                                + lineSeparator, null);
                        throw connection.exceptions.createWithState(6175, "HY000");
                    }
                }

                // check for any warnings generated
                this.warningCount += logWarnings(batch.getWarnings());

                if (this.warningTolerance != -1) {
                    if (this.warningCount > this.warningTolerance) {
                        // exceeded tolerance limit
                        logMessage("Warning Error tolerance limit exceeded"
                                + lineSeparator, null);
                        throw new SQLException(
                                "Bulk load operation terminated with warnings.",
                                "HY000");
                    }
                }
                // bindRows sets endOfData when the source runs dry. The batch that was partly
                // filled is still executed before the loop ends.
                bindRows(batch);
                // Load data to server in batches
                if (this.rowByRow) {
                    try {
                        int[] results = batch.executeSingleBatch();

                        if (results != null && results.length == 1) {
                            if ((results[0] >= 0)
                                    || (results[0] == Statement.SUCCESS_NO_INFO)) {
                                this.rowsLoaded++;
                            }
                        }
                    } catch (BatchUpdateException bEx) {
                        String state = bEx.getSQLState();
                        // HYT00 is the timeout state. A timeout ends the whole load with message
                        // 6161 instead of being counted as a row error.
                        if (state != null && state.equals("HYT00")) {
                            throw connection.getExceptions().createByCode(6161);
                        }
                        logMessage("Row " + this.rowsRead + " insertion fail."
                                + lineSeparator, bEx);

                        // bindRows has already advanced rowsRead past the single row it bound, so
                        // subtracting 1 points back at that row. For example, with rowsRead 5 and
                        // rowIncrement 1, the failed row recorded is 5.
                        errorRows
                                .add(new Long(this.rowsRead + rowIncrement - 1));
                        this.errorCount++;
                    }
                } else {
                    int results[] = null;

                    try {
                        results = batch.executeBatch();
                    } catch (BatchUpdateException bEx) {
                        String state = bEx.getSQLState();
                        // A timeout ends the load here as well. Other batch failures are logged
                        // and the load goes on.
                        if (state != null && state.equals("HYT00")) {
                            throw connection.getExceptions().createByCode(6161);
                        }
                        // A batch failure still reports a result for each row. The loop below
                        // counts the successes and records only the rows whose result is negative
                        // and not SUCCESS_NO_INFO.
                        results = bEx.getUpdateCounts();
                        logException(bEx);
                    }

                    for (int i = 0; i < results.length; i++) {
                        if (results[i] < 0
                                && results[i] != Statement.SUCCESS_NO_INFO) {
                            // batchRows holds rowsRead as it was before the row was counted, so it
                            // is zero-based. Adding 1 gives the one-based number used in the log.
                            // For example, the fifth row read is stored as 4 and logged as "Row
                            // 5".
                            logMessage("Row "
                                    + (((Long) batchRows.get(i))
                                            .longValue() + 1)
                                    + " insertion fail." + lineSeparator,
                                    null);
                            // The discard copy uses rowIncrement instead of 1, so the recorded
                            // number lines up with the data file, for example when the file has a
                            // header line.
                            errorRows.add(new Long(((Long) batchRows.get(i))
                                    .longValue()
                                    + rowIncrement));
                            this.errorCount++;
                        } else {
                            rowsLoaded++;
                        }
                    }
                }
            } // endOfData

        } finally {
            if (batch != null) {
                batch.close();
            }

            if (this.resultSet != null) {
                this.resultSet.close();
                this.resultSet = null;
            }

            if (this.statement != null) {
                this.statement.close();
                this.statement = null;
            }
        }

        return this.rowsLoaded;

    } // runLoad()

    /**
     * Print to the current log file, if open.
     * 
     * @param e
     *            exception generated
     * @throws SQLException
     *             Exception
     */
    public void logException(Exception e) throws SQLException {

        if (this.logWriter == null) {
            return;
        }

        if (e == null) {
            return;
        }

        try {
            if (e instanceof SQLException) {
                SQLException sqle = (SQLException) e;
                // The whole chain of SQLExceptions is logged, each one with its code, state,
                // message and stack trace.
                while (sqle != null) {
                    this.logWriter.write("Error code=" + sqle.getErrorCode()
                            + lineSeparator);
                    this.logWriter.write("SQL state=" + sqle.getSQLState()
                            + lineSeparator);
                    this.logWriter.write("Message=" + sqle.getMessage()
                            + lineSeparator);
                    sqle.printStackTrace(new PrintWriter(logWriter));
                    sqle = sqle.getNextException();
                }
            } else {
                e.printStackTrace(new PrintWriter(logWriter));
            }
        } catch (IOException ioe) {
            throw connection.getExceptions().translate(ioe);
        }
    }

    /**
     * This method writes the specified message and then the specified
     * exception to the <code>logWriter</code> object. If the logWriter is
     * null, this method returns immediately.
     * 
     * @param message
     *            message to display
     * @param e
     *            exception generated
     * @throws SQLException
     *             Exception
     */
    public void logMessage(String message, Exception e) throws SQLException {

        if (this.logWriter == null) {
            return;
        }

        try {
            logWriter.write(message);
        } catch (IOException ioe) {
            throw connection.getExceptions().translate(ioe);
        } // CATCH

        logException(e);

    } // logMessage

    /**
     * This method writes the specified <code>warning</code> chain
     * to the <code>logWriter</code> object. If the logWriter is
     * null, this method returns 0. Returns the count of the warnings
     *
     * @param warning SQLWarning generated
     */
    public int logWarnings(SQLWarning warning) throws SQLException {

        if (this.logWriter == null)
            return 0;

        if (warning == null)
            return 0;

        int count = 0;
        try {
            // Each warning in the chain adds one to the returned count, which runLoad compares
            // with the warning tolerance.
            while (warning != null) {
                count++;
                logWriter.write("Error code=" + warning.getErrorCode()
                        + lineSeparator);
                logWriter.write("SQL state=" + warning.getSQLState()
                        + lineSeparator);
                logWriter.write("Message=" + warning.getMessage()
                        + lineSeparator);

                warning = warning.getNextWarning();
            }
        } catch (IOException ioe) {
            throw connection.getExceptions().translate(ioe);
        }
        return count;
    } // logWarnings

    public void reset() {
    } // reset
}
