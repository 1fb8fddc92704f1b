package macromedia.jdbc.oracle.base;

import java.sql.Connection;
import java.sql.SQLException;

import com.ddtek.portal.api.CachedConnectionAPI;

/**
 * Keeps one open connection of the driver for the configuration page, together with the
 * description it was opened for; a request for another description closes it.
 */
public class DriverCachedConnection implements CachedConnectionAPI {

    private static String footprint = "$Revision$";

    private Connection connection;
    private String description;

    /** The kept connection when it was opened for the same description and is still open. */
    @Override
    public synchronized Connection getOrResetCachedConnection(String description) {
        if (connection != null) {
            boolean usable;
            try {
                usable = !connection.isClosed() && description != null && description.equals(this.description);
            } catch (SQLException e) {
                usable = false;
            }
            if (usable) {
                return connection;
            }
            closeCachedConnection();
        }
        return null;
    }

    @Override
    public synchronized void setCachedConnection(Connection connection, String description) {
        if (this.connection != null && this.connection != connection) {
            closeCachedConnection();
        }
        this.connection = connection;
        this.description = description;
    }

    @Override
    public synchronized void closeCachedConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // the connection is dropped either way
            }
        }
        connection = null;
        description = null;
    }
}
