package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * A request of the protocol layer: one SQL statement sent to the server. The connection
 * implementation creates it (OracleConnectionBase.createRequest); the JDBC statements set the SQL
 * and the parameters, run it and read its results through these methods.
 */
public abstract class AbstractStatement {

    private static String footprint = "$Revision$";

    /** The parsed SQL this request runs. */
    public SqlStatement sqlStatement;

    /** Options of the next execution (see OracleConnectionBase.createRequestWithOption). */
    protected int executeOption;

    public void setExecuteOption(int option) {
        executeOption = option;
    }

    public SqlStatement getSqlStatement() {
        return sqlStatement;
    }

    public void setSqlStatement(SqlStatement sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    /** Attaches the request to its connection and the warnings of its statement. */
    public abstract void init(OracleConnectionBase connection, ErrorFactory warnings) throws SQLException;

    /** Binds the parameter values of the next execution; null when the SQL has none. */
    public abstract void setParameters(ArrayBinder parameters) throws SQLException;

    /** Runs the SQL; afterwards the result cursor or the update count tell the outcome. */
    public abstract void executeSql() throws SQLException;

    /** Runs the request; called by the timeout watch of the connection. */
    public void runRequest() throws SQLException {
        executeSql();
    }

    /** The cursor over the current result, or null when the current result is no row set. */
    public abstract BaseResultSet getResultCursor() throws SQLException;

    /** The columns of the current result. */
    public abstract ColumnMap getResultColumns() throws SQLException;

    /** The row count of the current result, or -1 when it is a row set or there is none. */
    public abstract int getUpdateCount() throws SQLException;

    /** The value of OUT parameter index (from 1) after the execution. */
    public abstract BaseData getOutValue(int index) throws SQLException;

    /** Moves to the next result; true when it is a row set. */
    public abstract boolean nextResult() throws SQLException;

    /** Asks the server to stop the running execution. */
    public abstract void cancel() throws SQLException;

    /** Releases the request on the server. */
    public abstract void close() throws SQLException;
}
