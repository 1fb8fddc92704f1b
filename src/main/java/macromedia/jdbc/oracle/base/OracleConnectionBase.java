package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Properties;

import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbc.oracle.util.UtilDebug;
import macromedia.jdbc.oracle.util.logging.DriverLogger;
import macromedia.jdbc.oracle.util.logging.DriverLoggerFactory;

public abstract class OracleConnectionBase {
    static final String footprint = "$Revision$";
    //---------------------------------------------------------------
    //                    Public Constants
    //---------------------------------------------------------------
    public BaseConnection connection;
    public static final int STATE_TYPE_0 = 0;
    public static final int STATE_TYPE_1 = 1;
    public static final int STATE_TYPE_2 = 2;
    public static final int STATE_TYPE_3 = 3;
    public static final int STATE_TYPE_4 = 4;
    public static final int CURSOR_KIND_0 = 0;
    public static final int CURSOR_KIND_1 = 1;
    public static final int CURSOR_KIND_2 = 2;
    public static final String SERVICE_PRINCIPAL_NAME = "servicePrincipalName";
    public static final String LOGIN_CONFIG_NAME = "loginConfigName";
    public static final String DRIVER_CODE_PROPERTY = "JDBC_DRIVER_01";
    public static final String ZOOKEEPER_DISCOVERY = "zookeeperDiscovery";
    public static final String ZOOKEEPER_NAMESPACE = "zookeeperNamespace";
    public static final String SERVER_NAME = "servername";
    public static final String PORT_NUMBER = "portnumber";
    public static final String ENCRYPTION_METHOD = "encryptionMethod";
    public static final String AUTHENTICATION_METHOD = "authenticationMethod";
    public static final String ALTERNATE_SERVERS = "alternateservers";
    public static final String LOGIN_TIMEOUT = "loginTimeout";
    public static final String HOST_NAME_IN_CERTIFICATE = "hostNameInCertificate";
    // What state type does this database use?
    public int sqlStateType = 2;
    public BaseConnectionProperties connectProps;
    // True if the connection is set to read only
    protected boolean readOnly;
    // Error Handler used to report all errors to the user
    public ErrorFactory errorHandler;
    // Contains complete list of exception messages
    public BaseExceptions exceptions;
    // Orders text when scroll cursors compare rows; null orders by char value
    public java.text.Collator collation;
    // Utility for printing out debug messages
    public UtilDebug debug;
    public char identifierQuoteChar = '"';
    public boolean firstOptionFlag = false;
    public boolean secondOptionFlag = false;
    public boolean thirdOptionFlag = true;
    public boolean fourthOptionFlag = true;
    public boolean fifthOptionFlag = false;
    public boolean sixthOptionFlag = false;
    // Indicates if a reconnect is pending
    protected boolean reconnectPending;
    // Number of kinds of cached objects
    protected int cacheKindCount = 1;
    // Capacity of the cache for each kind
    private final int cacheCapacity = 32;
    private CachedObject[][] objectCache;
    private int[] cacheTops;
    // the unique key to be used in a Socket Timeout exception
    public static final String socketTimeoutKey = "SOCKETTIMEOUT";
    // Whether a timed request is waiting to run
    public boolean cancelRequested;
    // Request to run with a timeout
    private AbstractStatement pendingRequest;
    // How long before timeout
    private int timeoutSeconds;
    // The connection associated with the timeout request
    private BaseConnection timeoutConnection;
    // Default holdability of the connection (i.e. default cursor behavior)
    private int defaultHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    // Current state of holdability of the connection (i.e. default cursor behavior)
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    // Handlers that are cached by each connection
    private BaseData cachedHandler15 = null;
    private BaseData cachedHandler8 = null;
    private BaseData cachedHandler14 = null;
    private BaseData cachedHandler19 = null;
    private BaseData cachedHandler9 = null;
    private BaseData cachedHandler1 = null;
    private BaseData cachedHandler2 = null;
    private BaseData cachedHandler18 = null;
    private BaseData cachedHandler20 = null;
    private BaseData cachedHandler11 = null;
    private BaseData cachedHandler201 = null;
    private BaseData cachedHandler202 = null;
    private BaseData cachedHandler116 = null;
    private BaseData cachedHandler117 = null;
    private BaseData cachedHandler7 = null;
    private BaseData cachedHandler6 = null;
    private BaseData cachedHandler4 = null;
    private BaseData cachedHandler5 = null;
    private BaseData cachedHandler3 = null;
    private BaseData cachedHandler21 = null;
    private BaseData cachedHandler10 = null;
    private BaseData cachedHandler12 = null;
    private BaseData cachedHandler13 = null;
    private BaseData cachedHandler17 = null;
    private BaseData cachedHandler16 = null;
    boolean internalFlag = false;
    protected DriverLogger logger;

    /**
     * Accessor for the logger of this connection.
     */
    public DriverLogger getLogger() {
        return logger;
    }

    /** Communicate parameters to all relevant parts */
    protected final void initialize(
            BaseConnection connection,
            BaseConnectionProperties props,
            ErrorFactory errorFactory,
            BaseExceptions constants,
            UtilDebug utilDebug)
            throws SQLException {

        this.connection = connection;
        connectProps = props;
        errorHandler = errorFactory;
        exceptions = constants;
        debug = utilDebug;
        readOnly = false;
        sqlStateType = STATE_TYPE_2;
        // Builds one stack per kind, each of fixed capacity; borrowPoolEntry and returnPoolEntry
        // depend on these arrays, so they must exist before any pooling call.
        objectCache = new CachedObject[cacheKindCount][];
        cacheTops = new int[cacheKindCount];
        for (int i = 0; i < cacheKindCount; ++i)
            objectCache[i] = new CachedObject[cacheCapacity];

        try {
            // Logger creation reads the connect properties. An invalid logging setting is turned
            // into error 6103 with SQL state 08001, so it fails the connect.
            logger = DriverLoggerFactory.createLogger(props);
        } catch (InvalidParameterException e) {
            throw exceptions.createWithMessage(6103, new String[]{e.getMessage()}, "08001");
        }
    }//end initialize

    // Long length for streaming data
    public long getUnknownLength() {
        // -2 is the marker for a stream of unknown length.
        return -2;
    }//end getUnknownLength

    /** Specifies the read only mode for this connection. */
    public void setReadOnly(boolean read)
            throws SQLException {
        readOnly = read;
    }//end setReadOnly

    /** Reports a error from a class outside the connection. */
    public void reportError(int messageNumber, String sqlState, int rowPosition) {
        errorHandler.postError(messageNumber, sqlState, rowPosition);
    }//end reportError

    /** Returns a protocol-specific object. */
    protected abstract ProtocolHelper createProtocol() throws SQLException;

    //------------------------- Driver Properties API ----------------------------
    /** Adds the driver properties to the given info. */
    protected abstract void populateDriverProperties(BaseDriverPropertyInfos info);

    public boolean isPoolable() {
        return true;
    }//end isPoolable

    /** Returns the platform information of the connection in a container. */
    public PlatformInfo getPlatformInfo() throws SQLException {
        return null;
    }

    /** Apply more static configured values as distinct from the driver properties. */
    public void configure(BaseConnectionProperties props, BaseConnection aConn, BaseExceptions aExceptions) throws SQLException {
    }
    //------------------------------------------------------------------------------

    /** Execute the actual open request and do error handling. */
    public abstract void open() throws SQLException;

    /** Copies the connect properties to another properties object. */
    public void copyProperties(BaseConnectionProperties oldProps, BaseConnectionProperties newProps) throws SQLException {
        Enumeration propNames = oldProps.propertyNames();
        while (propNames.hasMoreElements()) {
            String name = (String) propNames.nextElement();
            // Only exact, case-sensitive matches of the upper-case names are handled here. Any
            // other spelling falls through to the plain copy at the end of the loop.
            if (name.compareTo("USER") == 0) {
                char[] userName = oldProps.getUserChars();
                if (userName != null) {
                    newProps.setUserChars(userName);
                    // Zeroes the array returned by the old properties right after handing it to
                    // the new ones. If both sides share the same array, the copy is cleared as
                    // well.
                    for (int i = 0; i < userName.length; i++) {
                        userName[i] = '\0';
                    }
                }
                continue;
            }

            if (name.compareTo("PASSWORD") == 0) {
                char[] password = oldProps.getPassword();
                if (password != null) {
                    newProps.setPassword(password);
                    // wipe it out
                    for (int i = 0; i < password.length; i++) {
                        password[i] = '\0';
                    }
                }
                continue;
            }

            if (name.compareTo("NEWPASSWORD") == 0) {
                char[] newPassword = oldProps.getNewPasswordChars();
                if (newPassword != null) {
                    newProps.setNewPasswordChars(newPassword);
                    // wipe it out
                    for (int i = 0; i < newPassword.length; i++) {
                        newPassword[i] = '\0';
                    }
                }
                continue;
            }
            // Every remaining property is copied by name; null values are passed on as they are.
            newProps.setPropertyValue(name, oldProps.getPropertyValue(name));
        }
    }//end copyProperties

    /** Close the current connection to the DB and all its result sets. */
    public abstract void close() throws SQLException;

    /**
     * Rollback any pending requests and clean up current DB specific resources.
     * Note: implementations should never report an error from reset.
     */
    public void reset() throws SQLException {
    }

    /** Initialize the session data for the connection. */
    protected abstract void initSession() throws SQLException;

    /** Initializes the underlying socket connection to the database. */
    protected abstract void initTransport() throws SQLException;

    /** Disconnect the socket connection to the database. */
    protected abstract void disconnect() throws SQLException;

    /*****************************************************************************
     ********** Server Specific request in support of Statement/SC *****************
     ****************************************************************************/

    /** Execute a server specific set owner request. */
    protected void setOwner(String owner) throws SQLException {
    }//end setOwner

    /** Execute a server specific set mode request. */
    protected void setMode(String mode) throws SQLException {
    }//end setMode

    /** Execute a server specific set encoding request. */
    protected void setEncoding(String encodingName) throws SQLException {
    }//end setEncoding

    /** Execute a server specific set time zone request. */
    protected void setTimeZone(String zoneName) throws SQLException {
    }//end setTimeZone

    /** Execute a server specific set catalog request. */
    protected void setCatalog(String catalogName) throws SQLException {
    }//end setCatalog

    /** Execute a server specific get catalog request. */
    protected String getCatalog() throws SQLException {
        return null;
    }//end getCatalog

    /** Execute a server specific get transaction isolation request. */
    protected int getTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }//end getTransactionIsolation

    /** Execute a server specific set transaction isolation request. */
    protected void setTransactionIsolation(int level) throws SQLException {
    }//end setTransactionIsolation

    /** Resets the cursor context and sessions state to pooled state. */
    protected abstract void resetState() throws SQLException;

    /** Execute a server specific commit request. */
    protected abstract void commit() throws SQLException;

    /** Execute a server specific rollback request. */
    protected abstract void rollback() throws SQLException;

    /** Execute a server specific set savepoint request. */
    protected abstract void setSavepoint(String savepoint) throws SQLException;

    /** Execute a server specific release savepoint request. */
    protected abstract void releaseSavepoint(String savepoint) throws SQLException;

    /** Execute a server specific rollback to savepoint request. */
    protected abstract void rollbackToSavepoint(String savepoint) throws SQLException;

    /** Can statements of this connection be pooled right now? */
    protected abstract boolean supportsStatementPooling();

    /*****************************************************************************
     *********** Statement creation methods                                   *****
     ****************************************************************************/

    /** Statement creation method based on on result query type and concurrency. */
    protected abstract AbstractStatement createRequest(int type, int concurrency) throws SQLException;

    /**
     * Statement creation method based on result query type and concurrency, with an option set on the statement.
     */
    protected AbstractStatement createRequestWithOption(int type, int concurrency, int option) throws SQLException {
        // The option is applied after the statement is created, so createRequest itself never sees
        // it.
        AbstractStatement stmt = createRequest(type, concurrency);
        stmt.setExecuteOption(option);
        return stmt;
    }

    /*****************************************************************************
     ********** Protocol Specific Translation routines **************************
     ****************************************************************************/

    /** Wraps a database specific ResultSetMetaData object. */
    protected OracleResultSetMetaData wrapObject(Object resultMetaData, BaseExceptions constants) {
        return DriverConnectionFactory.classCreator.createResultSetMetaData(resultMetaData, constants);
    }//end wrapObject

    /** Translation from internal driver type numbers to JDBC types. */
    public static int mapSqlType(int java) {
        int jdbc = 0;
        switch (java) {
            case 1:
                jdbc = Types.TINYINT;
                break;
            case 2:
                jdbc = Types.BINARY;
                break;
            case 3:
                jdbc = Types.SMALLINT;
                break;
            case 4:
                jdbc = Types.INTEGER;
                break;
            case 5:
                jdbc = Types.BIGINT;
                break;
            case 6:
                jdbc = Types.REAL;
                break;
            case 7:
                jdbc = Types.DOUBLE;
                break;
            case 8:
                jdbc = Types.NUMERIC;
                break;
            case 9:
                jdbc = Types.BIT;
                break;
            case 10:
                jdbc = Types.CHAR;
                break;
            case 11:
                jdbc = Types.DATE;
                break;
            case 12:
                jdbc = Types.TIME;
                break;
            case 13:
                jdbc = Types.TIMESTAMP;
                break;
            case 14:
                jdbc = Types.LONGVARBINARY;
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                jdbc = Types.LONGVARCHAR;
                break;
            case 19:
                jdbc = Types.BLOB;
                break;
            case 20:
                jdbc = Types.CLOB;
                break;
            case 22:
                jdbc = Types.ARRAY;
                break;
            case 23:
                jdbc = Types.STRUCT;
                break;
        }

        return jdbc;
    }//end mapSqlType

    /*****************************************************************************
     ****** Returns the values of the CONNECTOR.PROPERTIES data  *****************
     ****************************************************************************/

    /** Does the implementation correctly implement Schema Support. */
    public boolean isSchemaSupported() {
        return true;
    }//end isSchemaSupported

    /** Does the implementation support rowcount for a Select statement? */
    public boolean supportsRowCount() {
        return false;
    }//end supportsRowCount

    /** Does the implementation support batch execution? */
    public boolean supportsBatchExecution() {
        return false;
    }//end supportsBatchExecution

    /** Does the implementation support a timeout on bulk loads? */
    public boolean supportsTimeout() {
        return false;
    }//end supportsTimeout

    /** Are Clob and Blob contents read through a buffer on this connection? */
    public boolean isBufferingEnabled() {
        return false;
    }//end isBufferingEnabled

    /** Is the column of the table filled by the server on insert (auto increment)? */
    protected boolean isAutoIncrementColumn(String table, String column) {
        return false;
    }//end isAutoIncrementColumn

    /** Are long binary and long character columns also read as Blob and Clob? */
    public boolean supportsLobs() {
        return true;
    }//end supportsLobs

    /** Does the implementation support Array values (Oracle collections)? */
    public boolean supportsArrays() {
        return true;
    }//end supportsArrays

    /** Does the implementation support the deprecated Unicode streams? */
    public boolean supportsUnicodeStreams() {
        return false;
    }//end supportsUnicodeStreams

    /**
     * How an INSERT without values is spelled: 1 DEFAULT VALUES, 2 VALUES (), 3 VALUES (default, ...),
     * 4 VALUES (NULL, ...). Oracle takes the third form.
     */
    public int getDefaultInsertStyle() {
        return 3;
    }//end getDefaultInsertStyle

    /** Does the implementation support neutral storage of wide character data? */
    public boolean isUnicodeSupported() {
        return false;
    }//end isUnicodeSupported

    //******************* Protocol specific Bulk Load methods ********************

    /** Returns the type mapper needed this connection's bulk load implementation. */
    public BulkLoader newTypeMapper() {
        return new BulkLoader(connection);
    }//end newTypeMapper

    /** Returns the maximum precision allowed by the server's Numeric type. */
    public int getMaxPrecision() {
        return 0;
    }//end getMaxPrecision

    /*****************************************************************************
     ********** Protocol specific methods **************************
     ****************************************************************************/

    /** Does the driver store prepared SQL statements in a cache. */
    public boolean usesPrepareCache() {
        return true;
    }//end usesPrepareCache

    /** Is this connection enabled for server-side cursors? */
    public boolean isServerCursorable() {
        return false;
    }//end isServerCursorable

    /** Does the driver use row streaming? */
    public boolean usesStreaming() {
        return false;
    }//end usesStreaming

    /** Is Unicode enabled for this connection? */
    public boolean isUnicodeEnabled() {
        return false;
    }//end isUnicodeEnabled

    /** Returns the socket used by this connection, if any. */
    public Socket getSocket() {
        return null;
    }//end getSocket

    /** Set a read timeout on the socket in ms. */
    public void setNetworkTimeout(int timeout) throws IOException {
        Socket socket = getSocket();
        socket.setSoTimeout(timeout);
    }//end setNetworkTimeout

    /** Marks that a reconnect is pending. */
    protected void markReconnect() {
        reconnectPending = true;
    }//end markReconnect

    protected boolean isNativeLocking() {
        return false;
    }//end isNativeLocking

    /** Get the maximum number of statement that can be batched. */
    protected int getMaxBatchSize() {
        return 0;
    }//end getMaxBatchSize

    /** Gets whether or not this context supports transactions. */
    protected boolean supportsTransactions() {
        return true;
    }//end supportsTransactions

    /** Is auto-commit control supported? */
    protected boolean isAutoCommitSupported() {
        return false;
    }//end isAutoCommitSupported

    /** Return the array of supported open options on the database. */
    protected String[] getSupportedOptions() {
        return null;
    }//end getSupportedOptions

    /** Compare the serverVersion String to the parm Strings. */
    protected boolean checkServerVersion(String minVersion, String maxVersion) throws SQLException {
        return false;
    }//end checkServerVersion

    // What state type does this database use?
    public void setSqlStateType(int type) {
        sqlStateType = type;
    }//end setSqlStateType

    //------------------- Connection Pooling specific methods ---------------------------
    /** Indicates if this connection is a shared connection. */
    protected boolean isSharedConnection() {
        return false;
    }//end isSharedConnection

    /** Takes an object from the cache of the given kind, or returns null if it is empty. */
    public CachedObject borrowPoolEntry(int kind) {
        CachedObject cached = null;
        CachedObject[] pool = objectCache[kind];
        int top = cacheTops[kind];
        // A top of -1 means the stack for this kind is empty and null is returned. On a fresh
        // connection cacheTops starts at 0, so the first borrow returns slot 0 and moves the top
        // to -1.
        if (top >= 0) {
            // Takes the top entry and then moves the top down one slot.
            cached = pool[top--];
            cacheTops[kind] = top;
        }
        return cached;
    }//end borrowPoolEntry

    /** Puts an object back into the cache of its kind if there is room. */
    public void returnPoolEntry(CachedObject committed) {
        CachedObject[] pool = objectCache[committed.type];
        int top = cacheTops[committed.type];
        // The highest usable index is cacheCapacity - 1, which is 31 for a capacity of 32. When
        // the stack is full the entry is dropped and not kept.
        if (top < cacheCapacity - 1) {
            pool[++top] = committed;
            cacheTops[committed.type] = top;
        }
    }//end returnPoolEntry

    // Does this connection use fetch-aheads
    public boolean isFetchAhead() {
        return false;
    }//end isFetchAhead

    // Does this connection support the use of fetch sizes
    public boolean supportsFetchSize() {
        return true;
    }//end supportsFetchSize

    /******************************************************************************
     ************************* Timeout methods ***********************************
     ****************************************************************************/

    /** Registers a request to be run with a timeout. */
    void startTimeoutWatch(BaseConnection context, AbstractStatement statement, int timeout) {
        timeoutConnection = context;
        pendingRequest = statement;
        timeoutSeconds = timeout;
        cancelRequested = true;
    }//end startTimeoutWatch

    /** Runs the pending request with the socket read timeout applied. */
    public void runWithTimeout() throws SQLException {
        int previous = 0;
        Socket socket = null;
        try {
            cancelRequested = false;
            // A timeout of zero or less leaves the socket as it is; otherwise seconds become
            // milliseconds, e.g. 30 gives a read timeout of 30000 ms, at most Integer.MAX_VALUE.
            if (timeoutSeconds > 0) {
                socket = getSocket();
                // Keeps the socket's own read timeout so the finally block can put it back after
                // this one request.
                previous = socket.getSoTimeout();
                socket.setSoTimeout((int) Math.min(timeoutSeconds * 1000L, Integer.MAX_VALUE));
            }
            pendingRequest.runRequest();
        }//end try
        catch (Exception ex) {
            if (ex instanceof SQLException) {
                SQLException sql = (SQLException) ex;
                // A socket read timeout is recognised only by the SOCKETTIMEOUT key inside the
                // exception message, so that key must stay in the text of such errors.
                if (sql.getMessage().indexOf(socketTimeoutKey) != -1) {
                    try {
                        // After a read timeout the stream position is unknown, so the socket is
                        // closed rather than reused; close failures are ignored because the
                        // connection is being dropped anyway.
                        Socket dead = (socket != null) ? socket : getSocket();
                        if (dead != null)
                            dead.close();
                    } catch (IOException io) { /* ignored */ }
                    // Detaches the implementation from the owning connection so no later call runs
                    // on the closed socket.
                    timeoutConnection.implConnection = null;
                    // Reported as 08S01, a communication failure, so callers in the 08 class treat
                    // the connection as lost.
                    throw exceptions.createWithState(6106, "08S01");
                }
                // Any other SQL error is passed through unchanged.
                throw sql;
            }
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new SQLException(ex.getMessage(), ex);
        } finally {
            // Runs on every exit path so the socket's earlier read timeout is restored after both
            // success and failure.
            try {
                if (socket != null)
                    socket.setSoTimeout(previous);
            } catch (SocketException socketEx) { /* ignored */ }
        }//end finally
    }//end runWithTimeout

    /*****************************************************************************
     ********** Support methods for the Connection Class  ************************
     ****************************************************************************/

    /** Translate ID parameter into the format used by the server. */
    protected String translateIdentifier(String identifier) throws SQLException {
        return identifier;
    }//end translateIdentifier

    /** Translate catalog parameter into the format used by the server. */
    protected String translateCatalog(String catalog) throws SQLException {
        return catalog;
    }//end translateCatalog

    /** Translate schema parameter into the format used by the server. */
    protected String translateSchema(String schema) throws SQLException {
        return schema;
    }//end translateSchema

    /** Translate table parameter into the format used by the server. */
    protected String translateTable(String table) throws SQLException {
        return table;
    }//end translateTable

    /** Get the server-side name of objects supported by the server */
    public String getServerSideName(String objectName) throws SQLException {
        return null;
    }//end getServerSideName

    /** Applies server-side attributes. */
    public void setAttribute(String key, Object value) throws SQLException {
    }

    /** Iterates properties applying each one to the server. */
    public void applyProperties(Properties props) throws SQLException {
    }//end applyProperties

    /*****************************************************************************
     ********** Support Methods for the DatabaseMetaData Class  ******************
     ****************************************************************************/

    /** Translate the character set used to encode metadata. */
    protected String normalizeCharset(String charsetName) throws SQLException {
        return charsetName;
    }//end normalizeCharset

    /** Normalize the wildcard name parameter with quotes in the server format. */
    protected String normalizeName(String qualifiedName) throws SQLException {
        return qualifiedName;
    }//end normalizeName

    /** Apply case and sql qualifier rules to name to produce a fully qualified name. */
    protected String normalizeSql(String name) throws SQLException {
        return name;
    }//end normalizeSql

    /**
     * Sends each client-info property that is set and non-empty to the server. An empty string is
     * treated like an absent one and is skipped.
     */
    protected void applyClientInfo() throws SQLException {
        String applicationName = connectProps.getPropertyValue("applicationName");
        String clientUser = connectProps.getPropertyValue("clientUser");
        String hostName = connectProps.getPropertyValue("clientHostName");
        String accountingInfo = connectProps.getPropertyValue("accountingInfo");
        String programId = connectProps.getPropertyValue("programID");

        // Warning flags are cleared while the client-info calls run and are always restored in the
        // finally block, even when a call throws.
        int savedWarnings = connection.warningFlags;
        connection.warningFlags = 0x00;
        try {
            if (applicationName != null && applicationName.length() > 0) {
                try {
                    connection.setClientApplicationName(applicationName);
                } catch (SQLException e) {
                    // SQL states in the 08 class mean the connection is lost, so they abort the
                    // whole step. Any other failure only becomes a warning, and the remaining
                    // properties are still sent.
                    if (e.getSQLState().startsWith("08")) throw e;
                    else errorHandler.addWarning(e);
                }
            }
            if (clientUser != null && clientUser.length() > 0) {
                try {
                    connection.setClientUser(clientUser);
                } catch (SQLException e) {
                    if (e.getSQLState().startsWith("08")) throw e;
                    else errorHandler.addWarning(e);
                }
            }
            if (hostName != null && hostName.length() > 0) {
                try {
                    connection.setClientHostName(hostName);
                } catch (SQLException e) {
                    if (e.getSQLState().startsWith("08")) throw e;
                    else errorHandler.addWarning(e);
                }
            }
            if (accountingInfo != null && accountingInfo.length() > 0) {
                try {
                    connection.setClientAccountingInfo(accountingInfo);
                } catch (SQLException e) {
                    if (e.getSQLState().startsWith("08")) throw e;
                    else errorHandler.addWarning(e);
                }
            }
            if (programId != null && programId.length() > 0) {
                try {
                    connection.setClientProgramID(programId);
                } catch (SQLException e) {
                    if (e.getSQLState().startsWith("08")) throw e;
                    else errorHandler.addWarning(e);
                }
            }
        } finally {
            connection.warningFlags = savedWarnings;
        }
    }

    /**
     * This connection's current (if any) holdability state.
     */
    public final int getHoldability() {
        return holdability;
    }//end getHoldability

    /**
     * This connection's holdability state.
     *
     * @param holdability The new ResultSet holdability state.
     */
    public final void setHoldability(int holdability)
            throws SQLException {
        this.holdability = holdability;
    }//end setHoldability

    /**
     * This connection's default holdability state.
     *
     * @return The default ResultSet holdability state.
     */
    protected final int getDefaultHoldability() {
        return defaultHoldability;
    } // end getDefaultHoldability ()

    /**
     * This connection's default holdability state.
     *
     * @param holdability The new default ResultSet holdability state.
     */
    protected final void setDefaultHoldability(int holdability) {
        // Setting the default also resets the current holdability to the same value.
        defaultHoldability = holdability;
        this.holdability = holdability;
    }

    /**
     * This connection's changeable (if any) holdability state.
     *
     * @param holdability A possible new ResultSet State.
     */
    protected boolean supportsResultSetHoldability(int holdability)
            throws SQLException {
        return (holdability == defaultHoldability);
    }//end supportsResultSetHoldability

    /*****************************************************************************
     ********** Authentication Methods *******************************************
     ****************************************************************************/

    /** Can the connection be reauthenticated */
    protected boolean supportsReauthentication() {
        return false;
    }//end supportsReauthentication

    /** Get the connection user. */
    protected String getCurrentUser()
            throws SQLException {
        return "";
    }

    /** Set the connection user. */
    protected void setCurrentUser(String userName, Properties props)
            throws SQLException {
    }

    /** Reset the connection user to the original user logged in. */
    protected void resetUser()
            throws SQLException {
    }

    /**
     * Clear any connection state from the server.
     */
    protected void clearSession() throws SQLException {
    }//end clearSession

    /**
     * Get the number of seconds to wait before timing out a request.
     *
     * @return the statement timeout value.
     */
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    //--------------------------------------------------------------------------
    //                  Optional Oracle Extension Methods
    //-------------------------------------------------------------------------
    /** Gets the database name from the connect properties. */
    public String getDatabaseName() {
        return connectProps.getPropertyValue("databaseName");
    }//end getDatabaseName

    /** Creates an array object, if supported. */
    protected Array createArray(String typeName, Object[] layout) throws SQLException {
        return null;
    }//end createArray

    /** Returns the connection string, if any. */
    public String getConnectionString() {
        return null;
    }//end getConnectionString

    /** Returns the bulk load options. */
    public int getBulkLoadOptions() {
        return 0x00;
    }//end getBulkLoadOptions

    /** Returns the code page (IANA) name of the platform encoding, or utf-8 when it is not known. */
    public String getDefaultCharset() {
        // The platform encoding from file.encoding is mapped to a driver name. When no mapping
        // exists, utf-8 is used.
        String charset = XmlTableReader.getIanaCharset(System.getProperty("file.encoding"));
        if (charset == null) {
            charset = "utf-8";
        }
        return charset;
    }//end getDefaultCharset

    public boolean isCharsetOverridden() {
        return false;
    }//end isCharsetOverridden

    /**
     * Each cached getter builds its handler once, on first use, with the default format and then
     * hands back the same instance. Callers share it, so it holds no per-call state that is safe
     * to keep.
     */
    public BaseData getCachedHandler15() {
        if (cachedHandler15 == null) {
            cachedHandler15 = createHandler(15, TypeConstants.INSTANCE);
        }
        return cachedHandler15;
    }

    public BaseData getCachedHandler8() {
        if (cachedHandler8 == null) {
            cachedHandler8 = createHandler(8, TypeConstants.INSTANCE);
        }
        return cachedHandler8;
    }

    public BaseData getCachedHandler14() {
        if (cachedHandler14 == null) {
            cachedHandler14 = createHandler(14, TypeConstants.INSTANCE);
        }
        return cachedHandler14;
    }

    public BaseData getCachedHandler19() {
        if (cachedHandler19 == null) {
            cachedHandler19 = createHandler(19, TypeConstants.INSTANCE);
        }
        return cachedHandler19;
    }

    public BaseData getCachedHandler9() {
        if (cachedHandler9 == null) {
            cachedHandler9 = createHandler(9, TypeConstants.INSTANCE);
        }
        return cachedHandler9;
    }

    public BaseData getCachedHandler1() {
        if (cachedHandler1 == null) {
            cachedHandler1 = createHandler(1, TypeConstants.INSTANCE);
        }
        return cachedHandler1;
    }

    public BaseData getCachedHandler2() {
        if (cachedHandler2 == null) {
            cachedHandler2 = createHandler(2, TypeConstants.INSTANCE);
        }
        return cachedHandler2;
    }

    public BaseData getCachedHandler18() {
        if (cachedHandler18 == null) {
            cachedHandler18 = createHandler(18, TypeConstants.INSTANCE);
        }
        return cachedHandler18;
    }

    public BaseData getCachedHandler20() {
        if (cachedHandler20 == null) {
            cachedHandler20 = createHandler(20, TypeConstants.INSTANCE);
        }
        return cachedHandler20;
    }

    public BaseData getCachedHandler11() {
        if (cachedHandler11 == null) {
            cachedHandler11 = createHandler(11, TypeConstants.INSTANCE);
        }
        return cachedHandler11;
    }

    public BaseData getCachedHandler201() {
        if (cachedHandler201 == null) {
            cachedHandler201 = createHandler(201, TypeConstants.INSTANCE);
        }
        return cachedHandler201;
    }

    public BaseData getCachedHandler202() {
        if (cachedHandler202 == null) {
            cachedHandler202 = createHandler(202, TypeConstants.INSTANCE);
        }
        return cachedHandler202;
    }

    public BaseData getCachedHandler116() {
        if (cachedHandler116 == null) {
            cachedHandler116 = createHandler(116, TypeConstants.INSTANCE);
        }
        return cachedHandler116;
    }

    public BaseData getCachedHandler117() {
        if (cachedHandler117 == null) {
            cachedHandler117 = createHandler(117, TypeConstants.INSTANCE);
        }
        return cachedHandler117;
    }

    public BaseData getCachedHandler7() {
        if (cachedHandler7 == null) {
            cachedHandler7 = createHandler(7, TypeConstants.INSTANCE);
        }
        return cachedHandler7;
    }

    public BaseData getCachedHandler6() {
        if (cachedHandler6 == null) {
            cachedHandler6 = createHandler(6, TypeConstants.INSTANCE);
        }
        return cachedHandler6;
    }

    public BaseData getCachedHandler4() {
        if (cachedHandler4 == null) {
            cachedHandler4 = createHandler(4, TypeConstants.INSTANCE);
        }
        return cachedHandler4;
    }

    public BaseData getCachedHandler5() {
        if (cachedHandler5 == null) {
            cachedHandler5 = createHandler(5, TypeConstants.INSTANCE);
        }
        return cachedHandler5;
    }

    public BaseData getCachedHandler3() {
        if (cachedHandler3 == null) {
            cachedHandler3 = createHandler(3, TypeConstants.INSTANCE);
        }
        return cachedHandler3;
    }

    public BaseData getCachedHandler21() {
        if (cachedHandler21 == null) {
            cachedHandler21 = createHandler(21, TypeConstants.INSTANCE);
        }
        return cachedHandler21;
    }

    public BaseData getCachedHandler10() {
        if (cachedHandler10 == null) {
            cachedHandler10 = createHandler(10, TypeConstants.INSTANCE);
        }
        return cachedHandler10;
    }

    public BaseData getCachedHandler12() {
        if (cachedHandler12 == null) {
            cachedHandler12 = createHandler(12, TypeConstants.INSTANCE);
        }
        return cachedHandler12;
    }

    public BaseData getCachedHandler13() {
        if (cachedHandler13 == null) {
            cachedHandler13 = createHandler(13, TypeConstants.INSTANCE);
        }
        return cachedHandler13;
    }

    public BaseData getCachedHandler17() {
        if (cachedHandler17 == null) {
            cachedHandler17 = createHandler(17, TypeConstants.INSTANCE);
        }
        return cachedHandler17;
    }

    public BaseData getCachedHandler16() {
        if (cachedHandler16 == null) {
            cachedHandler16 = createHandler(16, TypeConstants.INSTANCE);
        }
        return cachedHandler16;
    }

    protected String normalizeText(String text) {
        return text;
    }//end normalizeText

    /** Creates a Struct object if it is supported in this version of the driver. */
    protected Struct createStruct(String sqlType, Object[] attributes) throws SQLException {
        return null;
    }//end createStruct

    /** Returns the Query String used for testing the connections. */
    protected String getTestQuery() {
        return "Test Server Connectivity";
    }    //end getTestQuery

    /* Tests the connection; returns false on a connection error or timeout. */
    protected boolean testConnection(int timeoutSeconds) {
        boolean alive = true;
        Statement stmt = null;

        // Saves the in-command state so that running the test statement does not change it for the
        // caller; it is put back in the finally block.
        boolean wasInCommand = connection.isInCommand();
        try {
            stmt = connection.createStatement();

            ((OracleStatement) stmt).clearState();

            // The timeout is applied only when streaming or server cursors are used
            boolean setTimeout = connection.implConnection.usesStreaming()
                    || connection.implConnection.isServerCursorable();
            int oldTimeout = 0;

            // When no timeout is applied, the test query may block for as long as the statement's
            // own timeout allows.
            if (setTimeout) {
                oldTimeout = stmt.getQueryTimeout();
                stmt.setQueryTimeout(timeoutSeconds);
            }

            stmt.execute(getTestQuery());
            // Restores the earlier query timeout only on success; after a failure the statement is
            // closed anyway.
            if (setTimeout) {
                stmt.setQueryTimeout(oldTimeout);
            }
        }//end try
        catch (SQLException sql) {
            // Assumes the SQL state has at least two characters; a null or shorter state would
            // throw here.
            if ((sql.getSQLState().charAt(0) == '0' && sql.getSQLState().charAt(1) == '8') || sql.getSQLState().equalsIgnoreCase("HYT00")) {
                alive = false;
                String[] args = new String[1];
                args[0] = sql.getMessage();
                // The failure is also posted as error 6001, carrying the original message, so the
                // cause is kept.
                errorHandler.addWarning(6001, args, sql.getSQLState());
            }
        } finally {
            connection.inCommand = wasInCommand;
            // Close failures are ignored so that they cannot change the result of the test.
            if (stmt != null) try {
                stmt.close();
            } catch (SQLException sql) {
                /* ignored */
            }
        }//end finally
        return alive;
    }//end testConnection

    /** Returns the Character Set used for driver to server communication. */
    public String getCommunicationCharset() throws SQLException {
        // Error 6003 names the unsupported method, so subclasses that support it have to override
        // this.
        String[] args = new String[]{"Connection.getCommunicationCharset"};
        throw exceptions.createWithArgs(6003, args);
    }//end getCommunicationCharset

    /** Charset used for CHAR, VARCHAR and LONGVARCHAR. */
    public String getUnicodeCommunicationCharset() throws SQLException {
        String[] args = new String[]{"Connection.getUnicodeCommunicationCharset"};
        throw exceptions.createWithArgs(6003, args);
    }//end getUnicodeCommunicationCharset

    /*
         *-----------------------------------------------------------------------------
         *                      Binary Object to Object  Translation layer
         *-----------------------------------------------------------------------------
         *
         */

    /** Does the implementation support wide characters? */
    public boolean isWideCharSupported() {
        return false;
    }//end isWideCharSupported

    /** Creates a handler of the given type holding the given value. */
    public BaseData createObjectHandler(int dataType, DataFormat fmt, Object value) throws SQLException {
        // The handler is created first and the value is then stored under the same type code, so
        // the code has to be one that createHandler knows.
        BaseData handler = createHandler(dataType, fmt);
        handler.setObject(dataType, value);
        return handler;
    }//end createObjectHandler

    /**
     * Bulk load is not supported by default.
     */
    public DDBulkLoad createBulkLoadObject()
            throws SQLException {
        // Always throws error 6165 with SQL state HY000; subclasses that support bulk load
        // override this.
        BaseMessages messages = new BaseMessages();

        throw new SQLException(messages.formatMessage(6165, null, false),
                "HY000");
    }//end createBulkLoadObject

    /** Creates a handler for the given internal data type. */
    public BaseData createHandler(int dataType, DataFormat fmt) {
        BaseData handler = null;

        switch (dataType) {
            case 1:
                handler = new RawData(connection);
                break;
            case 2:
                handler = new BytesData2();
                break;
            case 3:
                handler = new OtherData(connection);
                break;
            case 4:
                handler = new IntegerData(connection);
                break;
            case 5:
                handler = new SmallIntData(connection);
                break;
            case 6:
                handler = new FloatData(connection);
                break;
            case 7:
                handler = new RealData(connection);
                break;
            case 8:
                handler = new BigDecimalData();
                break;
            case 9:
                handler = new LongRawData(connection);
                break;
            case 10:
                handler = new StringData();
                break;
            case 11:
                handler = new DateData();
                break;
            case 12:
                handler = new FloatHandler();
                break;
            case 13:
                handler = new RealHandler();
                break;
            case 14:
                handler = new StreamData();
                break;
            case 15:
                handler = new StreamData();
                break;
            case 16:
                handler = new TextData();
                break;
            case 17:
                handler = new TextData();
                break;
            case 18:
                handler = new TextData();
                break;
            case 19:
                handler = new BlobData();
                break;
            case 20:
                handler = new BaseLobData();
                break;
            case 21:
                handler = new NumericData();
                break;
            case 101:
                handler = new RawData2();
                break;
            case 102:
                handler = new CursorHandler();
                break;
            case 103:
                handler = new UrlHandler();
                break;
            case 104:
                handler = new XmlHandler();
                break;
            case 107:
            // Codes 107 and 121 share one handler class and 119 and 120 share another; the code is
            // passed in so each handler knows which one it is.
            case 121:
                handler = new NumericHandler(dataType);
                break;
            case 112:
                handler = new SqlXmlHandler();
                break;
            case 113:
                handler = new GenericHandler(dataType);
                break;
            case 114:
                handler = new OracleBinaryData();
                break;
            case 115:
                handler = new TimeZoneHandler();
                break;
            case 116:
                handler = new BinaryTimestampData();
                break;
            case 117:
                handler = new BinaryTimestampTzData();
                break;
            case 118:
                handler = new BitHandler();
                break;
            case 119:
            case 120:
                handler = new DecimalHandler(dataType);
                break;
            case 201:
                handler = new BaseDateData2();
                break;
            case 202:
                handler = new BaseTimeData();
                break;
            case 207:
                handler = new NullHandler();
                break;
            case 208:
                handler = new GenericHandler(dataType);
                break;
            case 209:
                handler = new OracleStringData();
                break;
            case 210:
                handler = new GenericHandler(dataType);
                break;
            default:
                handler = new GenericHandler(dataType);
                break;
        }

        // Set the shared Connection into the handler
        handler.connection = connection;

        // Reset the handler
        handler.reset();
        return handler;
    }//end createHandler

    /**
     * Creates a handler for the data type determined from the given object.
     *
     * @return The handler holding the given object.
     */
    public BaseData createHandlerFor(Object value, DataFormat fmt) throws SQLException {
        // The type is inferred from the value together with the format's precision, so the same
        // value can map to different handlers at different precisions.
        int dataType = BaseData.typeOf(value, fmt.getPrecision());

        return createObjectHandler(dataType, fmt, value);
    }//end createHandlerFor

    /** Tells whether the handler type indicates a stream or LOB type */
    public boolean isLobType(int handlerType) {
        switch (handlerType) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return true;

            default:
                return false;
        }
    }//end isLobType

    /** Returns the default schema, if any. */
    public String getDefaultSchema(String baseDefault) {
        return null;
    }//end getDefaultSchema

    //-------------------------------------------------------------------------------
    /** Returns the batch counts, if any. */
    public int[] getBatchCounts() throws SQLException {
        return null;
    }//end getBatchCounts

    /** Sets the Client Applications current Time Zone. */
    public void setD2CClientTimeZone(String timezone) throws SQLException {
    }//end setD2CClientTimeZone

    /** Gets a delegation token. */
    protected String getDelegationToken(String user, String service)
            throws SQLException {
        String[] args = new String[]{"Connection.getDelegationToken"};
        throw exceptions.createWithArgs(6003, args);
    }

    /** Cancels a delegation token. */
    protected void cancelDelegationToken(String token)
            throws SQLException {
        String[] args = new String[]{"Connection.cancelDelegationToken"};
        throw exceptions.createWithArgs(6003, args);
    }

    /** Renews a delegation token. */
    protected void renewDelegationToken(String token)
            throws SQLException {
        String[] args = new String[]{"Connection.renewDelegationToken"};
        throw exceptions.createWithArgs(6003, args);
    }

    /** Load the user defaults from the properties file if present */
    public Properties loadUserDefaults() {
        // Returns null, not an empty Properties, when the resource is missing or cannot be read,
        // so callers have to check for null.
        Properties userDefaults = new Properties();
        InputStream inStream = this.getClass().getResourceAsStream("/macromedia/jdbc/oracle/util/userDefaults.properties");
        try {
            if (inStream != null) userDefaults.load(inStream);
            else return null;
        } catch (IOException ioe) {
            return null;
        } finally {
            // The stream is closed on every path, and errors while closing are ignored.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Throwable e) {
                }
            }
        }
        return userDefaults;
    }

}//end class OracleConnectionBase
