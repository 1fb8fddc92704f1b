/*
 * Exposes a BaseClob as a java.sql.NClob; the constructor just passes the clob, connection and
 * exceptions to BaseClob.
 */
package macromedia.jdbc.oracle.base;

import java.sql.NClob;
import java.sql.SQLException;

public class NClobWrapper extends BaseClob implements NClob {
    public static String footprint = "$Revision$";

    public NClobWrapper(ClobBase clob ,BaseConnection conn, 
    		BaseExceptions ex) throws SQLException {
        super(clob ,conn, ex);
    }
}
