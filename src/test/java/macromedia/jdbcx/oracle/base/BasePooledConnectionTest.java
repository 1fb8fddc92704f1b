/*
 * Tests the handles and connection events of a pooled connection built over a BaseConnection that
 * was never opened. @BeforeEach gives each test a new pooled connection, whose listener records
 * close and error events into the two lists. The tests then check which handle calls reach the
 * physical connection and which events follow.
 */
package macromedia.jdbcx.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DriverConnectionFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A pooled connection made by the driver's class creator over a physical connection that is
 * not open (no server here): the handles it gives out and the events its pool is told of.
 */
class BasePooledConnectionTest
{
   private final List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
   private final List<ConnectionEvent> errors = new ArrayList<ConnectionEvent>();
   private PooledConnection pooled;

   @BeforeEach
   void pool() throws SQLException
   {
      BaseConnection physical = new BaseConnection();
      // No connect runs here, so the physical connection's exceptions field is assigned directly
      // before it is pooled.
      physical.exceptions = new BaseExceptions("Oracle");
      pooled = DriverConnectionFactory.classCreator.createPooledConnection(physical);
      pooled.addConnectionEventListener(new ConnectionEventListener() {
         public void connectionClosed(ConnectionEvent event) { closed.add(event); }
         public void connectionErrorOccurred(ConnectionEvent event) { errors.add(event); }
      });
   }

   @Test
   void closingTheHandleGivesTheConnectionBackToThePool() throws SQLException
   {
      Connection handle = pooled.getConnection();
      assertTrue(handle instanceof BaseConnectionWrapper);
      handle.close();
      // A second close does nothing more: the list still holds a single event afterwards.
      handle.close();
      assertEquals(1, closed.size());
      assertSame(pooled, closed.get(0).getSource());
      assertTrue(handle.isClosed());
      // After close the handle refuses calls, and the next getConnection returns a different
      // handle.
      assertThrows(SQLException.class, handle::getAutoCommit);
      assertNotSame(handle, pooled.getConnection());
      assertTrue(errors.isEmpty());
   }

   @Test
   void aFatalErrorIsReportedButAReplacedHandleNoLongerReachesTheConnection() throws SQLException
   {
      Connection first = pooled.getConnection();
      Connection second = pooled.getConnection();
      // Taking a second handle cuts off the first: its call fails without reaching the physical
      // connection, so no error event is raised.
      assertThrows(SQLException.class, first::getAutoCommit);
      assertTrue(errors.isEmpty());
      // the physical connection is not open: its error ends it, and the pool is told
      SQLException e = assertThrows(SQLException.class, second::getAutoCommit);
      // Exactly one error event carries the very exception the caller saw, and no close event is
      // sent.
      assertEquals(1, errors.size());
      assertSame(e, errors.get(0).getSQLException());
      assertTrue(closed.isEmpty());
   }

   @Test
   void aClosedPooledConnectionGivesNoHandle() throws SQLException
   {
      Connection handle = pooled.getConnection();
      pooled.close();
      // Closing the pooled connection invalidates its open handle and refuses new ones, yet
      // listeners get no close event.
      assertThrows(SQLException.class, handle::getAutoCommit);
      assertThrows(SQLException.class, pooled::getConnection);
      assertTrue(closed.isEmpty());
   }
}
