package macromedia.jdbcx.oracle.base;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The XA calls of one database, on one physical connection. BaseXAResource checks the
 * arguments and keeps the connection's auto-commit and local work in step, then calls these.
 */
public abstract class DriverXAResource
{
   private static String footprint = "$Revision$";

   /**
    * Which XA calls need the connection in local auto-commit mode (ManagedConnection
    * beginLocalWork/endLocalWork): 0 none, 1 the association from start to end, 2 also prepare,
    * commit, rollback, forget and recover.
    */
   protected int requiredLocalAutoCommit;

   public abstract void start(Xid xid, int flags) throws XAException;

   public abstract void end(Xid xid, int flags) throws XAException;

   public abstract int prepare(Xid xid) throws XAException;

   public abstract void commit(Xid xid, boolean onePhase) throws XAException;

   public abstract void rollback(Xid xid) throws XAException;

   public abstract void forget(Xid xid) throws XAException;

   public abstract Xid[] recover(int flags) throws XAException;

   /**
    * True when recover gives every prepared branch in one call, whatever the scan flags; the
    * BaseXAResource then answers the rest of the scan itself.
    */
   public abstract boolean recoverReturnsAllXidsAtOnce();

   public abstract boolean setTransactionTimeout(int seconds) throws XAException;

   public abstract int getTransactionTimeout() throws XAException;

   public abstract boolean isSameRM(DriverXAResource other) throws XAException;
}
