/*
 * Implements java.sql.DatabaseMetaData for one connection, drawing on three sources. Driver
 * version numbers come from a properties resource found through the driver class. Names, URL,
 * user, read-only state, quoting and holdability come from the BaseConnection. The server product
 * version and some catalog queries come from the ProtocolHelper. An instance must be bound through
 * init before any method that reads connection runs; catalog queries forward to protocol when it
 * is set and otherwise raise error 6003, and most capability answers are fixed values of false,
 * empty string or zero.
 */
package macromedia.jdbc.oracle.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.oracle.util.PropertyResource;

/**
 * The JDBC database metadata. It reports what the driver itself knows (names, versions, URL,
 * user, JDBC level, the transaction and result set support of the connection); the catalog
 * queries and the server's capabilities belong to the protocol side (protocol, the
 * ProtocolHelper of the connection), and until it answers them the driver reports them
 * as not supported.
 */
public class BaseDatabaseMetaData implements java.sql.DatabaseMetaData {

    private static String footprint = "$Revision$";

    /**
     * Set only by init and dereferenced without a null check by most methods below, so it must be
     * non-null once init has run.
     */
    BaseConnection connection;
    /**
     * May be null; every method that delegates to it tests for null first and then either returns
     * an empty product version or raises the catalogQuery error.
     */
    ProtocolHelper protocol;
    /**
     * The connection's exception factory, captured once at init; a later change to
     * connection.exceptions is not seen here.
     */
    BaseExceptions exceptions;

    /** For the class creators that construct first and call init afterwards. */
    public BaseDatabaseMetaData() {
    }

    /**
     * Binds at construction, so the instance is usable at once; the no-argument constructor leaves
     * all three fields null until init is called.
     */
    public BaseDatabaseMetaData(BaseConnection connection, ProtocolHelper protocol) {
        init(connection, protocol);
    }

    /**
     * Can be called again to rebind the same instance to another connection and protocol; each
     * call overwrites all three fields.
     */
    public void init(BaseConnection connection, ProtocolHelper protocol) {
        this.connection = connection;
        this.protocol = protocol;
        // Reads through connection, so a null connection fails here with a NullPointerException
        // before exceptions is set.
        this.exceptions = connection.exceptions;
    }

    /**
     * The version parts of the driver: "driverMajorVersion", "driverMinorVersion" and
     * "servicePackNumber", read from the driver's property table, the resource
     * &lt;root name&gt;.properties next to the driver class (oracle.properties); 0 when it is
     * not there.
     */
    public static int getIntProperty(String name, BaseDriver driver) {
        // Public entry that takes the root name from driver.getDriverRootName(), whereas the
        // instance methods below take it from connection.typeName; both then feed the same
        // intProperty lookup.
        return intProperty(driver.getClass(), driver.getDriverRootName(), name);
    }

    /**
     * Never throws: any failure while loading the resource or parsing the value yields 0. For
     * example, value " 6 " gives 6 after trim, a missing key gives the default "0" and so 0, and
     * "x" fails to parse and gives 0.
     */
    private static int intProperty(Class<?> driverClass, String rootName, String name) {
        try {
            // The resource name is the lower-cased root name plus ".properties", so root "Oracle"
            // looks up "oracle.properties"; a new PropertyResource is built on every call, with no
            // caching here.
            Properties props = new PropertyResource(driverClass, rootName.toLowerCase() + ".properties").getProperties();
            // trim tolerates spaces around the number, which Integer.parseInt would otherwise
            // reject.
            return Integer.parseInt(props.getProperty(name, "0").trim());
        } catch (Exception e) {
            // A null rootName also lands here, through the NullPointerException from toLowerCase.
            return 0;
        }
    }

    /** The driver class of the named driver ("Oracle": macromedia.jdbc.oracle.OracleDriver). */
    private static Class<?> driverClass(String typeName) {
        try {
            // The package segment is lower-cased but the class name keeps the type name's case, so
            // the type name must match the driver class prefix exactly. Class.forName also
            // initializes the class it loads.
            return Class.forName("macromedia.jdbc." + typeName.toLowerCase() + "." + typeName + "Driver");
        } catch (Exception e) {
            // Falling back to this class lets the version lookup go on with the property resource
            // looked up relative to BaseDatabaseMetaData instead of failing.
            return BaseDatabaseMetaData.class;
        }
    }

    /** major.minor.servicePack of the named driver, e.g. "6.0.0". */
    static String versionOf(String typeName) {
        // Resolved once and reused for the three lookups, though each intProperty call still loads
        // the resource again.
        Class<?> c = driverClass(typeName);
        // Each part falls back to 0 on its own, so a missing resource gives "0.0.0" and a resource
        // with only driverMajorVersion=6 gives "6.0.0".
        return intProperty(c, typeName, "driverMajorVersion") + "."
                + intProperty(c, typeName, "driverMinorVersion") + "."
                + intProperty(c, typeName, "servicePackNumber");
    }

    /**
     * Built from connection.typeName, so it agrees with getDriverMajorVersion and
     * getDriverMinorVersion, which resolve the same class and resource.
     */
    public String getDriverVersion() throws SQLException {
        return versionOf(connection.typeName);
    }

    /**
     * Repeats the class lookup and resource load on each call; with no resource found it returns
     * 0.
     */
    public int getDriverMajorVersion() {
        return intProperty(driverClass(connection.typeName), connection.typeName, "driverMajorVersion");
    }

    public int getDriverMinorVersion() {
        return intProperty(driverClass(connection.typeName), connection.typeName, "driverMinorVersion");
    }

    /**
     * Returns the same string as getDatabaseProductName; both come straight from the connection's
     * type name, not from the server.
     */
    public String getDriverName() throws SQLException {
        return connection.typeName;
    }

    public String getDatabaseProductName() throws SQLException {
        return connection.typeName;
    }

    /**
     * With no protocol the product version is an empty string, never null, and
     * getDatabaseMajorVersion and getDatabaseMinorVersion then report 0.
     */
    public String getDatabaseProductVersion() throws SQLException {
        return protocol == null ? "" : protocol.getDatabaseProductVersion();
    }

    /**
     * Index 0 of the dotted product version; "19.3.0" gives 19.
     */
    public int getDatabaseMajorVersion() throws SQLException {
        return versionPart(0);
    }

    /**
     * Index 1 of the dotted product version; "19.3.0" gives 3 and "19" gives 0.
     */
    public int getDatabaseMinorVersion() throws SQLException {
        return versionPart(1);
    }

    /** A number of the dotted product version; 0 where there is none. */
    private int versionPart(int index) throws SQLException {
        // The regex escape makes the split happen on literal dots; an unescaped "." would match
        // every character.
        String[] parts = getDatabaseProductVersion().split("\\.");
        try {
            // Catching RuntimeException covers both failure kinds. A part beyond the array ("19"
            // at index 1) throws ArrayIndexOutOfBoundsException, and a part that is not a plain
            // integer ("19c", or "" from an empty version) throws NumberFormatException.
            return Integer.parseInt(parts[index]);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Returns the BaseConnection this metadata was bound to, not a wrapper.
     */
    public Connection getConnection() throws SQLException {
        return connection;
    }

    /**
     * Null when the connection has no connect properties; otherwise whatever value is stored under
     * the "URL" key.
     */
    public String getURL() throws SQLException {
        return connection.connectProps == null ? null : connection.connectProps.getValue("URL");
    }

    public String getUserName() throws SQLException {
        // The user is held as a char array and is turned into a String only here; either an absent
        // property set or an absent user gives null.
        char[] user = connection.connectProps == null ? null : connection.connectProps.getUser();
        return user == null ? null : new String(user);
    }

    /**
     * Asks the connection on each call, so it follows later setReadOnly changes.
     */
    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    /**
     * Fixed at JDBC 4.0, paired with the minor version below; neither depends on the server.
     */
    public int getJDBCMajorVersion() throws SQLException {
        return 4;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return 0;
    }

    public String getIdentifierQuoteString() throws SQLException {
        // String.valueOf on a char always gives a one-character string; this needs
        // connection.implConnection to be set.
        return String.valueOf(connection.implConnection.identifierQuoteChar);
    }

    public int getSQLStateType() throws SQLException {
        // Fixed answer: error states are reported in the SQL standard form, the sqlStateSQL
        // constant of DatabaseMetaData.
        return java.sql.DatabaseMetaData.sqlStateSQL;
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        // The default is one of the two levels that supportsTransactionIsolationLevel accepts.
        return Connection.TRANSACTION_READ_COMMITTED;
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // Only these two levels are true; TRANSACTION_READ_UNCOMMITTED,
        // TRANSACTION_REPEATABLE_READ and TRANSACTION_NONE all give false.
        return level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    public int getResultSetHoldability() throws SQLException {
        // Reports the connection's current setting, which can differ from call to call, while
        // supportsResultSetHoldability below is fixed.
        return connection.getHoldability();
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // Both standard holdability constants are accepted; any other int gives false.
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        // Only forward-only is true, so TYPE_SCROLL_INSENSITIVE and TYPE_SCROLL_SENSITIVE both
        // give false.
        return type == ResultSet.TYPE_FORWARD_ONLY;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // True for exactly one pair, forward-only with read-only; an updatable concurrency is
        // false even with a forward-only type.
        return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Checks only this object, never an inner delegate; by the language, a null iface makes
        // isInstance throw NullPointerException.
        return iface.isInstance(this);
    }

    /**
     * Follows isWrapperFor exactly: it returns this object, cast, when isWrapperFor would be true,
     * and otherwise raises the same code 6003 that catalogQuery uses.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw exceptions.createByCode(6003);
    }

    /**
     * Catalog queries are answered by the protocol side; without it, or for the calls it does not
     * answer, they are not supported.
     */
    private ResultSet catalogQuery() throws SQLException {
        // Declared to return ResultSet though it always throws, so the catalog methods can use it
        // as a value in return statements and in the protocol null-check ternaries.
        throw exceptions.createByCode(6003);
    }

    /**
     * From here on, the boolean capability answers are fixed constants that never consult
     * protocol, so they stay the same when a protocol is present.
     */
    public boolean allProceduresAreCallable() throws SQLException {
        return false;
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    /**
     * The keyword, function and naming-string answers here return an empty string, never null, so
     * callers can test length without a null check.
     */
    public String getSQLKeywords() throws SQLException {
        return "";
    }

    public String getNumericFunctions() throws SQLException {
        return "";
    }

    public String getStringFunctions() throws SQLException {
        return "";
    }

    public String getSystemFunctions() throws SQLException {
        return "";
    }

    public String getTimeDateFunctions() throws SQLException {
        return "";
    }

    public String getSearchStringEscape() throws SQLException {
        return "";
    }

    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return false;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return false;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return false;
    }

    public boolean supportsConvert() throws SQLException {
        return false;
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return false;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return false;
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return false;
    }

    public boolean supportsGroupBy() throws SQLException {
        return false;
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return false;
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return false;
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return false;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return false;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return false;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return false;
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    public boolean supportsOuterJoins() throws SQLException {
        return false;
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return false;
    }

    public String getSchemaTerm() throws SQLException {
        return "";
    }

    public String getProcedureTerm() throws SQLException {
        return "";
    }

    public String getCatalogTerm() throws SQLException {
        return "";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return false;
    }

    public String getCatalogSeparator() throws SQLException {
        return "";
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return false;
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return false;
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return false;
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return false;
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return false;
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return false;
    }

    public boolean supportsUnion() throws SQLException {
        return false;
    }

    public boolean supportsUnionAll() throws SQLException {
        return false;
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return false;
    }

    /**
     * Under the JDBC contract a maximum of 0 means no limit or not known; every getMax method here
     * returns 0.
     */
    public int getMaxBinaryLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxColumnNameLength() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    public int getMaxConnections() throws SQLException {
        return 0;
    }

    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return 0;
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return 0;
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    public int getMaxStatements() throws SQLException {
        return 0;
    }

    public int getMaxTableNameLength() throws SQLException {
        return 0;
    }

    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    /**
     * Transactions in general are reported as supported, while the finer transaction flags below,
     * for DDL inside transactions, stay false.
     */
    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return false;
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    /**
     * Arguments are passed to protocol unchanged, null patterns included; the same
     * null-check-then-delegate form is used by every catalog method that has a protocol
     * counterpart.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        return protocol == null ? catalogQuery() : protocol.getProcedures(catalog, schemaPattern, procedureNamePattern);
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return protocol == null ? catalogQuery() : protocol.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        return protocol == null ? catalogQuery() : protocol.getTables(catalog, schemaPattern, tableNamePattern, types);
    }

    public ResultSet getSchemas() throws SQLException {
        // Passes null for both catalog and schema pattern, so it reaches the same protocol method
        // as getSchemas(catalog, schemaPattern) with no filtering.
        return protocol == null ? catalogQuery() : protocol.getSchemas(null, null);
    }

    public ResultSet getCatalogs() throws SQLException {
        return protocol == null ? catalogQuery() : protocol.getCatalogs();
    }

    public ResultSet getTableTypes() throws SQLException {
        return protocol == null ? catalogQuery() : protocol.getTableTypes();
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return protocol == null ? catalogQuery() : protocol.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }

    /**
     * Goes to catalogQuery whether or not protocol is set, so it always raises code 6003; the
     * other catalog methods written this way behave the same.
     */
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        // Delegated when a protocol is present, unlike the imported, exported and cross-reference
        // key queries below, which always raise.
        return protocol == null ? catalogQuery() : protocol.getPrimaryKeys(catalog, schema, table);
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getTypeInfo() throws SQLException {
        return protocol == null ? catalogQuery() : protocol.getTypeInfo();
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        return protocol == null ? catalogQuery() : protocol.getIndexInfo(catalog, schema, table, unique, approximate);
    }

    /**
     * The result-set type argument is not examined; these visibility and detection answers are
     * false for every type.
     */
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    /**
     * Fixed false; it does not depend on the connection or the protocol.
     */
    public boolean supportsBatchUpdates() throws SQLException {
        return false;
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return catalogQuery();
    }

    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return catalogQuery();
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    /**
     * Fixed ROWID_UNSUPPORTED regardless of protocol.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return protocol == null ? catalogQuery() : protocol.getSchemas(catalog, schemaPattern);
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        // Raises code 6003 even with a protocol present, since it calls catalogQuery
        // unconditionally.
        return catalogQuery();
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return catalogQuery();
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return catalogQuery();
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        // Consistent with supportsGetGeneratedKeys, which is also false.
        return false;
    }
}
