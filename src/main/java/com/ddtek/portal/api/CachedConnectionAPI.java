package com.ddtek.portal.api;

import java.sql.Connection;

/**
 * One connection a driver keeps open between requests of the configuration page, for the URL
 * it was opened with.
 */
public interface CachedConnectionAPI {

    /** The kept connection if it is open and was opened for url; otherwise it is closed and null returned. */
    Connection getOrResetCachedConnection(String url);

    /** Keeps connection as the one opened for url. */
    void setCachedConnection(Connection connection, String url);

    /** Closes the kept connection. */
    void closeCachedConnection();
}
