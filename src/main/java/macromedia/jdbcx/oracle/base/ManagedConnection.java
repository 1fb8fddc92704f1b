package macromedia.jdbcx.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseConnection;

/**
 * A pooled connection whose transactions a transaction manager runs (through BaseXAResource).
 * Its physical connection's auto-commit mode is set by the XA calls, and local work (the calls
 * a DriverXAResource can only make in auto-commit mode) puts it into auto-commit for a while.
 */
public class ManagedConnection extends BasePooledConnection
{
   private static String footprint = "$Revision$";

   /** How many beginLocalWork calls have not yet been ended. */
   private int localWork;

   /** The auto-commit mode before the outermost beginLocalWork. */
   private boolean savedAutoCommit;

   public ManagedConnection()
   {
   }

   public ManagedConnection(BaseConnection _connection)
   {
      super(_connection);
   }

   /**
    * Puts the physical connection into auto-commit; the matching endLocalWork restores the mode
    * it had. Calls may nest, and only the outermost pair changes the mode.
    */
   public synchronized void beginLocalWork() throws SQLException
   {
      if (localWork == 0)
      {
         savedAutoCommit = connection.getAutoCommit();
         connection.setAutoCommit(true);
      }
      localWork++;
   }

   public synchronized void endLocalWork() throws SQLException
   {
      if (localWork == 0)
         return;
      localWork--;
      if (localWork == 0)
         connection.setAutoCommit(savedAutoCommit);
   }

   public void setAutoCommit(boolean autoCommit) throws SQLException
   {
      connection.setAutoCommit(autoCommit);
   }
}
