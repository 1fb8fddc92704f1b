/*
 * Wraps a physical java.sql.Statement for a pooled connection handle and forwards every Statement
 * call to it. Each forwarding method turns a NullPointerException into the driver's
 * closed-statement exception and passes any SQLException to the pooled connection before
 * rethrowing it. Every result set the statement produces is wrapped through the driver's class
 * creator and linked back to this wrapper. init must run before any other call: it copies the
 * listener and exception factory from the handle and registers the wrapper with it. close
 * deregisters the wrapper and then calls release.
 */
package macromedia.jdbcx.oracle.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DriverConnectionFactory;
import macromedia.jdbc.oracle.base.WrapperSupport;

/**
 * StatementWrapper implements java.sql.Statement for a connection handle (BaseConnectionWrapper)
 * by wrapping the physical statement and forwarding the calls to it. Result sets come back
 * wrapped and linked to this wrapper, and getConnection gives the handle, not the physical
 * connection.
 */
public class StatementWrapper implements Statement
{
   private static String footprint = "$Revision$";

   /**
    * The physical statement. It becomes null after release(), and every forwarding method then
    * reports the resulting NullPointerException as a closed statement.
    */
   protected Statement statement;

   /** The connection handle this statement was made through. */
   protected BaseConnectionWrapper conWrapper;

   /** Told of every SQLException, so that a fatal one is reported to the pool. */
   protected BasePooledConnection exceptionListener;

   /**
    * Exception factory copied from the handle in init; closedException builds its error from it.
    */
   protected BaseExceptions exceptions;

   /**
    * Leaves every field null, so init must be called before the wrapper is used.
    */
   public StatementWrapper()
   {
   }

   public StatementWrapper(BaseConnectionWrapper _conWrapper, Statement _stmt)
   {
      // All setup lives in init, so a wrapper built with the no-argument constructor can be set up
      // later the same way.
      init(_conWrapper, _stmt);
   }

   /**
    * _conWrapper must not be null, because its fields are read right away. The listener and
    * exception factory are copied before addStatement, so the handle only ever holds a fully
    * set-up wrapper.
    */
   public void init(BaseConnectionWrapper _conWrapper, Statement _stmt)
   {
      statement = _stmt;
      conWrapper = _conWrapper;
      exceptionListener = _conWrapper.exceptionListener;
      exceptions = _conWrapper.exceptions;
      _conWrapper.addStatement(this);
   }

   /**
    * Release the wrapped statement object
    */
   public void release()
   {
      // Only drops the reference. It does not close the physical statement or deregister from the
      // handle; close does both before calling this. From then on statement is null, so each
      // forwarding method fails with closedException and isClosed reports true.
      statement = null;
   }

   SQLException closedException()
   {
      // Code 6009 is the driver error used for every call on a released statement.
      return exceptions.createByCode(6009);
   }

   /** A result set of this statement, wrapped and linked to this wrapper. */
   protected ResultSet wrapResultSet(ResultSet rs) throws SQLException
   {
      // Passing null through keeps the Statement contract, so getResultSet still returns null when
      // there is no current result set.
      if (rs == null)
         return null;
      // The wrapper is passed in so the new result set is linked to this statement wrapper rather
      // than to the physical statement. Each call makes a new wrapper, so calling getResultSet
      // twice gives two distinct objects.
      return DriverConnectionFactory.classCreator.createResultSetWrapperWithLink(this, rs, conWrapper);
   }

   /**
    * Closes the physical statement and releases this wrapper; a second close does nothing.
    */
   public void close() throws SQLException
   {
      // After a first close, statement is null, so a repeated close returns here without error.
      if (statement == null)
         return;
      // If the physical close fails, the listener hears of it before the exception is rethrown.
      try {
        statement.close();
      }
      catch (SQLException e) {exceptionListener.onException(e); throw e;}
      finally {
        // Because this runs in finally, the wrapper is deregistered and released even when the
        // physical close throws, so it counts as closed either way.
        conWrapper.removeStatement(this);
        release();
      }
   }

   public boolean isClosed() throws SQLException
   {
      try {
        // The null check comes first and short-circuits, so a released wrapper reports true
        // without touching the physical statement. A physical statement closed on its own, for
        // example after closeOnCompletion, is also reported as closed.
        return statement == null || statement.isClosed();
      }
      catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Connection getConnection() throws SQLException
   {
      // Returning conWrapper never dereferences statement, so without this check no
      // NullPointerException would signal a closed statement. Callers get the handle, never the
      // physical connection.
      if (statement == null)
         throw closedException();
      return conWrapper;
   }

   public boolean isWrapperFor(Class<?> iface) {
       // WrapperSupport decides this from this wrapper object.
       return WrapperSupport.isWrapperFor(iface, this);
   }

   public <T> T unwrap(Class<T> iface) throws SQLException {
       Object result = WrapperSupport.unwrap(iface, this);
       // A null result means WrapperSupport found nothing matching iface, so the call fails with
       // SQLState HY000.
       if (null == result)
           throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
       // The cast is unchecked; the result is assumed to be an instance of iface.
       return (T) result;
   }

   public ResultSet executeQuery(String sql) throws SQLException {
       try {
         // The catch clauses below follow the same pattern in every forwarding method. A
         // NullPointerException from a released statement becomes closedException, which is thrown
         // from a catch clause, so it does not reach the SQLException clause and the listener is
         // not told. Only SQLExceptions raised by the physical statement reach the listener.
         return wrapResultSet(statement.executeQuery(sql));
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int executeUpdate(String sql) throws SQLException {
       try {
         // The update count is returned as is; nothing needs wrapping.
         return statement.executeUpdate(sql);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxFieldSize() throws SQLException {
       try {
         return statement.getMaxFieldSize();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setMaxFieldSize(int max) throws SQLException {
       try {
         statement.setMaxFieldSize(max);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getMaxRows() throws SQLException {
       try {
         // Limits such as max rows, field size and timeout are set directly on the physical
         // statement; the wrapper keeps no copy.
         return statement.getMaxRows();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setMaxRows(int max) throws SQLException {
       try {
         statement.setMaxRows(max);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setEscapeProcessing(boolean enable) throws SQLException {
       try {
         statement.setEscapeProcessing(enable);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getQueryTimeout() throws SQLException {
       try {
         return statement.getQueryTimeout();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setQueryTimeout(int seconds) throws SQLException {
       try {
         statement.setQueryTimeout(seconds);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void cancel() throws SQLException {
       try {
         // Forwarded like any other call, so cancel on a released wrapper throws closedException.
         statement.cancel();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public SQLWarning getWarnings() throws SQLException {
       try {
         // Warnings come straight from the physical statement and are not wrapped.
         return statement.getWarnings();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void clearWarnings() throws SQLException {
       try {
         statement.clearWarnings();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setCursorName(String name) throws SQLException {
       try {
         statement.setCursorName(name);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean execute(String sql) throws SQLException {
       try {
         // Only the boolean is returned; the caller reaches the result through getResultSet, which
         // wraps it.
         return statement.execute(sql);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getResultSet() throws SQLException {
       try {
         // Each call wraps whatever the physical statement currently holds, or returns null when
         // it has no result set.
         return wrapResultSet(statement.getResultSet());
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getUpdateCount() throws SQLException {
       try {
         return statement.getUpdateCount();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean getMoreResults() throws SQLException {
       try {
         // Moving to the next result happens on the physical statement; the following getResultSet
         // wraps the new one.
         return statement.getMoreResults();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setFetchDirection(int direction) throws SQLException {
       try {
         statement.setFetchDirection(direction);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getFetchDirection() throws SQLException {
       try {
         return statement.getFetchDirection();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setFetchSize(int rows) throws SQLException {
       try {
         statement.setFetchSize(rows);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getFetchSize() throws SQLException {
       try {
         return statement.getFetchSize();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getResultSetConcurrency() throws SQLException {
       try {
         return statement.getResultSetConcurrency();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getResultSetType() throws SQLException {
       try {
         return statement.getResultSetType();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void addBatch(String sql) throws SQLException {
       try {
         statement.addBatch(sql);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void clearBatch() throws SQLException {
       try {
         statement.clearBatch();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int[] executeBatch() throws SQLException {
       try {
         // The per-statement counts array from the physical statement is returned directly.
         return statement.executeBatch();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean getMoreResults(int current) throws SQLException {
       try {
         return statement.getMoreResults(current);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public ResultSet getGeneratedKeys() throws SQLException {
       try {
         // Generated keys are wrapped like query results, so they also link back to this wrapper.
         return wrapResultSet(statement.getGeneratedKeys());
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
       try {
         // This and the other executeUpdate and execute overloads forward their key-request
         // arguments unchanged.
         return statement.executeUpdate(sql, autoGeneratedKeys);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
       try {
         return statement.executeUpdate(sql, columnIndexes);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int executeUpdate(String sql, String[] columnNames) throws SQLException {
       try {
         return statement.executeUpdate(sql, columnNames);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
       try {
         return statement.execute(sql, autoGeneratedKeys);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean execute(String sql, int[] columnIndexes) throws SQLException {
       try {
         return statement.execute(sql, columnIndexes);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean execute(String sql, String[] columnNames) throws SQLException {
       try {
         return statement.execute(sql, columnNames);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getResultSetHoldability() throws SQLException {
       try {
         return statement.getResultSetHoldability();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setPoolable(boolean poolable) throws SQLException {
       try {
         // The poolable hint is stored on the physical statement, not on the wrapper.
         statement.setPoolable(poolable);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean isPoolable() throws SQLException {
       try {
         return statement.isPoolable();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void closeOnCompletion() throws SQLException {
       try {
         // If the physical statement closes itself, statement stays non-null. Forwarding calls
         // then fail in the physical statement, and isClosed still reports it closed through
         // statement.isClosed.
         statement.closeOnCompletion();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean isCloseOnCompletion() throws SQLException {
       try {
         return statement.isCloseOnCompletion();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

}
