package macromedia.jdbc.slbase;

import java.sql.SQLException;

import macromedia.sequelink.SqlMessage;

/**
 * Makes the SQLExceptions of the base layer.
 */
public class BaseExceptions {
    /**
     * SQLState of a value that can not be converted to the type asked for.
     */
    public static final String CONVERSION_STATE = "07006";

    public SQLException getConversionException(Object value, String toType) {
        return new SQLException(SqlMessage.MESSAGE_PREFIX + "Unsupported data conversion from "
                                + value.getClass().getName() + " to " + toType + ".", CONVERSION_STATE);
    }
}
