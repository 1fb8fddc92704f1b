package macromedia.jdbcx.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseConnection;

/**
 * The side that makes XA connections (an XA data source): it gives the database's XA calls for
 * each physical connection.
 */
public interface XAConnectionSource
{
   DriverXAResource createDriverXAResource(BaseConnection connection) throws SQLException;
}
