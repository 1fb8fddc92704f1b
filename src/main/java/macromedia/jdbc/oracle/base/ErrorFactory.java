package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Collects the warnings of a connection, statement or result set (getWarnings / clearWarnings),
 * and the errors that are reported without being thrown. Warnings are chained in the order they
 * are added; their texts come from the message numbers through BaseMessages.
 */
public class ErrorFactory {

    /**
     * SQLState of a warning added without one.
     */
    private static final String WARNING_STATE = "01000";

    private final BaseMessages messages;

    private SQLWarning firstWarning;

    public ErrorFactory(BaseMessages messages) {
        this.messages = messages;
    }

    /**
     * Adds an exception that is reported instead of thrown; a SQLWarning is chained as it is,
     * any other SQLException as a warning with its text, SQLState, vendor code and itself as
     * cause.
     */
    public void addWarning(SQLException e) {
        SQLWarning warning;
        if (e instanceof SQLWarning) {
            warning = (SQLWarning) e;
        } else {
            warning = new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
        }
        chain(warning);
    }

    /**
     * Adds the warning of message number id, with SQLState 01000.
     */
    public void addWarning(int id) {
        addWarning(id, null, WARNING_STATE);
    }

    /**
     * Adds the warning of message number id with its arguments, with SQLState 01000.
     */
    public void addWarning(int id, String[] args) {
        addWarning(id, args, WARNING_STATE);
    }

    /**
     * Adds the warning of message number id with its arguments and the given SQLState.
     */
    public void addWarning(int id, String[] args, String sqlState) {
        chain(new SQLWarning(messages.formatMessage(id, args, false), sqlState));
    }

    /**
     * Adds a warning of the database server: message number id with its arguments, the given
     * SQLState and the server's error code as vendor code.
     */
    public void addWarning(int id, String[] args, String sqlState, int vendorCode) {
        chain(new SQLWarning(messages.formatMessage(id, args, true), sqlState, vendorCode));
    }

    /**
     * Adds the error of message number id that happened at the given row, with the row number
     * as the message's argument {0}.
     */
    public void postError(int id, String sqlState, int row) {
        addWarning(id, new String[] { Integer.toString(row) }, sqlState);
    }

    /**
     * @return the first warning added since the last clear, or null
     */
    public SQLWarning getFirstWarning() {
        return firstWarning;
    }

    /**
     * Drops all warnings.
     */
    public void clear() {
        firstWarning = null;
    }

    private void chain(SQLWarning warning) {
        if (firstWarning == null) {
            firstWarning = warning;
        } else {
            firstWarning.setNextWarning(warning);
        }
    }
}
