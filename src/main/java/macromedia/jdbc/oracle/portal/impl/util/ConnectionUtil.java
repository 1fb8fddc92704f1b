package macromedia.jdbc.oracle.portal.impl.util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Wrapper;
import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;

/**
 * Utility class to make reusable the (re)opening of JDBC connections.
 */
public class ConnectionUtil {
    
    private ConnectionUtil() {
        // Do nothing.
    }
    
    /**
     * Opens a connection for the specified {@code url}. When retrying is allowed and the driver offers the
     * "ForceNew" choice for its "CreateMap" property, a connection failing with error code 9090 is retried once with
     * ";CreateMap=ForceNew" appended to the URL; if that retry fails too, the original exception is thrown.
     * @param driver The {@link Driver} whose property information is examined.
     * @param url The non-null URL that will be used to create the connection.
     * @param connectionProperties Passed on to the retry call.
     * @param allowRetry True when the "CreateMap=ForceNew" retry may be used.
     * @return A non-null, open {@link Connection}.
     */
    public static Connection connectWithRetry(Driver driver, String url, Map<String, String> connectionProperties,
            boolean allowRetry) throws SQLException {
        boolean hasForceNew = false;
        // The property lookup happens only for BaseDriver instances, so other drivers are never
        // retried.
        if (allowRetry && driver instanceof BaseDriver) {
            DriverPropertyInfo createMap = findPropertyInfo(driver, url, "CreateMap");
            hasForceNew = (createMap != null && hasChoice(createMap, "ForceNew"));
        }

        SQLException ex;
        try {
            Connection con = DriverManager.getConnection(url);
            if (driver instanceof BaseDriver) {
                // Only BaseDriver connections get the level. The driver's connection accepts only
                // READ_COMMITTED and SERIALIZABLE (any other level fails with 10408).
                con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            }
            return con;
        }
        catch (SQLException x) {
            // The error code is compared by absolute value, so both 9090 and -9090 trigger the
            // single retry.
            if (hasForceNew && Math.abs(x.getErrorCode()) == 9090) {
                ex = x;
                try {
                    // The retry URL already contains ";CreateMap=ForceNew". If the same error
                    // occurs again, the nested call does not retry again. connectionProperties
                    // is passed along but is not used for connecting, because DriverManager
                    // receives only the url.
                    return connectWithRetry(driver, url + ";CreateMap=ForceNew", connectionProperties, false);
                }
                catch (SQLException x2) {
                    // The first failure is rethrown in place of the retry's failure, so callers
                    // see the original cause.
                    throw ex;
                }
            }
            throw x;
        }
    }

    private static DriverPropertyInfo findPropertyInfo(Driver driver, String url, String name) throws SQLException {
        // The lookup passes null info properties. A missing property returns null, and the caller
        // treats that as no ForceNew support.
        for (DriverPropertyInfo ip : driver.getPropertyInfo(url, null)) {
            if (name.equals(ip.name)) {
                return ip;
            }
        }
        return null;
    }

    private static boolean hasChoice(DriverPropertyInfo ip, String name) {
        // Iterating ip.choices throws a NullPointerException if the driver reports no choices
        // array.
        for (String c : ip.choices) {
            if (name.equals(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the table having the given {@code schemaName} and {@code tableName} has a column with the 
     * given {@code columnName}.
     * @param connection The database connection used to perform the query.
     * @param schemaName The non-null schema name/pattern.
     * @param tableName The non-null table name/pattern to check for.
     * @param columnName The non-null column name/pattern to check for.
     * @return True when the column exists in the table.
     */
    public static boolean hasColumn(Connection connection, String schemaName, String tableName, String columnName) throws SQLException {
        boolean retval;
        try (ResultSet resultSet = connection.getMetaData().getColumns(null, schemaName, tableName, columnName)) {
            // The column exists when at least one metadata row is returned. The try-with-resources
            // block closes the result set on both paths.
            retval = resultSet.next();
        }
        return retval;
    }
	
	/**
	 * Closes the specified {@link ResultSet}, {@link Statement} or {@link Connection} and traps any exceptions simply
	 * tossing them aside.
	 * @param closeable A {@link ResultSet}, {@link Statement}, or {@link Connection} to be closed; may be null.
	 */
	public static final void closeQuietly(Wrapper closeable) {
        if (closeable == null) return;
        
        // Catch any exceptions on close and ignore them.
        try {
            // Only these three types are closed. Any other Wrapper is silently left open.
            if (closeable instanceof ResultSet) {
                ((ResultSet)closeable).close();
            }
            else if (closeable instanceof Statement) {
                ((Statement)closeable).close();
            }
            else if (closeable instanceof Connection) {
                ((Connection)closeable).close();
            }
        }
        catch (Throwable ex) {
            // Ignore the exception from the close call.
        }
    }
}
