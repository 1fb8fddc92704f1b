package com.ddtek.portal.api;

/**
 * The kind of program a driver's command line or configuration page works for.
 */
public enum Caller {
    JDBC,
    ODBC;

    /** Whether the text names the ODBC caller, ignoring case. */
    public static boolean isODBC(String name) {
        return ODBC.name().equalsIgnoreCase(name);
    }
}
