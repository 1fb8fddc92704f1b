package macromedia.jdbc.oracle.base;

import com.ddtek.portal.api.CachedConnectionAPI;
import com.ddtek.portal.api.DriverAPI;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import macromedia.jdbc.oracle.util.DebugWriter;
import macromedia.jdbc.oracle.util.UtilDebug;
import macromedia.jdbcspy.oracle.SpyClassUtility;
import macromedia.jdbcspy.oracle.SpyLoggerForDriver;
import macromedia.jdbcx.oracle.base.BaseDataSource;

/**
 * Abstract JDBC driver base; the subclass supplies its identity through driverShortName, and every
 * connection, parser and exception factory is looked up by that root name.
 */
abstract public class BaseDriver implements DriverAPI, Driver {

    /**
     * exceptionHandler is the instance of the exception class that is
     * used to throw our local Driver exceptions.
     */
    public BaseExceptions exceptionHandler;

    private final String rootName;

    /**
     * Constructor
     */
    protected BaseDriver() {
        // The root name is fixed at construction and drives URL parsing, message lookup and
        // getDriverFullName for the life of the driver.
        rootName = DriverConnectionFactory.driverShortName(this);
    }

    /**
     * Get the driver root name.
     */
    public String getDriverRootName() {
        return rootName;
    }

    /**
     * The full name of the driver.
     */
    public String getDriverFullName() {
        // Builds the URL prefix "jdbc:<subprotocol>:<lowercased root>:", so a root name of
        // "Oracle" yields ":oracle:" after the sub-protocol prefix.
        return String.format("jdbc:%s:%s:",
                BaseDataSource.getSubProtocolPrefix(), rootName.toLowerCase());
    }

    private DriverCachedConnection cachedConnection = null;

    /**
     * Get the cache connection API implementation for this driver.
     */
    public CachedConnectionAPI getCachedConnection() {
        // Lazily created without synchronization, so two threads calling at once may each build an
        // instance; only the last one assigned is kept.
        if (cachedConnection == null)
            cachedConnection = new DriverCachedConnection();
        return cachedConnection;
    }

    /**
     * Get the driver version message string.
     */
    public static String getVersionMessage(String driverName) {
        // Returns null when any step fails; the failure message goes only to standard error.
        String versionMessage = null;

        try {
            BaseMessages messages = new BaseMessages(driverName);

            String[] messageArgs = new String[1];
            // A throwaway connection exists only so the metadata object can report the driver
            // version; it is never opened.
            BaseConnection conn = DriverConnectionFactory.newConnection(driverName);
            BaseDatabaseMetaData baseDatabaseMetaData = DriverConnectionFactory.classCreator.createDatabaseMetaData(conn, (ProtocolHelper)null);
            messageArgs[0] = baseDatabaseMetaData.getDriverVersion();
            // Message 6016 is formatted with the version as its only argument.
            versionMessage = messages.formatMessage(6016, messageArgs, false);
        } catch (Exception re) {
            System.err.println(re.getMessage());
        }
        return versionMessage;
    }

    /**
     * Print the driver version string to standard out.
     */
    public static void printVersion(BaseDriver driverClass) {
        try {
            String driver = driverClass.getDriverRootName();
            BaseMessages messages = new BaseMessages(driver);

            String[] messageArgs = new String[1];
            BaseConnection conn = DriverConnectionFactory.newConnection(driver);
            BaseDatabaseMetaData baseDatabaseMetaData = DriverConnectionFactory.classCreator.createDatabaseMetaData(conn, (ProtocolHelper)null);
            messageArgs[0] = baseDatabaseMetaData.getDriverVersion();
            System.out.println(messages.formatMessage(6016, messageArgs, false));
            System.out.flush();
        } catch (Exception re) {
            System.err.println(re.getMessage());
        }
    }

    /**
     * Registration failures are swallowed, so a driver that fails to register gives no signal
     * here.
     */
    protected static void register(BaseDriver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true if the url connected to is a JDBC URL of the type supported by the
     * driver.
     *
     * @param url The URL to connect to.
     */
    public final boolean acceptsURL(String url) throws SQLException {

        boolean accepts = false;

        // Passing null properties asks the parser only whether the URL fits, without collecting
        // any values.
        accepts = DriverConnectionFactory.loadUrlParser(this.rootName).parse(this.rootName, url, null);

        return accepts;
    }

    /**
     * Attempts to make a database connection to the given data source.
     *
     * @param url       The URL to connect to.
     * @param userProps A collection of string/value pairs.
     */
    public final Connection connect(String url, Properties userProps) throws SQLException {
        // Remove any leading white-space characters, but not
        // trailing white-space.  url parse routines will
        // take care of trailing white space.
        String dataSourceURL = url.trim();

        // Created before the URL is known to be valid; when the URL is rejected the object is
        // dropped and null is returned, as the Driver contract expects for foreign URLs.
        BaseConnection connection = DriverConnectionFactory.newConnection(rootName);

        // A new property collection is created on every connect.
        BaseConnectionProperties urlProps = new BaseConnectionProperties();

        // Each connect gets its own exceptions object built from the shared driver handler's
        // messages.
        BaseExceptions _exceptions = setupExceptionHandling();

        // Decode the URL
        BaseURLParser urlParser = DriverConnectionFactory.loadUrlParser(this.rootName);
        String spyAttr = null;
        // A first parse fills urlProps; when it fails, the else branch parses again without
        // properties to tell a malformed URL apart from a URL for another driver.
        if (urlParser.parse(this.rootName, dataSourceURL, urlProps)) {

            // Capture the URL spy attributes.
            String spyAttr2 = null;
            String userSpyAttr = urlProps.getValue("SpyAttributes");

            // Capture SpyAttributes that maybe in the DriverManager properties.
            if (userProps != null) {
                for (Enumeration e = userProps.propertyNames(); e.hasMoreElements(); ) {
                    String key = (String) e.nextElement();
                    // The key is trimmed and compared ignoring case, so " spyattributes" also
                    // matches; if several keys match, the last one enumerated wins.
                    if (key.trim().equalsIgnoreCase("SPYATTRIBUTES")) {
                        spyAttr2 = userProps.getProperty(key);
                    }
                }
            }

            // Determine the precedence order for the two spy attributes to decide
            // which to use. The DriverManager properties win over the URL.
            if (userSpyAttr == null) {
                // Precedence: DriverManager properties win over the URL, and the URL value is used
                // only when no property supplies one.
                spyAttr = spyAttr2;                  // None specified in url, in driver prop
            } else {
                // Discard the SpyAttributes in URL because it will confuse later settings
                urlProps.remove("SpyAttributes");
                // Does the DriverManager also have the spy ?
                if (spyAttr2 != null) {
                    spyAttr = spyAttr2;              // use whats in DriverManager
                } else {
                    spyAttr = userSpyAttr;           // in url, but nothing in DriverManager
                }
            }

            // Merge in the properties the user has specified.
            if (userProps != null) {
                // Merged after the spy value has been picked; a name the URL already gave keeps
                // the URL's value.
                urlProps.addAll(userProps);
            }

            // Subclasses may rewrite the spy attributes from the merged properties; the base
            // version returns them unchanged.
            spyAttr = applyAttributes(spyAttr, urlProps);

            // Read before initialize so only a timeout given explicitly by the user counts;
            // defaults added later do not.
            String tempTimeout = urlProps.getValue("loginTimeout");

            connection.implConnection.configure(urlProps, connection, _exceptions);

            BaseDriverPropertyInfos driverPropertyInfos = connection.getDriverPropertyInfos();

            // Driver defaults are added only after the user and URL values, so they fill gaps
            // rather than override.
            urlProps.addDriverPropertyInfos(driverPropertyInfos);

            if (tempTimeout == null) {
                int loginTimeout = DriverManager.getLoginTimeout();

                // If DriverManager.setLoginTimeout has been called, and
                // loginTimeout has not been set in urlProps,
                // set the loginTimeout to be DriverManager.getLoginTimeout value.
                if (loginTimeout != 0) {
                    // A non-zero DriverManager login timeout applies only when the URL and
                    // properties gave none.
                    urlProps.setValue("LOGINTIMEOUT", String.valueOf(loginTimeout));
                }
                // If DriverManager.setLoginTimeout has NOT been called, and
                // loginTimeout has not been set in urlProps,
                // and the driver has no default for it, set it to 0.
                else if (driverPropertyInfos.get("loginTimeout") == null) {
                    // Reached only when no timeout was given, DriverManager's is 0, and the driver
                    // offers no default; the value then becomes "0".
                    urlProps.setValue("loginTimeout", "0");
                }
            }

            // Validate the properties and open the connection
            try {
                // Validation runs inside the try so an invalid property also closes the half-built
                // connection.
                urlProps.validate(driverPropertyInfos, _exceptions);
                connection.open(urlProps, _exceptions, createDebug(urlProps));

            } catch (SQLException se) {
                // If an SQL Exception has occurred, attempt to close the
                // connection that has been opened. This should not impact
                // the original exception thrown.
                try {
                    // A failure while closing is chained behind the original error, so the caller
                    // still sees the first cause.
                    connection.close();
                } catch (SQLException se2) {
                    // Chain the close's exception to original.
                    se.setNextException(se2);
                }
                connection = null;
                // Throw the exception that occurred while the connection
                // was being built.
                throw se;
            }
        } else {
            // Parses without properties: true here means the URL belongs to this driver yet could
            // not be fully decoded, which raises error 6030 rather than returning null.
            if (urlParser.parse(this.rootName, dataSourceURL, null))
                throw _exceptions.createByCode(6030);
            connection = null;
        }
        // Finished finalizing the Connection. Is spying involved...
        if (spyAttr != null) {
            try {
                // Records the effective spy attributes on the properties before the surrounding
                // parentheses are stripped.
                urlProps.setValue("SPYATTRIBUTES", spyAttr);

                // Remove the ( ) characters around the property.
                if (spyAttr.charAt(0) == '('
                        ) spyAttr = spyAttr.substring(1);
                // Strips one leading '(' and one trailing ')', so "(log=a)" becomes "log=a"; an
                // empty string throws here and is caught below, leaving the plain connection.
                if (spyAttr.charAt(spyAttr.length() - 1) == ')'
                        ) spyAttr = spyAttr.substring(0, spyAttr.length() - 1);

                SpyLoggerForDriver spy = new SpyLoggerForDriver();
                spy.setOptions(BaseConnection.parseSpyOptions(spyAttr));
                // On success the caller receives the spy wrapper, not the bare connection.
                return SpyClassUtility.wrapConnection(connection, spy);
            } catch (Exception e) {
                // Ignore errors during spy setup; return the plain connection.

            }
        }
        // Null when the URL is not one this driver handles.
        return connection;
    }


    /**
     * Gets the driver's major version number.
     */
    public final int getMajorVersion() {
        // Version numbers come from the metadata property table, not from constants in this class.
        return BaseDatabaseMetaData.getIntProperty("driverMajorVersion", this);
    }


    /**
     * Gets the driver's minor version number.
     */
    public final int getMinorVersion() {
        return BaseDatabaseMetaData.getIntProperty("driverMinorVersion", this);
    }

    /**
     * Get the driver's service pack number.
     */
    public int getServicePackNumber() {
        return BaseDatabaseMetaData.getIntProperty("servicePackNumber", this);
    }


    /**
     * Gets information about the possible properties for this driver.
     *
     * @param url  The URL to connect to.
     * @param info A collection of string/value pairs. This is currently not supported.
     * @return If the url can be parsed, we create a instance of the driver and return the
     * properties supported by that driver. Otherwise return null.
     */
    public final DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        DriverPropertyInfo[] propInfo = null;

        // Returns null for a URL this driver does not accept; the info argument is never read.
        if (DriverConnectionFactory.loadUrlParser(this.rootName).parse(this.rootName, url, null)) {

            BaseConnection connection = DriverConnectionFactory.createConnectionForDriver(this);
            BaseDriverPropertyInfos driverInfos = connection.getDriverPropertyInfos();

            propInfo = driverInfos.toArray();
        }
        return propInfo;
    }

    /**
     * Gets whether this driver is a JDBC compliant driver.
     *
     * @return The driver is compliant.
     */
    public final boolean jdbcCompliant() {
        // Always reports JDBC compliance, whatever the subclass.
        return true;
    }



    // Since these exceptions are static to the driver(not connection)
    // and stay static, we protect against multiple threads creating exceptions
    private synchronized BaseExceptions setupExceptionHandling() throws SQLException {
        // Locally protect creation of exceptionHandler
        if (exceptionHandler == null) {
            try {
                // The shared handler is built once per driver under the instance lock; later calls
                // reuse it.
                exceptionHandler = DriverConnectionFactory.classCreator.createExceptions(this.rootName);
            } catch (SQLException se) {
                // If an exception occurs here, throw it
                throw se;
            }
        }
        UtilDebug debug = null;

        // Each call returns a fresh exceptions object sharing the handler's messages and
        // vendor-code setting, so per-connection state does not leak into the shared handler.
        try {
            // This is not kept, but used to initialize our local exceptions.
            return DriverConnectionFactory.classCreator.createExceptionsFromMessages(exceptionHandler.getMessages(),
                    exceptionHandler.getReturnVendorCode());
        } catch (SQLException se) {
            // If an exception occurs here, then throw it
            throw se;
        }
    }

    /**
     * Constructs the debug system for a connection.
     *
     * @param urlProps The connection properties.
     */
    public static UtilDebug createDebug(
            BaseConnectionProperties urlProps) {
        // Every connection gets a debug object with a DebugWriter; any exception in setup leaves
        // it without a writer rather than failing the connect.
        UtilDebug debug = new UtilDebug();

        try {
            String debugToStdOut = urlProps.getValue("debug_to_standard_out");

            // debug_to_standard_out is read but currently has no effect.
            if (null != debugToStdOut) {
                if (debugToStdOut.equalsIgnoreCase("true")) {
                }
            }

            debug.setWriter(new DebugWriter());
        } catch (Exception e) {
            // do nothing
        }
        return (debug);
    }


    /**
     * Hook for subclasses; returning null turns spying off for the connection.
     */
    protected String applyAttributes( final String spyAtts, BaseConnectionProperties urlProps) {
        return spyAtts;
    }


    @Override
    public Logger getParentLogger()
            throws SQLFeatureNotSupportedException {
        // java.util.logging is not supported by this driver; callers always get
        // SQLFeatureNotSupportedException.
        throw new SQLFeatureNotSupportedException();
    }
}
