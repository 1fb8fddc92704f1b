/*
 * Hands out a handle that forwards each JDBC call to a physical connection it copies from the
 * pooled connection in init. Each forwarding method follows the same pattern: a SQLException is
 * passed to exceptionListener before it is rethrown, and a NullPointerException is turned into the
 * closed-connection error. Statements and metadata come back wrapped by the class creator, and the
 * statement wrappers register through addStatement and removeStatement. Once close or release sets
 * connection to null, every later call takes the closed path.
 */
package macromedia.jdbcx.oracle.base;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DriverConnectionFactory;
import macromedia.jdbc.oracle.base.WrapperSupport;

/**
 * BaseConnectionWrapper is the connection handle that a pooled connection hands out
 * (PooledConnection.getConnection). It forwards the calls to the physical connection; the
 * statements and the metadata it makes are wrapped by the class creator, so that they return
 * this handle and report their errors to the pooled connection. Closing the handle closes the
 * statements it made and gives the physical connection back to the pooled connection, which
 * tells its listeners.
 */
public class BaseConnectionWrapper implements Connection
{
   private static String footprint = "$Revision$";

   /**
    * The physical connection. It becomes null when the handle is closed, and every forwarding
    * method then reports the resulting NullPointerException as a closed connection, except
    * isValid, which returns false.
    */
   protected Connection connection;

   /** The pooled connection that handed out this handle. */
   protected BasePooledConnection pooledConnection;

   /** Told of every SQLException, so that a fatal one is reported to the pool. */
   protected BasePooledConnection exceptionListener;

   /**
    * Builds the driver's errors by code; closedException depends on it, so it must be set before
    * any call can fail.
    */
   protected BaseExceptions exceptions;

   /** The statement wrappers made through this handle and not yet closed. */
   private ArrayList statements = new ArrayList();

   /**
    * Leaves every field null; init must run before the handle is used, or even the closed-handle
    * path fails.
    */
   public BaseConnectionWrapper()
   {
   }

   public BaseConnectionWrapper(BasePooledConnection _pooledConnection, BaseExceptions _exceptions)
   {
      init(_pooledConnection, _exceptions);
   }

   /**
    * Rebinds the handle to a pooled connection and reads the physical connection once. A later
    * change to the pooled connection's field is not seen by this handle.
    */
   public void init(BasePooledConnection _pooledConnection, BaseExceptions _exceptions)
   {
      pooledConnection = _pooledConnection;
      // The same pooled connection is both the owner told of close and the listener told of
      // errors.
      exceptionListener = _pooledConnection;
      exceptions = _exceptions;
      // Copying the reference here lets close drop it without touching the pooled connection's own
      // field.
      connection = _pooledConnection.connection;
   }

   /**
    * Code 6009 is the error every forwarding method throws when the handle has no physical
    * connection.
    */
   SQLException closedException()
   {
      return exceptions.createByCode(6009);
   }

   /**
    * Synchronized on the handle, like removeStatement and the snapshot in release, so the list is
    * not changed while release copies it.
    */
   synchronized void addStatement(StatementWrapper statement)
   {
      statements.add(statement);
   }

   synchronized void removeStatement(StatementWrapper statement)
   {
      statements.remove(statement);
   }

   /**
    * Closes the statements made through this handle and detaches it from the physical
    * connection, without telling the pooled connection's listeners.
    */
   void release()
   {
      // Release first takes a snapshot of the open statements and clears the list under the lock.
      // It then closes them outside the lock, so a statement whose close calls removeStatement
      // finds an empty list and does not block other threads.
      Object[] open;
      synchronized (this)
      {
         open = statements.toArray();
         statements.clear();
      }
      // Each statement is closed on its own. A failure on one is dropped so that the rest are
      // still closed and the handle is still detached.
      for (int i = 0; i < open.length; i++)
      {
         try
         {
            ((StatementWrapper) open[i]).close();
         }
         catch (SQLException e)
         {
            // the statement is given up in any case
         }
      }
      // From here on, every forwarding method dereferences null and reports the closed-connection
      // error.
      connection = null;
   }

   /**
    * Closes the handle: the physical connection stays open and goes back to the pooled
    * connection, whose listeners are told. A second close does nothing.
    */
   public void close() throws SQLException
   {
      // A second close, or a close after release, returns without telling the pooled connection
      // again.
      if (connection == null)
         return;
      // Statements are closed and the handle is detached before the pooled connection is told.
      // Listeners therefore never see this handle still able to reach the physical connection.
      release();
      pooledConnection.connectionClosed(this);
   }

   public boolean isClosed() throws SQLException
   {
      try {
        // The null check short-circuits, so a closed handle answers true without calling the
        // physical connection.
        return connection == null || connection.isClosed();
      }
      catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The signature allows only SQLClientInfoException, so the closed error is rebuilt as one from
    * its message, with no failed-property map.
    */
   public void setClientInfo(String name, String value) throws SQLClientInfoException {
       try {
         connection.setClientInfo(name, value);
       }
       catch (NullPointerException npe) { throw new SQLClientInfoException(closedException().getMessage(), null);}
       catch (SQLClientInfoException e) {exceptionListener.onException(e); throw e;}
   }

   public void setClientInfo(Properties properties) throws SQLClientInfoException {
       try {
         connection.setClientInfo(properties);
       }
       catch (NullPointerException npe) { throw new SQLClientInfoException(closedException().getMessage(), null);}
       catch (SQLClientInfoException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * WrapperSupport looks at this handle, not at the physical connection.
    */
   public boolean isWrapperFor(Class<?> iface) {
       return WrapperSupport.isWrapperFor(iface, this);
   }

   public <T> T unwrap(Class<T> iface) throws SQLException {
       Object result = WrapperSupport.unwrap(iface, this);
       if (null == result)
           throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
       // The cast is unchecked; the result comes from WrapperSupport as an Object.
       return (T) result;
   }

   /**
    * The physical statement is created first. If that call throws, no wrapper exists and the error
    * goes to the listener.
    */
   public Statement createStatement() throws SQLException {
       try {
         // Passing this handle lets the class creator tie the statement wrapper to it. That tie is
         // what makes release able to close the statement later.
         return DriverConnectionFactory.classCreator.createStatementWrapper(this, connection.createStatement());
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public PreparedStatement prepareStatement(String sql) throws SQLException {
       try {
         // Any NullPointerException from this call, not only one caused by the closed handle, is
         // reported as the closed-connection error.
         return DriverConnectionFactory.classCreator.createPreparedStatementWrapper(this, connection.prepareStatement(sql));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public CallableStatement prepareCall(String sql) throws SQLException {
       try {
         return DriverConnectionFactory.classCreator.createCallableStatementWrapper(this, connection.prepareCall(sql));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String nativeSQL(String sql) throws SQLException {
       try {
         return connection.nativeSQL(sql);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setAutoCommit(boolean autoCommit) throws SQLException {
       try {
         // Settings such as auto-commit change the physical connection itself. That connection
         // stays open after this handle is closed.
         connection.setAutoCommit(autoCommit);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean getAutoCommit() throws SQLException {
       try {
         return connection.getAutoCommit();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void commit() throws SQLException {
       try {
         // Commit and rollback act on the physical connection's current transaction. On a closed
         // handle they throw the closed error and reach nothing.
         connection.commit();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void rollback() throws SQLException {
       try {
         connection.rollback();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public DatabaseMetaData getMetaData() throws SQLException {
       try {
         // The metadata wrapper takes its arguments in the opposite order to the statement
         // wrappers: metadata first, then this handle.
         return DriverConnectionFactory.classCreator.createDatabaseMetaDataWrapper(connection.getMetaData(), this);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setReadOnly(boolean readOnly) throws SQLException {
       try {
         connection.setReadOnly(readOnly);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean isReadOnly() throws SQLException {
       try {
         return connection.isReadOnly();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setCatalog(String catalog) throws SQLException {
       try {
         connection.setCatalog(catalog);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getCatalog() throws SQLException {
       try {
         return connection.getCatalog();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setTransactionIsolation(int level) throws SQLException {
       try {
         // An invalid isolation level fails in the physical connection. The SQLException is still
         // reported to the pooled connection's listener before being rethrown.
         connection.setTransactionIsolation(level);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getTransactionIsolation() throws SQLException {
       try {
         return connection.getTransactionIsolation();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public SQLWarning getWarnings() throws SQLException {
       try {
         return connection.getWarnings();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void clearWarnings() throws SQLException {
       try {
         connection.clearWarnings();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
       try {
         // The same wrapping applies to every createStatement, prepareStatement and prepareCall
         // overload. The result-set type, concurrency and holdability are passed through
         // unchanged.
         return DriverConnectionFactory.classCreator.createStatementWrapper(this, connection.createStatement(resultSetType, resultSetConcurrency));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
       try {
         return DriverConnectionFactory.classCreator.createPreparedStatementWrapper(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
       try {
         return DriverConnectionFactory.classCreator.createCallableStatementWrapper(this, connection.prepareCall(sql, resultSetType, resultSetConcurrency));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
       try {
         return connection.getTypeMap();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setTypeMap(java.util.Map<String, Class<?>> map) throws SQLException {
       try {
         connection.setTypeMap(map);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setHoldability(int holdability) throws SQLException {
       try {
         connection.setHoldability(holdability);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getHoldability() throws SQLException {
       try {
         return connection.getHoldability();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Savepoint setSavepoint() throws SQLException {
       try {
         // Savepoints come back unwrapped, straight from the physical connection.
         return connection.setSavepoint();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Savepoint setSavepoint(String name) throws SQLException {
       try {
         return connection.setSavepoint(name);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void rollback(Savepoint savepoint) throws SQLException {
       try {
         connection.rollback(savepoint);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void releaseSavepoint(Savepoint savepoint) throws SQLException {
       try {
         connection.releaseSavepoint(savepoint);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
       try {
         return DriverConnectionFactory.classCreator.createStatementWrapper(this, connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
       try {
         return DriverConnectionFactory.classCreator.createPreparedStatementWrapper(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
       try {
         return DriverConnectionFactory.classCreator.createCallableStatementWrapper(this, connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
       try {
         // The generated-keys variants are wrapped the same way as the other prepared statements,
         // so release closes them too.
         return DriverConnectionFactory.classCreator.createPreparedStatementWrapper(this, connection.prepareStatement(sql, autoGeneratedKeys));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
       try {
         return DriverConnectionFactory.classCreator.createPreparedStatementWrapper(this, connection.prepareStatement(sql, columnIndexes));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
       try {
         return DriverConnectionFactory.classCreator.createPreparedStatementWrapper(this, connection.prepareStatement(sql, columnNames));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Clob createClob() throws SQLException {
       try {
         // LOBs, SQLXML, arrays and structs are returned unwrapped, so closing this handle does
         // not track or close them.
         return connection.createClob();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Blob createBlob() throws SQLException {
       try {
         return connection.createBlob();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public NClob createNClob() throws SQLException {
       try {
         return connection.createNClob();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public SQLXML createSQLXML() throws SQLException {
       try {
         return connection.createSQLXML();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is the only forwarding method that does not throw on a closed handle: it answers false.
    */
   public boolean isValid(int timeout) throws SQLException {
       try {
         return connection.isValid(timeout);
       }
       catch (NullPointerException npe) { return false;}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getClientInfo(String name) throws SQLException {
       try {
         // Client info is read from the physical connection. After close it fails with the closed
         // error, unlike the setters, which throw SQLClientInfoException.
         return connection.getClientInfo(name);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Properties getClientInfo() throws SQLException {
       try {
         return connection.getClientInfo();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
       try {
         return connection.createArrayOf(typeName, elements);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
       try {
         return connection.createStruct(typeName, attributes);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setSchema(String schema) throws SQLException {
       try {
         // The schema is set on the physical connection and stays set after this handle is closed.
         connection.setSchema(schema);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getSchema() throws SQLException {
       try {
         return connection.getSchema();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Abort is passed to the physical connection directly. It does not go through close, so release
    * is not called and the pooled connection's connectionClosed is not called.
    */
   public void abort(Executor executor) throws SQLException {
       try {
         connection.abort(executor);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
       try {
         // The network timeout set here stays on the physical connection for whatever uses it
         // next.
         connection.setNetworkTimeout(executor, milliseconds);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getNetworkTimeout() throws SQLException {
       try {
         return connection.getNetworkTimeout();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

}
