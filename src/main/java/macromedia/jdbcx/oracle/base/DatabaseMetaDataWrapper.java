/*
 * Stands between an application and the physical DatabaseMetaData, so that metadata reached
 * through a pooled handle stays tied to that handle. Each call forwards to metaData. Every method
 * that yields a ResultSet passes it through wrapResultSet, and getConnection answers with the
 * handle, not the physical connection. init copies exceptionListener and exceptions from the
 * BaseConnectionWrapper, so a wrapper must be initialised from a handle before use. A SQLException
 * from the physical metadata goes to BasePooledConnection.onException and is then rethrown
 * unchanged, while a NullPointerException from a null metaData becomes the error built by
 * closedException.
 */
package macromedia.jdbcx.oracle.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DriverConnectionFactory;
import macromedia.jdbc.oracle.base.WrapperSupport;

/**
 * DatabaseMetaDataWrapper implements java.sql.DatabaseMetaData for a connection handle by wrapping
 * the physical metadata and forwarding the calls to it. Result sets come back wrapped, and
 * getConnection gives the handle, not the physical connection.
 */
public class DatabaseMetaDataWrapper implements DatabaseMetaData
{
   private static String footprint = "$Revision$";

   /** The physical metadata; null until init. */
   protected DatabaseMetaData metaData;

   /**
    * This is the handle that the metadata belongs to. getConnection returns it, and it is given to
    * every result-set wrapper created in wrapResultSet.
    */
   protected BaseConnectionWrapper conWrapper;

   /** Told of every SQLException, so that a fatal one is reported to the pool. */
   protected BasePooledConnection exceptionListener;

   /**
    * This is the error factory taken from the handle. In this class it is used only to build the
    * closed error.
    */
   protected BaseExceptions exceptions;

   /**
    * Leaves every field null, and init must be called before any method. The closed path itself
    * needs exceptions to build its error.
    */
   public DatabaseMetaDataWrapper()
   {
   }

   /**
    * The same as the no-arg constructor followed by init with these two arguments.
    */
   public DatabaseMetaDataWrapper(DatabaseMetaData _dmd, BaseConnectionWrapper _conWrapper)
   {
      init(_dmd, _conWrapper);
   }

   /**
    * _conWrapper must be non-null and already set up, because its exceptionListener and exceptions
    * are read here. These references are stored once, not looked up on each call, so this wrapper
    * keeps reporting to the pooled connection that was current when it was built.
    */
   public void init(DatabaseMetaData _dmd, BaseConnectionWrapper _conWrapper)
   {
      metaData = _dmd;
      conWrapper = _conWrapper;
      exceptionListener = _conWrapper.exceptionListener;
      exceptions = _conWrapper.exceptions;
   }

   /**
    * This builds the error and does not throw it; each caller throws it. It uses the same code,
    * 6009, that BasePooledConnection.getConnection raises once its physical connection is gone.
    */
   SQLException closedException()
   {
      return exceptions.createByCode(6009);
   }

   /** A result set of the metadata, wrapped; it has no statement. */
   protected ResultSet wrapResultSet(ResultSet rs) throws SQLException
   {
      // A null from the physical call stays null rather than being wrapped, so a caller sees the
      // same absence the driver reported.
      if (rs == null)
         return null;
      // The wrapper is made by the shared classCreator, the same factory that BasePooledConnection
      // uses for connection handles, and it is bound to conWrapper. Every caller runs this inside
      // its try block. A SQLException raised while the wrapper is created is therefore passed to
      // onException just like a driver error, and a NullPointerException raised there becomes
      // closedException.
      return DriverConnectionFactory.classCreator.createResultSetWrapper(rs, conWrapper);
   }

   public Connection getConnection() throws SQLException
   {
      // This is the only explicit closed check in the class. The other methods rely on the
      // NullPointerException that a null metaData raises. In the shown code metaData is null only
      // before init.
      if (metaData == null)
         throw closedException();
      // The handle is returned rather than the physical connection. Code that only holds the
      // metadata therefore cannot reach past the handle to the pooled connection beneath it.
      return conWrapper;
   }

   /**
    * WrapperSupport answers this about this wrapper object. The physical metadata is not asked,
    * and no SQLException can arise here.
    */
   public boolean isWrapperFor(Class<?> iface) {
       return WrapperSupport.isWrapperFor(iface, this);
   }

   public <T> T unwrap(Class<T> iface) throws SQLException {
       // The lookup is again made on this wrapper, not on metaData.
       Object result = WrapperSupport.unwrap(iface, this);
       // A null result means no match. The SQLException then built carries SQLState HY000 and the
       // interface's canonical name. Unlike the metadata errors, it is not passed to
       // exceptionListener, because no driver call failed.
       if (null == result)
           throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
       // The cast is unchecked at run time because of generic erasure. The object from
       // WrapperSupport is returned typed as T.
       return (T) result;
   }

   /**
    * This is the pattern for every forwarding method below. Worked case: the physical call throws
    * e. onException reads the pooled connection's physical connection, returns at once if that is
    * null or if physical.isFatalError(e) is false, and otherwise sends connectionErrorOccurred
    * with e to each ConnectionEventListener. The caller then receives the same e. A call on a null
    * metaData instead raises closedException from the NullPointerException catch, and that error
    * never reaches onException.
    */
   public boolean allProceduresAreCallable() throws SQLException {
       try {
         return metaData.allProceduresAreCallable();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is a plain boolean pass-through. The answer describes the physical connection's
    * database, whichever handle asks.
    */
   public boolean allTablesAreSelectable() throws SQLException {
       try {
         return metaData.allTablesAreSelectable();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The URL string comes straight from the physical metadata. The wrapper adds nothing of its own
    * to it.
    */
   public String getURL() throws SQLException {
       try {
         return metaData.getURL();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This reports the user of the physical connection that the pool holds, which is the same
    * whichever handle is open on it.
    */
   public String getUserName() throws SQLException {
       try {
         return metaData.getUserName();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is the physical metadata's answer. A read-only setting changed through the handle is not
    * consulted here.
    */
   public boolean isReadOnly() throws SQLException {
       try {
         return metaData.isReadOnly();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The four null-ordering answers, from here to nullsAreSortedAtEnd, are each forwarded
    * separately. The wrapper does not check them against one another.
    */
   public boolean nullsAreSortedHigh() throws SQLException {
       try {
         return metaData.nullsAreSortedHigh();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean nullsAreSortedLow() throws SQLException {
       try {
         return metaData.nullsAreSortedLow();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean nullsAreSortedAtStart() throws SQLException {
       try {
         return metaData.nullsAreSortedAtStart();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean nullsAreSortedAtEnd() throws SQLException {
       try {
         return metaData.nullsAreSortedAtEnd();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The product name and version come from the physical metadata as strings. Nothing here parses
    * them.
    */
   public String getDatabaseProductName() throws SQLException {
       try {
         return metaData.getDatabaseProductName();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getDatabaseProductVersion() throws SQLException {
       try {
         return metaData.getDatabaseProductVersion();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This names the physical driver. The wrapper reports no name or version of its own.
    */
   public String getDriverName() throws SQLException {
       try {
         return metaData.getDriverName();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getDriverVersion() throws SQLException {
       try {
         return metaData.getDriverVersion();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This method and getDriverMinorVersion have no try block. The interface declares no
    * SQLException for them, so there is nothing to pass to the listener, and they make no closed
    * check.
    */
   public int getDriverMajorVersion() {
       return metaData.getDriverMajorVersion();
   }

   public int getDriverMinorVersion() {
       return metaData.getDriverMinorVersion();
   }

   /**
    * The local-file questions, like all the other boolean capability calls, return the physical
    * answer unchanged.
    */
   public boolean usesLocalFiles() throws SQLException {
       try {
         return metaData.usesLocalFiles();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean usesLocalFilePerTable() throws SQLException {
       try {
         return metaData.usesLocalFilePerTable();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The identifier-case answers, from here to storesMixedCaseQuotedIdentifiers, are forwarded one
    * by one. At most one of the stores answers is normally true under JDBC, but the wrapper does
    * not enforce that.
    */
   public boolean supportsMixedCaseIdentifiers() throws SQLException {
       try {
         return metaData.supportsMixedCaseIdentifiers();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean storesUpperCaseIdentifiers() throws SQLException {
       try {
         return metaData.storesUpperCaseIdentifiers();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean storesLowerCaseIdentifiers() throws SQLException {
       try {
         return metaData.storesLowerCaseIdentifiers();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean storesMixedCaseIdentifiers() throws SQLException {
       try {
         return metaData.storesMixedCaseIdentifiers();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
       try {
         return metaData.supportsMixedCaseQuotedIdentifiers();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
       try {
         return metaData.storesUpperCaseQuotedIdentifiers();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
       try {
         return metaData.storesLowerCaseQuotedIdentifiers();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
       try {
         return metaData.storesMixedCaseQuotedIdentifiers();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The quote string is passed on as given. Under JDBC a single space means that quoting
    * identifiers is not supported.
    */
   public String getIdentifierQuoteString() throws SQLException {
       try {
         return metaData.getIdentifierQuoteString();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The keyword list and the function lists that follow are comma-separated strings from the
    * physical metadata, returned without change.
    */
   public String getSQLKeywords() throws SQLException {
       try {
         return metaData.getSQLKeywords();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getNumericFunctions() throws SQLException {
       try {
         return metaData.getNumericFunctions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getStringFunctions() throws SQLException {
       try {
         return metaData.getStringFunctions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getSystemFunctions() throws SQLException {
       try {
         return metaData.getSystemFunctions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getTimeDateFunctions() throws SQLException {
       try {
         return metaData.getTimeDateFunctions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The escape string is returned unchanged. Callers use it to escape _ and % in the pattern
    * arguments of the ResultSet methods below.
    */
   public String getSearchStringEscape() throws SQLException {
       try {
         return metaData.getSearchStringEscape();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getExtraNameCharacters() throws SQLException {
       try {
         return metaData.getExtraNameCharacters();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The ALTER TABLE and aliasing answers are forwarded as booleans, with no caching, so each call
    * reaches the physical metadata.
    */
   public boolean supportsAlterTableWithAddColumn() throws SQLException {
       try {
         return metaData.supportsAlterTableWithAddColumn();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsAlterTableWithDropColumn() throws SQLException {
       try {
         return metaData.supportsAlterTableWithDropColumn();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsColumnAliasing() throws SQLException {
       try {
         return metaData.supportsColumnAliasing();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean nullPlusNonNullIsNull() throws SQLException {
       try {
         return metaData.nullPlusNonNullIsNull();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsConvert() throws SQLException {
       try {
         return metaData.supportsConvert();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The two java.sql.Types codes are passed unchecked. An unknown code is for the physical
    * metadata to judge, and any SQLException it throws about that code is reported to onException.
    */
   public boolean supportsConvert(int fromType, int toType) throws SQLException {
       try {
         return metaData.supportsConvert(fromType, toType);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsTableCorrelationNames() throws SQLException {
       try {
         return metaData.supportsTableCorrelationNames();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsDifferentTableCorrelationNames() throws SQLException {
       try {
         return metaData.supportsDifferentTableCorrelationNames();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsExpressionsInOrderBy() throws SQLException {
       try {
         return metaData.supportsExpressionsInOrderBy();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsOrderByUnrelated() throws SQLException {
       try {
         return metaData.supportsOrderByUnrelated();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The GROUP BY answers are forwarded one by one, with no link between them enforced here.
    */
   public boolean supportsGroupBy() throws SQLException {
       try {
         return metaData.supportsGroupBy();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsGroupByUnrelated() throws SQLException {
       try {
         return metaData.supportsGroupByUnrelated();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsGroupByBeyondSelect() throws SQLException {
       try {
         return metaData.supportsGroupByBeyondSelect();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsLikeEscapeClause() throws SQLException {
       try {
         return metaData.supportsLikeEscapeClause();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsMultipleResultSets() throws SQLException {
       try {
         return metaData.supportsMultipleResultSets();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsMultipleTransactions() throws SQLException {
       try {
         return metaData.supportsMultipleTransactions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsNonNullableColumns() throws SQLException {
       try {
         return metaData.supportsNonNullableColumns();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The grammar and ANSI-92 level answers, from here to supportsANSI92FullSQL, are plain
    * pass-throughs.
    */
   public boolean supportsMinimumSQLGrammar() throws SQLException {
       try {
         return metaData.supportsMinimumSQLGrammar();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsCoreSQLGrammar() throws SQLException {
       try {
         return metaData.supportsCoreSQLGrammar();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsExtendedSQLGrammar() throws SQLException {
       try {
         return metaData.supportsExtendedSQLGrammar();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsANSI92EntryLevelSQL() throws SQLException {
       try {
         return metaData.supportsANSI92EntryLevelSQL();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsANSI92IntermediateSQL() throws SQLException {
       try {
         return metaData.supportsANSI92IntermediateSQL();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsANSI92FullSQL() throws SQLException {
       try {
         return metaData.supportsANSI92FullSQL();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsIntegrityEnhancementFacility() throws SQLException {
       try {
         return metaData.supportsIntegrityEnhancementFacility();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The outer-join answers are forwarded one by one. Under JDBC a driver with full outer joins
    * also reports limited ones, but the wrapper does not enforce that.
    */
   public boolean supportsOuterJoins() throws SQLException {
       try {
         return metaData.supportsOuterJoins();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsFullOuterJoins() throws SQLException {
       try {
         return metaData.supportsFullOuterJoins();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsLimitedOuterJoins() throws SQLException {
       try {
         return metaData.supportsLimitedOuterJoins();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The term strings for schema, procedure and catalog are returned exactly as the physical
    * metadata reports them.
    */
   public String getSchemaTerm() throws SQLException {
       try {
         return metaData.getSchemaTerm();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getProcedureTerm() throws SQLException {
       try {
         return metaData.getProcedureTerm();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getCatalogTerm() throws SQLException {
       try {
         return metaData.getCatalogTerm();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean isCatalogAtStart() throws SQLException {
       try {
         return metaData.isCatalogAtStart();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The separator string comes from the physical metadata. Code that builds qualified names
    * should use this string rather than assume a particular character.
    */
   public String getCatalogSeparator() throws SQLException {
       try {
         return metaData.getCatalogSeparator();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The schema-use answers and the catalog-use answers that follow are ten independent
    * pass-throughs.
    */
   public boolean supportsSchemasInDataManipulation() throws SQLException {
       try {
         return metaData.supportsSchemasInDataManipulation();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsSchemasInProcedureCalls() throws SQLException {
       try {
         return metaData.supportsSchemasInProcedureCalls();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsSchemasInTableDefinitions() throws SQLException {
       try {
         return metaData.supportsSchemasInTableDefinitions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsSchemasInIndexDefinitions() throws SQLException {
       try {
         return metaData.supportsSchemasInIndexDefinitions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
       try {
         return metaData.supportsSchemasInPrivilegeDefinitions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsCatalogsInDataManipulation() throws SQLException {
       try {
         return metaData.supportsCatalogsInDataManipulation();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsCatalogsInProcedureCalls() throws SQLException {
       try {
         return metaData.supportsCatalogsInProcedureCalls();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsCatalogsInTableDefinitions() throws SQLException {
       try {
         return metaData.supportsCatalogsInTableDefinitions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
       try {
         return metaData.supportsCatalogsInIndexDefinitions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
       try {
         return metaData.supportsCatalogsInPrivilegeDefinitions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The positioned-update and SELECT FOR UPDATE answers describe the physical driver. The wrapper
    * adds no cursor handling of its own.
    */
   public boolean supportsPositionedDelete() throws SQLException {
       try {
         return metaData.supportsPositionedDelete();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsPositionedUpdate() throws SQLException {
       try {
         return metaData.supportsPositionedUpdate();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsSelectForUpdate() throws SQLException {
       try {
         return metaData.supportsSelectForUpdate();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsStoredProcedures() throws SQLException {
       try {
         return metaData.supportsStoredProcedures();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The subquery answers, from here to supportsCorrelatedSubqueries, are forwarded one by one.
    */
   public boolean supportsSubqueriesInComparisons() throws SQLException {
       try {
         return metaData.supportsSubqueriesInComparisons();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsSubqueriesInExists() throws SQLException {
       try {
         return metaData.supportsSubqueriesInExists();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsSubqueriesInIns() throws SQLException {
       try {
         return metaData.supportsSubqueriesInIns();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsSubqueriesInQuantifieds() throws SQLException {
       try {
         return metaData.supportsSubqueriesInQuantifieds();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsCorrelatedSubqueries() throws SQLException {
       try {
         return metaData.supportsCorrelatedSubqueries();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsUnion() throws SQLException {
       try {
         return metaData.supportsUnion();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsUnionAll() throws SQLException {
       try {
         return metaData.supportsUnionAll();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * These four describe whether cursors and statements stay open across commit and rollback on
    * the physical connection.
    */
   public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
       try {
         return metaData.supportsOpenCursorsAcrossCommit();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
       try {
         return metaData.supportsOpenCursorsAcrossRollback();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
       try {
         return metaData.supportsOpenStatementsAcrossCommit();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
       try {
         return metaData.supportsOpenStatementsAcrossRollback();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The limits from here to getMaxUserNameLength pass through unchanged. Under JDBC, 0 means no
    * limit or unknown: a physical answer of 0 stays 0, and 30 stays 30, with no adjustment.
    */
   public int getMaxBinaryLiteralLength() throws SQLException {
       try {
         return metaData.getMaxBinaryLiteralLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxCharLiteralLength() throws SQLException {
       try {
         return metaData.getMaxCharLiteralLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxColumnNameLength() throws SQLException {
       try {
         return metaData.getMaxColumnNameLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxColumnsInGroupBy() throws SQLException {
       try {
         return metaData.getMaxColumnsInGroupBy();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxColumnsInIndex() throws SQLException {
       try {
         return metaData.getMaxColumnsInIndex();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxColumnsInOrderBy() throws SQLException {
       try {
         return metaData.getMaxColumnsInOrderBy();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxColumnsInSelect() throws SQLException {
       try {
         return metaData.getMaxColumnsInSelect();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxColumnsInTable() throws SQLException {
       try {
         return metaData.getMaxColumnsInTable();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is the database's limit as reported by the physical metadata. The wrapper does not
    * adjust it for pooling.
    */
   public int getMaxConnections() throws SQLException {
       try {
         return metaData.getMaxConnections();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxCursorNameLength() throws SQLException {
       try {
         return metaData.getMaxCursorNameLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxIndexLength() throws SQLException {
       try {
         return metaData.getMaxIndexLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxSchemaNameLength() throws SQLException {
       try {
         return metaData.getMaxSchemaNameLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxProcedureNameLength() throws SQLException {
       try {
         return metaData.getMaxProcedureNameLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxCatalogNameLength() throws SQLException {
       try {
         return metaData.getMaxCatalogNameLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxRowSize() throws SQLException {
       try {
         return metaData.getMaxRowSize();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This pairs with getMaxRowSize and answers whether that limit counts LOB columns. It is
    * forwarded like the rest.
    */
   public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
       try {
         return metaData.doesMaxRowSizeIncludeBlobs();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxStatementLength() throws SQLException {
       try {
         return metaData.getMaxStatementLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxStatements() throws SQLException {
       try {
         return metaData.getMaxStatements();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxTableNameLength() throws SQLException {
       try {
         return metaData.getMaxTableNameLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxTablesInSelect() throws SQLException {
       try {
         return metaData.getMaxTablesInSelect();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxUserNameLength() throws SQLException {
       try {
         return metaData.getMaxUserNameLength();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This returns a Connection.TRANSACTION_* constant from the physical metadata. It is the
    * default level, not the level currently set on the handle.
    */
   public int getDefaultTransactionIsolation() throws SQLException {
       try {
         return metaData.getDefaultTransactionIsolation();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsTransactions() throws SQLException {
       try {
         return metaData.supportsTransactions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The level code is passed through unchecked, so an unknown value is judged by the physical
    * metadata.
    */
   public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
       try {
         return metaData.supportsTransactionIsolationLevel(level);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The DDL-in-transaction answers, from here to dataDefinitionIgnoredInTransactions, are plain
    * pass-throughs.
    */
   public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
       try {
         return metaData.supportsDataDefinitionAndDataManipulationTransactions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
       try {
         return metaData.supportsDataManipulationTransactionsOnly();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
       try {
         return metaData.dataDefinitionCausesTransactionCommit();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
       try {
         return metaData.dataDefinitionIgnoredInTransactions();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is the first method that returns a ResultSet. The physical result set goes through
    * wrapResultSet inside the try, so the caller holds a wrapper bound to conWrapper. The pattern
    * strings are passed untouched, and under JDBC a null pattern means that criterion is not used
    * to narrow the search.
    */
   public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getProcedures(catalog, schemaPattern, procedureNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * types may be null, which under JDBC means all table types. The array is passed to the
    * physical call as is, and a null result from that call stays null.
    */
   public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
       try {
         return wrapResultSet(metaData.getTables(catalog, schemaPattern, tableNamePattern, types));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getSchemas() throws SQLException {
       try {
         return wrapResultSet(metaData.getSchemas());
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getCatalogs() throws SQLException {
       try {
         return wrapResultSet(metaData.getCatalogs());
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getTableTypes() throws SQLException {
       try {
         return wrapResultSet(metaData.getTableTypes());
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * All four arguments go to the physical call without any escaping. A literal _ or % in a name
    * needs the getSearchStringEscape string.
    */
   public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getColumnPrivileges(catalog, schema, table, columnNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * scope and nullable are forwarded without checks. Valid scope values are the bestRow*
    * constants of DatabaseMetaData.
    */
   public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
       try {
         return wrapResultSet(metaData.getBestRowIdentifier(catalog, schema, table, scope, nullable));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
       try {
         return wrapResultSet(metaData.getVersionColumns(catalog, schema, table));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
       try {
         return wrapResultSet(metaData.getPrimaryKeys(catalog, schema, table));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
       try {
         return wrapResultSet(metaData.getImportedKeys(catalog, schema, table));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
       try {
         return wrapResultSet(metaData.getExportedKeys(catalog, schema, table));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The six arguments reach the physical call in the same order. Nothing checks that parent and
    * foreign table are given.
    */
   public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
       try {
         return wrapResultSet(metaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * getTypeInfo takes no arguments. Its result set is wrapped like the others.
    */
   public ResultSet getTypeInfo() throws SQLException {
       try {
         return wrapResultSet(metaData.getTypeInfo());
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * unique and approximate are forwarded as given. With approximate true, JDBC lets the physical
    * driver return cached or estimated statistics.
    */
   public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
       try {
         return wrapResultSet(metaData.getIndexInfo(catalog, schema, table, unique, approximate));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The result-set type and concurrency questions, from here through insertsAreDetected, take
    * DatabaseMetaData or ResultSet constants and forward them unchecked.
    */
   public boolean supportsResultSetType(int type) throws SQLException {
       try {
         return metaData.supportsResultSetType(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
       try {
         return metaData.supportsResultSetConcurrency(type, concurrency);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The six visibility answers concern changes made through a physical result set of the given
    * type. They are forwarded one by one.
    */
   public boolean ownUpdatesAreVisible(int type) throws SQLException {
       try {
         return metaData.ownUpdatesAreVisible(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean ownDeletesAreVisible(int type) throws SQLException {
       try {
         return metaData.ownDeletesAreVisible(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean ownInsertsAreVisible(int type) throws SQLException {
       try {
         return metaData.ownInsertsAreVisible(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean othersUpdatesAreVisible(int type) throws SQLException {
       try {
         return metaData.othersUpdatesAreVisible(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean othersDeletesAreVisible(int type) throws SQLException {
       try {
         return metaData.othersDeletesAreVisible(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean othersInsertsAreVisible(int type) throws SQLException {
       try {
         return metaData.othersInsertsAreVisible(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean updatesAreDetected(int type) throws SQLException {
       try {
         return metaData.updatesAreDetected(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean deletesAreDetected(int type) throws SQLException {
       try {
         return metaData.deletesAreDetected(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean insertsAreDetected(int type) throws SQLException {
       try {
         return metaData.insertsAreDetected(type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is a plain pass-through. Batch execution itself goes through the statement wrappers, not
    * through this class.
    */
   public boolean supportsBatchUpdates() throws SQLException {
       try {
         return metaData.supportsBatchUpdates();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * A null types array means all user-defined types under JDBC and is passed on unchanged.
    */
   public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
       try {
         return wrapResultSet(metaData.getUDTs(catalog, schemaPattern, typeNamePattern, types));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsSavepoints() throws SQLException {
       try {
         return metaData.supportsSavepoints();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsNamedParameters() throws SQLException {
       try {
         return metaData.supportsNamedParameters();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsMultipleOpenResults() throws SQLException {
       try {
         return metaData.supportsMultipleOpenResults();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsGetGeneratedKeys() throws SQLException {
       try {
         return metaData.supportsGetGeneratedKeys();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * getSuperTypes, getSuperTables and getAttributes follow the same wrap-and-report pattern as
    * the other catalog queries.
    */
   public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getSuperTypes(catalog, schemaPattern, typeNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getSuperTables(catalog, schemaPattern, tableNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The holdability code is passed unchecked. getResultSetHoldability next reports the physical
    * default, which is not the handle's current setting.
    */
   public boolean supportsResultSetHoldability(int holdability) throws SQLException {
       try {
         return metaData.supportsResultSetHoldability(holdability);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getResultSetHoldability() throws SQLException {
       try {
         return metaData.getResultSetHoldability();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The database version numbers are plain ints from the physical metadata, for example 19 and 0,
    * returned without change.
    */
   public int getDatabaseMajorVersion() throws SQLException {
       try {
         return metaData.getDatabaseMajorVersion();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getDatabaseMinorVersion() throws SQLException {
       try {
         return metaData.getDatabaseMinorVersion();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * These report the JDBC level of the physical driver. The wrapper implements the same interface
    * but states no level of its own.
    */
   public int getJDBCMajorVersion() throws SQLException {
       try {
         return metaData.getJDBCMajorVersion();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getJDBCMinorVersion() throws SQLException {
       try {
         return metaData.getJDBCMinorVersion();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is one of the DatabaseMetaData sqlState* constants, forwarded as given.
    */
   public int getSQLStateType() throws SQLException {
       try {
         return metaData.getSQLStateType();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean locatorsUpdateCopy() throws SQLException {
       try {
         return metaData.locatorsUpdateCopy();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsStatementPooling() throws SQLException {
       try {
         return metaData.supportsStatementPooling();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The RowIdLifetime enum constant is returned directly, because an enum needs no wrapping.
    */
   public RowIdLifetime getRowIdLifetime() throws SQLException {
       try {
         return metaData.getRowIdLifetime();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is the two-argument overload. Its result set goes through wrapResultSet exactly as in
    * getSchemas().
    */
   public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getSchemas(catalog, schemaPattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
       try {
         return metaData.supportsStoredFunctionsUsingCallSyntax();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
       try {
         return metaData.autoCommitFailureClosesAllResultSets();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The client-info property list is wrapped like any metadata result set. Reading it does not
    * set any client info on the handle.
    */
   public ResultSet getClientInfoProperties() throws SQLException {
       try {
         return wrapResultSet(metaData.getClientInfoProperties());
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The function queries here and in getFunctionColumns take patterns in the same way as
    * getProcedures.
    */
   public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getFunctions(catalog, schemaPattern, functionNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The pseudo-column query follows the same wrap-and-report pattern. A null from the physical
    * call stays null.
    */
   public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
       try {
         return wrapResultSet(metaData.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is the last forward. A method added to this class must repeat the two catches, and must
    * pass any ResultSet through wrapResultSet, or that method loses pool error reporting and its
    * link to the handle.
    */
   public boolean generatedKeyAlwaysReturned() throws SQLException {
       try {
         return metaData.generatedKeyAlwaysReturned();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

}
