/*
 * Implements the JDBC Statement for one connection: each execute call parses the SQL text with
 * this statement's escape setting, passes it to a protocol request that is created once and then
 * reused, and records the outcome as either a result set or an update count. The outcome of the
 * last execution lives in currentResultSet and updateCount; clearResults resets both before each
 * run, and getMoreResults moves on to later results of the same request. A query timeout arms the
 * connection's timeout thread around execution, and a cancel seen through timedOut is reported as
 * a timeout error. Settings methods and most getters call checkOpen first, so they fail once the
 * statement or its connection is closed.
 */
package macromedia.jdbc.oracle.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The JDBC statement. Each execution parses the SQL (SqlStatement, with the escapes of the
 * connection's PlatformInfo), runs it through a protocol request (command, an AbstractStatement
 * of the connection) and wraps the result cursor in a BaseResultSet2.
 */
public class OracleStatement implements Statement {

    private static String footprint = "$Revision$";

    /** The connection that made this statement. */
    public BaseConnection connection;

    public BaseExceptions exceptions;

    /** The protocol request; created on the first execution. */
    public AbstractStatement command;

    /** Row limit of result sets, 0 for none. */
    public int maxRows;

    /** Set by the QueryTimeoutThread when it cancelled the running execution. */
    public volatile boolean timedOut;

    /** Values kept for the current result set; cleared when it closes. */
    public ValueCache cache;

    /** Values kept for the current result set. */
    public static final class ValueCache {
        public final HashMap entries = new HashMap();
    }

    int resultSetType;
    int resultSetConcurrency;
    int resultSetHoldability;
    int fetchSize;
    int fetchDirection = ResultSet.FETCH_FORWARD;
    int queryTimeout;
    int maxFieldSize;
    boolean escapeProcessing = true;
    boolean closed;
    boolean poolable;
    boolean closeOnCompletion;
    String cursorName;
    ErrorFactory warnings;

    /** The result set of the current result, null when it is an update count. */
    BaseResultSet2 currentResultSet;
    /**
     * -1 means the current result is not an update count: it is a row set, or there is no result.
     */
    int updateCount = -1;
    /**
     * Created on the first addBatch, so null and empty both mean an empty batch.
     */
    List<String> batch;

    /** For the class creators that construct first and call init afterwards. */
    public OracleStatement() {
    }

    public OracleStatement(BaseConnection connection, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) {
        // Plain statements start non-poolable.
        init(connection, resultSetType, resultSetConcurrency, resultSetHoldability, false);
    }

    /**
     * Sets up the statement; poolable is the initial poolable flag (true for prepared statements).
     */
    public void init(BaseConnection connection, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, boolean poolable) {
        // init must run before any other method, because checkOpen and parse dereference
        // connection and exceptions.
        this.connection = connection;
        this.exceptions = connection.exceptions;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;
        this.poolable = poolable;
        // The connection's timeout is copied here, so later changes on the connection reach this
        // statement only through resetState.
        this.queryTimeout = connection.queryTimeout;
        // The same collector is later handed to command.init, so warnings raised by the request
        // show up through getWarnings.
        this.warnings = new ErrorFactory(exceptions.getMessages());
    }

    /** Raises 6009 when the statement or its connection is closed. */
    void checkOpen() throws SQLException {
        // A missing implementation connection, or one whose sqlStateType is 1, counts as closed;
        // this is the same test LobInputStream.checkConnection applies.
        if (closed || connection.implConnection == null || connection.implConnection.sqlStateType == 1) {
            throw exceptions.createByCode(6009);
        }
    }

    /** Checks a fetch direction given to a statement or result set. */
    public static void checkFetchDirection(BaseExceptions exceptions, int direction) throws SQLException {
        if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE
                && direction != ResultSet.FETCH_UNKNOWN) {
            // The rejected value is passed as the message argument. The method is static so result
            // sets can reuse the check.
            throw exceptions.createWithArgs(6046, new String[] { String.valueOf(direction) });
        }
    }

    /** Parses SQL text with the settings of this statement. */
    SqlStatement parse(String sql) throws SQLException {
        // escapeProcessing is read at parse time, so setEscapeProcessing affects only later
        // executions.
        int flags = escapeProcessing ? SqlStatement.OPT_BIT_2 : SqlStatement.OPT_NONE;
        return new SqlStatement(sql, flags, false, connection.implConnection.getPlatformInfo(), exceptions);
    }

    /** Closes the current result and resets the outcome of the last execution. */
    void clearResults() throws SQLException {
        if (currentResultSet != null) {
            // The field is nulled before close, so the statement no longer refers to that result
            // set even if rs.close throws.
            BaseResultSet2 rs = currentResultSet;
            currentResultSet = null;
            rs.close();
        }
        updateCount = -1;
    }

    /** Drops the state of the last execution, so the statement can run anew. */
    public void clearState() throws SQLException {
        clearResults();
        // Reset so that a timeout from an earlier execution cannot fail this one.
        timedOut = false;
        warnings.clear();
    }

    /** Forgets a result set that closed. */
    void removeResultSet(BaseResultSet2 rs) {
        // This is an identity test: a result set that is no longer current, such as one kept by
        // getMoreResults(KEEP_CURRENT_RESULT), leaves the field alone.
        if (currentResultSet == rs) {
            currentResultSet = null;
        }
    }

    /**
     * Runs parsed SQL with the given parameters (null for none) and takes its first result.
     * Returns true when the first result is a row set.
     */
    boolean run(SqlStatement sql, ArrayBinder parameters) throws SQLException {
        checkOpen();
        // Any result still open from the previous execution is closed before the new one starts.
        clearState();
        // The whole execution holds the connection's monitor, so statements on one connection run
        // one at a time and the lazy creation of command happens only once.
        synchronized (connection) {
            if (command == null) {
                command = connection.implConnection.createRequest(resultSetType, resultSetConcurrency);
                command.init(connection.implConnection, warnings);
            }
            command.setSqlStatement(sql);
            command.setParameters(parameters);
            connection.setActiveStatement(this);
            QueryTimeoutThread timer = null;
            // A queryTimeout of 0 means no timer is armed.
            if (queryTimeout > 0) {
                timer = connection.getQueryTimeoutThread();
                timer.arm(this, queryTimeout);
            }
            try {
                command.executeSql();
            } catch (SQLException e) {
                // Once the timer has cancelled the execution, the failure is reported as 6085 with
                // SQLState HYT00 instead of the server's own error.
                if (timedOut) {
                    throw exceptions.createWithState(6085, "HYT00");
                }
                // The connection handles a fatal error before the original exception propagates.
                if (connection.isFatalError(e)) {
                    connection.handleFatalError(this);
                }
                throw e;
            } finally {
                // Disarming in finally keeps the timer from firing into a later execution,
                // whatever the outcome.
                if (timer != null) {
                    timer.disarm();
                }
                connection.setActiveStatement(null);
            }
            // A cancel that lands just as executeSql returns normally is still reported as a
            // timeout instead of returning the result.
            if (timedOut) {
                throw exceptions.createWithState(6085, "HYT00");
            }
            return takeResult();
        }
    }

    /** Reads the current result of the request into currentResultSet or updateCount. */
    boolean takeResult() throws SQLException {
        // A non-null cursor means the current result is a row set; otherwise the request's update
        // count is taken.
        BaseResultSet cursor = command.getResultCursor();
        if (cursor != null) {
            ColumnMap columns = command.getResultColumns();
            // The cursor is wrapped for updates only when concurrency is CONCUR_UPDATABLE and the
            // parsed statement yields a table name; otherwise the cursor is used as returned.
            String table = (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE && command.sqlStatement != null)
                ? command.sqlStatement.getTableName() : null;
            if (table != null) {
                // Changes go to the query's table as UPDATE, DELETE and INSERT statements whose
                // WHERE compares the columns marked for it (all but LOBs) with the row as read.
                columns.markColumns(1, false, connection.implConnection);
                // The wrapper quotes identifiers with a double quote and reads rows through the
                // original cursor, set as its delegate.
                UpdatableCursor updatable = new UpdatableCursor(connection, table, columns, "\"", -1);
                updatable.delegate = cursor;
                updatable.exceptions = exceptions;
                cursor = updatable;
            }
            currentResultSet = DriverConnectionFactory.classCreator.createResultSet(this, columns, cursor);
            updateCount = -1;
            return true;
        }
        updateCount = command.getUpdateCount();
        return false;
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        // executeQuery accepts only SQL whose first result is a row set; an update count raises
        // 6031.
        if (!run(parse(sql), null)) {
            throw exceptions.createByCode(6031);
        }
        return currentResultSet;
    }

    public int executeUpdate(String sql) throws SQLException {
        if (run(parse(sql), null)) {
            // The unexpected result set is closed before 6032 is thrown, so no cursor is left
            // open.
            clearResults();
            throw exceptions.createByCode(6032);
        }
        return updateCount;
    }

    public boolean execute(String sql) throws SQLException {
        return run(parse(sql), null);
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        // The generated-key flag, column indexes and column names are ignored in all six of these
        // overloads; getGeneratedKeys always throws 6003.
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return executeUpdate(sql);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return execute(sql);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return execute(sql);
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return execute(sql);
    }

    public ResultSet getResultSet() throws SQLException {
        checkOpen();
        return currentResultSet;
    }

    public int getUpdateCount() throws SQLException {
        checkOpen();
        return updateCount;
    }

    public boolean getMoreResults() throws SQLException {
        return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
    }

    public boolean getMoreResults(int current) throws SQLException {
        checkOpen();
        // CLOSE_CURRENT_RESULT and CLOSE_ALL_RESULTS both close the current result;
        // KEEP_CURRENT_RESULT only drops the reference and leaves that result set open for the
        // caller.
        if (current != Statement.KEEP_CURRENT_RESULT) {
            clearResults();
        } else {
            currentResultSet = null;
        }
        updateCount = -1;
        // With no request, or no further result, false is returned; updateCount is then the
        // request's count, or -1 when there is no request.
        if (command == null || !command.nextResult()) {
            updateCount = command == null ? -1 : command.getUpdateCount();
            return false;
        }
        return takeResult();
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        checkOpen();
        throw exceptions.createByCode(6003);
    }

    // ---------------------------------------------------------------------------------------
    // Batch
    // ---------------------------------------------------------------------------------------

    public void addBatch(String sql) throws SQLException {
        checkOpen();
        if (batch == null) {
            batch = new ArrayList<String>();
        }
        batch.add(sql);
    }

    public void clearBatch() throws SQLException {
        checkOpen();
        if (batch != null) {
            batch.clear();
        }
    }

    public int[] executeBatch() throws SQLException {
        checkOpen();
        // Example: three queued updates that change 2, 0 and 5 rows return [2, 0, 5]; with no
        // batch the result is an empty array.
        int size = (batch == null) ? 0 : batch.size();
        int[] counts = new int[size];
        try {
            for (int i = 0; i < size; i++) {
                // Each entry goes through run on its own, with its own state clearing and timeout.
                // An entry that yields a row set stops the batch with 6032, and the counts already
                // gathered are not returned.
                if (run(parse(batch.get(i)), null)) {
                    clearResults();
                    throw exceptions.createByCode(6032);
                }
                counts[i] = updateCount;
            }
        } finally {
            // The batch is emptied even when an entry fails, so calling executeBatch again runs
            // nothing.
            if (batch != null) {
                batch.clear();
            }
        }
        return counts;
    }

    // ---------------------------------------------------------------------------------------
    // Close, cancel
    // ---------------------------------------------------------------------------------------

    public void cancel() throws SQLException {
        // cancel checks only the closed flag and does not take the connection's monitor, so
        // another thread can call it while run is executing.
        if (closed) {
            throw exceptions.createByCode(6009);
        }
        if (command != null) {
            command.cancel();
        }
    }

    public void close() throws SQLException {
        if (closed) {
            // A second close does nothing.
            return;
        }
        try {
            clearResults();
            if (command != null) {
                command.close();
            }
        } finally {
            // The finally block marks the statement closed and removes it from the connection even
            // when closing the result or the request throws.
            command = null;
            closed = true;
            connection.removeStatement(this);
        }
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    /** Returns the statement to the state it had when made. */
    protected void resetState() {
        // Only these settings are reset; closed, poolable, the result set type, concurrency and
        // holdability, the batch and closeOnCompletion keep their values.
        maxRows = 0;
        fetchSize = 0;
        fetchDirection = ResultSet.FETCH_FORWARD;
        maxFieldSize = 0;
        escapeProcessing = true;
        queryTimeout = connection.queryTimeout;
        cursorName = null;
    }

    public void closeOnCompletion() throws SQLException {
        checkOpen();
        closeOnCompletion = true;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        checkOpen();
        return closeOnCompletion;
    }

    // ---------------------------------------------------------------------------------------
    // Settings
    // ---------------------------------------------------------------------------------------

    public int getMaxFieldSize() throws SQLException {
        checkOpen();
        return maxFieldSize;
    }

    public void setMaxFieldSize(int max) throws SQLException {
        checkOpen();
        if (max < 0) {
            // A negative limit raises 6046 with the value as its argument; 0 means no limit.
            throw exceptions.createWithArgs(6046, new String[] { String.valueOf(max) });
        }
        maxFieldSize = max;
    }

    public int getMaxRows() throws SQLException {
        checkOpen();
        return maxRows;
    }

    public void setMaxRows(int max) throws SQLException {
        checkOpen();
        if (max < 0) {
            throw exceptions.createWithArgs(6046, new String[] { String.valueOf(max) });
        }
        maxRows = max;
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        checkOpen();
        escapeProcessing = enable;
    }

    public int getQueryTimeout() throws SQLException {
        checkOpen();
        return queryTimeout;
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        checkOpen();
        if (seconds < 0) {
            throw exceptions.createWithArgs(6046, new String[] { String.valueOf(seconds) });
        }
        // The value is read at each execution in run, and 0 arms no timer.
        queryTimeout = seconds;
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings.getFirstWarning();
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        warnings.clear();
    }

    public void setCursorName(String name) throws SQLException {
        checkOpen();
        cursorName = name;
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        checkFetchDirection(exceptions, direction);
        fetchDirection = direction;
    }

    public int getFetchDirection() throws SQLException {
        checkOpen();
        return fetchDirection;
    }

    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        // With a row limit set, the fetch size must stay within 0..maxRows. For example, maxRows
        // 100 accepts 100 and rejects 101; with maxRows 0, any non-negative size passes.
        if (rows < 0 || (maxRows > 0 && rows > maxRows)) {
            throw exceptions.createWithArgs(6046, new String[] { String.valueOf(rows) });
        }
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        checkOpen();
        return fetchSize;
    }

    public int getResultSetConcurrency() throws SQLException {
        checkOpen();
        return resultSetConcurrency;
    }

    public int getResultSetType() throws SQLException {
        checkOpen();
        return resultSetType;
    }

    public int getResultSetHoldability() throws SQLException {
        checkOpen();
        return resultSetHoldability;
    }

    public Connection getConnection() throws SQLException {
        checkOpen();
        return connection;
    }

    public void setPoolable(boolean poolable) throws SQLException {
        checkOpen();
        this.poolable = poolable;
    }

    public boolean isPoolable() throws SQLException {
        checkOpen();
        return poolable;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // unwrap returns this statement cast to any interface it implements, and throws 6003
        // otherwise.
        return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw exceptions.createByCode(6003);
    }
}
