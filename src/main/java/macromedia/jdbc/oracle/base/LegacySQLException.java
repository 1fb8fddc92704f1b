package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * A plain SQLException, not one of the JDBC 4 subclasses. BaseExceptions builds it when legacy
 * exceptions are asked for (setIncludeVendorCode(true)) and for socket timeouts ("SOCKETTIMEOUT").
 */
public class LegacySQLException extends SQLException {

    public LegacySQLException(String reason) {
        super(reason);
    }

    public LegacySQLException(String reason, String sqlState) {
        super(reason, sqlState);
    }

    public LegacySQLException(String reason, String sqlState, int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
