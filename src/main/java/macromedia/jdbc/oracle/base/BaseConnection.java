package macromedia.jdbc.oracle.base;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import macromedia.jdbc.base.BaseConnectionInternal;
import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * The JDBC connection a program holds. The protocol work is done by implConnection (the
 * OracleConnectionBase subclass that DriverConnectionFactory attaches); this class keeps the
 * JDBC state (auto-commit, read-only, warnings, open statements, client info) and the licence
 * state of the connection.
 */
public class BaseConnection implements Connection, BaseConnectionInternal {

    private static String footprint = "$Revision$";

    /** The protocol implementation of this connection. */
    public OracleConnectionBase implConnection;

    /** Exceptions of this connection. */
    public BaseExceptions exceptions;

    /** Root name of the driver, e.g. "Oracle". */
    public String typeName;

    /** The connect properties, set by open. */
    public BaseConnectionProperties connectProps;

    public UtilDebug debug;

    /** Warnings posted on this connection. */
    ErrorFactory warnings;

    /** 0: plain statements and result sets; otherwise the failover classes. */
    public int failoverMode;

    /** Non-zero when statement settings are recorded for replay. */
    public int replayMode;

    /** Warning kinds that are reported; 0 turns posting off (see OracleConnectionBase.applyClientInfo). */
    public int warningFlags = 0xFF;

    /** True while the connection runs a command of its own. */
    public boolean inCommand;

    /** 1 when unquoted identifiers are folded to upper case. */
    public int identifierCase = 1;

    /** Column mapping mode of new statements. */
    public int columnMapMode = 1;

    /** 2 while internal queries are prepared. */
    public int internalQueryMode;

    /** 1 or 2 enable the table lookup of the result set metadata. */
    public int metadataLookupMode = 1;

    /** Prepare information kept for the next prepare; saved and restored around internal prepares. */
    public StatementHook statementHook;

    /** The statements open on this connection. */
    public Hashtable activeStatements = new Hashtable();

    /** Statements the driver opens for itself, by name. */
    public Hashtable auxStatementMap = new Hashtable();

    // Timeouts in seconds (queryTimeout, socketTimeout) and milliseconds
    public int queryTimeout;
    public int socketTimeout;
    public long timeoutMillis;

    // ---- licence state (set by BulkLoadUtil.checkConnection and read by LicenseChecker) ----
    public String driverName;
    public boolean cpuCheck;
    public boolean evaluation;
    public boolean unlockedByKey;
    public boolean hasTermExpiration;
    public long termExpiration;
    public BaseLicense licenseInfo = new BaseLicense();

    /** Cancels statements that run past their query timeout; made on first use. */
    private QueryTimeoutThread queryTimeoutThread;

    // ---- conversion settings read by the value holders and the protocol ----

    /** The calendar dates and times are converted with. */
    public Calendar calendar = new GregorianCalendar();

    /** Converts text in the character set of the connection; set by open. */
    public ConversionContext conversionContext;

    /** True: doubles are turned into text by Double.toString. */
    public boolean useValueOf;

    /** 0: a NULL value converts to a Java null. */
    public int nullBehavior;

    /** The kind of server, from the serverType property. */
    public String serverType = "";

    /** True: the transaction flag is sent with executions outside auto-commit. */
    public boolean useTransactionFlag;

    /** True: bulk load checks the privileges on the table first. */
    public boolean checkPrivileges;

    /** The connect descriptors the protocol may try, and how one is picked. */
    private ArrayList connectDescriptors = new ArrayList();
    private int descriptorMode;
    private int descriptorIndex = 1;

    private boolean autoCommit = true;
    private boolean closed = true;
    private OracleStatement activeStatement;
    private Properties clientInfo = new Properties();
    private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
    private int networkTimeout;

    public BaseConnection() {
    }

    // ---------------------------------------------------------------------------------------
    // Driver side
    // ---------------------------------------------------------------------------------------

    /**
     * Opens the connection with the validated properties. The licence is checked before the
     * protocol connects. A positive loginTimeout runs the connect in a ConnectTimeoutThread.
     */
    public void open(BaseConnectionProperties props, BaseExceptions exc, UtilDebug utilDebug) throws SQLException {
        connectProps = props;
        exceptions = exc;
        debug = utilDebug;
        driverName = typeName;
        warnings = new ErrorFactory(exc.getMessages());
        implConnection.initialize(this, props, warnings, exc, utilDebug);

        // The licence check: not licensed and not unlocked fails the connect.
        if (BulkLoadUtil.checkConnection(this)) {
            throw exceptions.createByCode(6044);
        }
        if (cpuCheck) {
            LicenseChecker checker = new LicenseChecker(this);
            checker.checkLicense();
            checker.checkTrialExpiry();
            checker.checkLicenseTerm();
        }
        openLicensed();
    }

    /** The steps of open that follow the licence check: the connection's settings, then the connect. */
    void openLicensed() throws SQLException {
        serverType = connectProps.getProperty("serverType", "");
        useValueOf = booleanProperty("useValueOf");
        nullBehavior = intProperty("nullBehavior", 0);
        useTransactionFlag = booleanProperty("useTransactionFlag");
        checkPrivileges = booleanProperty("checkPrivileges");
        descriptorMode = intProperty("descriptorMode", 0);
        descriptorIndex = intProperty("descriptorIndex", 1);

        int loginTimeout = intProperty("loginTimeout", 0);
        queryTimeout = intProperty("queryTimeout", 0);
        socketTimeout = intProperty("socketTimeout", 0);
        if (loginTimeout > 0) {
            new ConnectTimeoutThread().connect(this, loginTimeout, ConnectTimeoutThread.OPTION_DEFAULT, exceptions);
        } else {
            connectInternal();
        }
    }

    /** Runs the protocol connect. */
    void connectInternal() throws SQLException {
        implConnection.open();
        try {
            conversionContext = ConversionContext.getConverter(implConnection.getCommunicationCharset(), getCharsetOptions());
        } catch (macromedia.jdbc.oracle.util.OracleException e) {
            abortConnect();
            throw exceptions.translate(e);
        }
        closed = false;
    }

    /** Gives up a connect that failed or ran into the login timeout. */
    void abortConnect() {
        try {
            implConnection.close();
        } catch (SQLException e) {
            // the connect is already reported as failed or timed out
        }
        closed = true;
    }

    private boolean booleanProperty(String name) {
        return "true".equalsIgnoreCase(connectProps.getProperty(name, "").trim());
    }

    private int intProperty(String name, int def) {
        String v = connectProps.getProperty(name);
        if (v == null || v.trim().length() == 0) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The properties this driver knows: the common ones and those of the protocol. */
    public BaseDriverPropertyInfos getDriverPropertyInfos() {
        BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
        infos.add("user", "User name", "", null, false);
        infos.add("password", "Password", "", null, false);
        infos.add("loginTimeout", "Seconds to wait for a connection", "0", null, false);
        infos.add("queryTimeout", "Seconds a statement may run", "0", null, false);
        infos.add("socketTimeout", "Seconds to wait for a reply on the socket", "0", null, false);
        infos.add("applicationName", "Client application name", "", null, false);
        infos.add("clientUser", "Client user", "", null, false);
        infos.add("clientHostName", "Client host name", "", null, false);
        infos.add("accountingInfo", "Client accounting information", "", null, false);
        infos.add("programID", "Client program id", "", null, false);
        implConnection.populateDriverProperties(infos);
        return infos;
    }

    /**
     * Splits "name=value;name=value" spy options into properties.
     */
    public static Properties parseSpyOptions(String options) {
        Properties props = new Properties();
        if (options == null) {
            return props;
        }
        int start = 0;
        while (start <= options.length()) {
            int end = options.indexOf(';', start);
            if (end < 0) {
                end = options.length();
            }
            String part = options.substring(start, end).trim();
            int eq = part.indexOf('=');
            if (eq > 0) {
                props.setProperty(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            } else if (part.length() > 0) {
                props.setProperty(part, "");
            }
            start = end + 1;
        }
        return props;
    }

    /** The options the character set converters are made with: the connect properties. */
    public Properties getCharsetOptions() {
        return connectProps == null ? null : connectProps.getProperties();
    }

    /** 2: a TIME value keeps today's date; otherwise it is put on 1970-01-01. */
    public int getDateMode() {
        return intProperty("dateMode", 0);
    }

    /** How {t ...} escapes are given a date: 0 or 2 today, 1 1970-01-01. */
    public int getTimeConversionMode() {
        return intProperty("timeConversionMode", 0);
    }

    /** True: national character columns are reported with the standard JDBC types. */
    public boolean useStandardNationalTypes() {
        return booleanProperty("useStandardNationalTypes");
    }

    /** True: national CHAR columns are reported as CHAR. */
    public boolean useCharForNationalTypes() {
        return booleanProperty("useCharForNationalTypes");
    }

    /** True: doubles sent as text are formatted by Double.toString. */
    public boolean useJavaDoubleToString() {
        return booleanProperty("useJavaDoubleToString");
    }

    /** Where native authentication libraries are loaded from; null for the system path. */
    public String getLoadLibraryPath() {
        return connectProps.getProperty("loadLibraryPath");
    }

    public int getBulkLoadBatchSize() {
        return intProperty("bulkLoadBatchSize", 2048);
    }

    public int getBulkLoadMode() {
        return intProperty("bulkLoadMode", 0);
    }

    public ArrayList getConnectDescriptors() {
        return connectDescriptors;
    }

    public void setConnectDescriptors(ArrayList descriptors) {
        connectDescriptors = descriptors;
    }

    /** Non-zero: the descriptor at getDescriptorIndex() (from 1) is used directly. */
    public int getDescriptorMode() {
        return descriptorMode;
    }

    public int getDescriptorIndex() {
        return descriptorIndex;
    }

    public BaseExceptions getExceptions() {
        return exceptions;
    }

    public ErrorFactory getWarningHandler() {
        return warnings;
    }

    public String getDriverName() {
        return driverName;
    }

    public long getTermExpiration() {
        return termExpiration;
    }

    public boolean isEvaluation() {
        return evaluation;
    }

    public boolean isInCommand() {
        return inCommand;
    }

    /** Records the statement that runs now. */
    public void setActiveStatement(OracleStatement statement) {
        activeStatement = statement;
    }

    /** The character set the connection talks in. */
    public String getCharset() throws SQLException {
        return implConnection.getCommunicationCharset();
    }

    /**
     * How identifiers are folded: [0] unquoted to lower, [1] quoted to lower, [2] unquoted to
     * upper, [3] quoted to upper.
     */
    public boolean[] getIdentifierCaseFlags() {
        boolean[] flags = new boolean[4];
        flags[2] = identifierCase == 1;
        return flags;
    }

    /** An error with a connection-class state (08xxx) ends the connection. */
    public boolean isConnectionError(SQLException e) {
        String state = e.getSQLState();
        return state != null && state.startsWith("08");
    }

    public boolean isFatalError(SQLException e) {
        return isConnectionError(e) || implConnection == null || implConnection.sqlStateType == 1;
    }

    /** After a fatal error the statement's request is dropped. */
    public void handleFatalError(OracleStatement statement) {
        if (statement != null) {
            statement.command = null;
        }
        closed = true;
    }

    /** A failed call is retried only on a failover connection that can reconnect. */
    public boolean shouldRetry(SQLException e) {
        return failoverMode != 0 && isConnectionError(e);
    }

    /** Reconnects after a connection error, so that the statement can be run again. */
    public void recover(OracleStatement statement) throws SQLException {
        implConnection.reset();
        implConnection.open();
        closed = false;
        if (statement != null) {
            statement.command = null;
        }
    }

    void checkOpen() throws SQLException {
        if (closed || implConnection == null || implConnection.sqlStateType == 1) {
            throw exceptions.createByCode(6009);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Statements
    // ---------------------------------------------------------------------------------------

    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency, implConnection.getHoldability());
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkOpen();
        OracleStatement s = DriverConnectionFactory.classCreator.createBaseStatement(this, resultSetType,
                resultSetConcurrency, resultSetHoldability);
        activeStatements.put(s, s);
        return s;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, implConnection.getHoldability());
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        checkOpen();
        BasePreparedStatement s = DriverConnectionFactory.classCreator.createPreparedStatement(this, sql, resultSetType,
                resultSetConcurrency, resultSetHoldability, false, null, null);
        activeStatements.put(s, s);
        return s;
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        BasePreparedStatement s = (BasePreparedStatement) prepareStatement(sql);
        s.autoGeneratedKeys = autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS;
        return s;
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        BasePreparedStatement s = (BasePreparedStatement) prepareStatement(sql);
        s.autoGeneratedKeys = columnIndexes != null && columnIndexes.length > 0;
        return s;
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        BasePreparedStatement s = (BasePreparedStatement) prepareStatement(sql);
        s.autoGeneratedKeys = columnNames != null && columnNames.length > 0;
        s.keyColumns = columnNames;
        return s;
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, implConnection.getHoldability());
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        checkOpen();
        CallableStatementBase s = DriverConnectionFactory.classCreator.createCallableStatement(this, sql, resultSetType,
                resultSetConcurrency, resultSetHoldability);
        activeStatements.put(s, s);
        return s;
    }

    synchronized QueryTimeoutThread getQueryTimeoutThread() {
        if (queryTimeoutThread == null) {
            queryTimeoutThread = new QueryTimeoutThread();
        }
        return queryTimeoutThread;
    }

    /** Forgets a closed statement. */
    void removeStatement(OracleStatement statement) {
        activeStatements.remove(statement);
        if (activeStatement == statement) {
            activeStatement = null;
        }
    }

    public String nativeSQL(String sql) throws SQLException {
        checkOpen();
        SqlStatement s = new SqlStatement(sql, SqlStatement.OPT_BIT_2, false, implConnection.getPlatformInfo(), exceptions);
        return s.getPrintableSql();
    }

    // ---------------------------------------------------------------------------------------
    // Transactions
    // ---------------------------------------------------------------------------------------

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        // Switching auto-commit on commits the open transaction (JDBC rule).
        if (autoCommit && !this.autoCommit) {
            implConnection.commit();
        }
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    public void commit() throws SQLException {
        checkOpen();
        implConnection.commit();
    }

    public void rollback() throws SQLException {
        checkOpen();
        implConnection.rollback();
    }

    public Savepoint setSavepoint() throws SQLException {
        return setSavepoint(null);
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        checkOpen();
        final BaseSavepoint sp = new BaseSavepoint(name);
        implConnection.setSavepoint(sp.serverName);
        return sp;
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        checkOpen();
        implConnection.rollbackToSavepoint(((BaseSavepoint) savepoint).serverName);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        checkOpen();
        implConnection.releaseSavepoint(((BaseSavepoint) savepoint).serverName);
    }

    /** A savepoint: named by the caller, or numbered by the connection. */
    private static final class BaseSavepoint implements Savepoint {
        private static int nextId = 1;
        private final int id;
        private final String name;
        final String serverName;

        BaseSavepoint(String name) {
            synchronized (BaseSavepoint.class) {
                this.id = nextId++;
            }
            this.name = name;
            this.serverName = (name != null) ? name : "SP" + id;
        }

        public int getSavepointId() throws SQLException {
            if (name != null) {
                throw new SQLException("Savepoint is named", "HY024");
            }
            return id;
        }

        public String getSavepointName() throws SQLException {
            if (name == null) {
                throw new SQLException("Savepoint is not named", "HY024");
            }
            return name;
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        implConnection.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return implConnection.getTransactionIsolation();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        implConnection.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return implConnection.readOnly;
    }

    public void setHoldability(int holdability) throws SQLException {
        checkOpen();
        implConnection.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        return implConnection.getHoldability();
    }

    // ---------------------------------------------------------------------------------------
    // Close
    // ---------------------------------------------------------------------------------------

    public void close() throws SQLException {
        if (closed && implConnection == null) {
            return;
        }
        SQLException failure = null;
        Object[] open = activeStatements.values().toArray();
        for (int i = 0; i < open.length; i++) {
            try {
                ((OracleStatement) open[i]).close();
            } catch (SQLException e) {
                if (failure == null) failure = e;
            }
        }
        activeStatements.clear();
        if (queryTimeoutThread != null) {
            queryTimeoutThread.terminate();
            queryTimeoutThread = null;
        }
        if (!closed && implConnection != null) {
            try {
                implConnection.close();
            } catch (SQLException e) {
                if (failure == null) failure = e;
            }
        }
        closed = true;
        if (failure != null) {
            throw failure;
        }
    }

    public boolean isClosed() throws SQLException {
        return closed || implConnection == null || implConnection.sqlStateType == 1;
    }

    public void abort(Executor executor) throws SQLException {
        if (executor == null) {
            throw exceptions.createByCode(6001);
        }
        executor.execute(() -> {
            try {
                close();
            } catch (SQLException e) {
                // nobody waits for the result
            }
        });
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw exceptions.createByCode(6001);
        }
        if (isClosed()) {
            return false;
        }
        return implConnection.testConnection(timeout);
    }

    // ---------------------------------------------------------------------------------------
    // Metadata, warnings, catalog
    // ---------------------------------------------------------------------------------------

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return DriverConnectionFactory.classCreator.createDatabaseMetaData(this, implConnection.createProtocol());
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings.getFirstWarning();
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        warnings.clear();
    }

    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        implConnection.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return implConnection.getCatalog();
    }

    public void setSchema(String schema) throws SQLException {
        checkOpen();
        implConnection.setOwner(schema);
    }

    public String getSchema() throws SQLException {
        checkOpen();
        return implConnection.getDefaultSchema(null);
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        checkOpen();
        return typeMap;
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        typeMap = map;
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkOpen();
        try {
            implConnection.setNetworkTimeout(milliseconds);
        } catch (java.io.IOException e) {
            throw exceptions.translate(e);
        }
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        checkOpen();
        return networkTimeout;
    }

    // ---------------------------------------------------------------------------------------
    // Client info
    // ---------------------------------------------------------------------------------------

    public void setClientApplicationName(String name) throws SQLException {
        clientInfo.setProperty("ApplicationName", name);
        implConnection.setAttribute("applicationName", name);
    }

    public void setClientUser(String user) throws SQLException {
        clientInfo.setProperty("ClientUser", user);
        implConnection.setAttribute("clientUser", user);
    }

    public void setClientHostName(String host) throws SQLException {
        clientInfo.setProperty("ClientHostname", host);
        implConnection.setAttribute("clientHostName", host);
    }

    public void setClientAccountingInfo(String info) throws SQLException {
        clientInfo.setProperty("ClientAccountingInfo", info);
        implConnection.setAttribute("accountingInfo", info);
    }

    public void setClientProgramID(String id) throws SQLException {
        clientInfo.setProperty("ProgramID", id);
        implConnection.setAttribute("programID", id);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            if ("ApplicationName".equalsIgnoreCase(name)) setClientApplicationName(value);
            else if ("ClientUser".equalsIgnoreCase(name)) setClientUser(value);
            else if ("ClientHostname".equalsIgnoreCase(name)) setClientHostName(value);
            else if ("ClientAccountingInfo".equalsIgnoreCase(name)) setClientAccountingInfo(value);
            else if ("ProgramID".equalsIgnoreCase(name)) setClientProgramID(value);
            else clientInfo.setProperty(name, value);
        } catch (SQLException e) {
            Map<String, ClientInfoStatus> failed = new HashMap<String, ClientInfoStatus>();
            failed.put(name, ClientInfoStatus.REASON_UNKNOWN);
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), failed, e);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        for (String name : properties.stringPropertyNames()) {
            setClientInfo(name, properties.getProperty(name));
        }
    }

    public String getClientInfo(String name) throws SQLException {
        checkOpen();
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        checkOpen();
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    // ---------------------------------------------------------------------------------------
    // Value factories
    // ---------------------------------------------------------------------------------------

    public Clob createClob() throws SQLException {
        throw exceptions.createByCode(6003);
    }

    public Blob createBlob() throws SQLException {
        throw exceptions.createByCode(6003);
    }

    public NClob createNClob() throws SQLException {
        throw exceptions.createByCode(6003);
    }

    public SQLXML createSQLXML() throws SQLException {
        throw exceptions.createByCode(6003);
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        checkOpen();
        return implConnection.createArray(typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        checkOpen();
        return implConnection.createStruct(typeName, attributes);
    }

    // ---------------------------------------------------------------------------------------
    // BaseConnectionInternal
    // ---------------------------------------------------------------------------------------

    public Connection getConnection() throws SQLException {
        return this;
    }

    public DDBulkLoad createBulkLoadObject() throws SQLException {
        checkOpen();
        return implConnection.createBulkLoadObject();
    }

    public int[] getStatusCodes() throws SQLException {
        checkOpen();
        return implConnection.getBatchCounts();
    }

    public void setD2CClientTimeZone(String clientTimeZone) throws SQLException {
        checkOpen();
        implConnection.setD2CClientTimeZone(clientTimeZone);
    }

    // ---------------------------------------------------------------------------------------
    // Wrapper
    // ---------------------------------------------------------------------------------------

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw exceptions.createByCode(6003);
    }
}
