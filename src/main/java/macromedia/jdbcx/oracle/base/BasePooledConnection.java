package macromedia.jdbcx.oracle.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DriverConnectionFactory;

/**
 * A physical connection held by a connection pool. getConnection hands out a handle
 * (BaseConnectionWrapper, made by the class creator); only one handle is open at a time, and a
 * new one closes the one before. The listeners are told when the handle is closed, when a fatal
 * error occurs on it and when a prepared statement made through it is closed.
 */
public class BasePooledConnection implements PooledConnection
{
   private static String footprint = "$Revision$";

   /** The physical connection; null once this pooled connection is closed. */
   protected BaseConnection connection;

   protected BaseExceptions exceptions;

   /** The handle now open, or null. */
   private BaseConnectionWrapper handle;

   private final CopyOnWriteArrayList<ConnectionEventListener> connectionListeners = new CopyOnWriteArrayList<ConnectionEventListener>();
   private final CopyOnWriteArrayList<StatementEventListener> statementListeners = new CopyOnWriteArrayList<StatementEventListener>();

   public BasePooledConnection()
   {
   }

   public BasePooledConnection(BaseConnection _connection)
   {
      init(_connection);
   }

   public void init(BaseConnection _connection)
   {
      connection = _connection;
      exceptions = _connection.getExceptions();
   }

   public synchronized Connection getConnection() throws SQLException
   {
      if (connection == null)
         throw exceptions.createByCode(6009);
      // The handle given out before is closed without telling the listeners.
      if (handle != null)
         handle.release();
      handle = DriverConnectionFactory.classCreator.createConnectionWrapper(this, exceptions);
      return handle;
   }

   /**
    * Closes the physical connection; a handle still open is closed with it.
    */
   public void close() throws SQLException
   {
      BaseConnection physical;
      synchronized (this)
      {
         if (connection == null)
            return;
         if (handle != null)
         {
            handle.release();
            handle = null;
         }
         physical = connection;
         connection = null;
      }
      physical.close();
   }

   public void addConnectionEventListener(ConnectionEventListener listener)
   {
      connectionListeners.add(listener);
   }

   public void removeConnectionEventListener(ConnectionEventListener listener)
   {
      connectionListeners.remove(listener);
   }

   public void addStatementEventListener(StatementEventListener listener)
   {
      statementListeners.add(listener);
   }

   public void removeStatementEventListener(StatementEventListener listener)
   {
      statementListeners.remove(listener);
   }

   /**
    * The handle has been closed: the physical connection is free again.
    */
   void connectionClosed(BaseConnectionWrapper closed)
   {
      synchronized (this)
      {
         if (handle == closed)
            handle = null;
      }
      ConnectionEvent event = new ConnectionEvent(this);
      for (ConnectionEventListener listener : connectionListeners)
         listener.connectionClosed(event);
   }

   /**
    * An error on the handle or on an object made through it. An error that ends the physical
    * connection is reported to the listeners, so that the pool drops this connection.
    */
   void onException(SQLException e)
   {
      BaseConnection physical = connection;
      if (physical == null || !physical.isFatalError(e))
         return;
      ConnectionEvent event = new ConnectionEvent(this, e);
      for (ConnectionEventListener listener : connectionListeners)
         listener.connectionErrorOccurred(event);
   }

   /**
    * A prepared statement made through the handle has been closed.
    */
   void statementClosed(PreparedStatement statement)
   {
      StatementEvent event = new StatementEvent(this, statement);
      for (StatementEventListener listener : statementListeners)
         listener.statementClosed(event);
   }
}
