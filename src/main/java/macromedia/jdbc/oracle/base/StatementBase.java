package macromedia.jdbc.oracle.base;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * A plain forward-only, read-only statement made for a java.sql.Connection, which must be a
 * driver connection (BaseConnection).
 */
public class StatementBase extends OracleStatement {

    private static String footprint = "$Revision$";

    /** For the class creators that construct first and call init afterwards. */
    public StatementBase() {
    }

    public StatementBase(Connection connection) {
        init(connection);
    }

    public void init(Connection connection) {
        BaseConnection bc = (BaseConnection) connection;
        init(bc, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, bc.implConnection.getHoldability(), false);
    }
}
