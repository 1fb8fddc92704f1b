/*
 * Checks the rules that BaseXAResource applies around a DriverXAResource, without a database. The
 * ManagedConnection and the inner Driver both append each call to the shared calls list, so each
 * test asserts the exact order of local-work, auto-commit and XA calls. The Driver's
 * requiredLocalAutoCommit value picks the mode. In mode 1, start and end are wrapped in local work
 * with auto-commit on. In mode 2, the completion calls are wrapped as well.
 */
package macromedia.jdbcx.oracle.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;

/**
 * BaseXAResource's rules: the Xid checks, the auto-commit and local work around the XA calls,
 * and the recovery scan. The connection and the driver's XA calls are recorded, not made.
 */
class BaseXAResourceTest
{
   private final List<String> calls = new ArrayList<String>();

   /**
    * Only these three methods record; any other ManagedConnection call keeps its inherited
    * behaviour.
    */
   private final ManagedConnection connection = new ManagedConnection() {
      @Override
      public void beginLocalWork() { calls.add("beginLocalWork"); }
      @Override
      public void endLocalWork() { calls.add("endLocalWork"); }
      @Override
      public void setAutoCommit(boolean on) { calls.add("autoCommit " + on); }
   };

   /**
    * Every recover call returns this same array, so scan results can be compared against it.
    */
   private final Xid[] prepared = { xid(1, 1), xid(2, 1) };

   private class Driver extends DriverXAResource
   {
      /**
       * When set, start records the call and then throws this, to test what happens after a failed
       * start.
       */
      XAException startFailure;
      /**
       * Returned from recoverReturnsAllXidsAtOnce, telling BaseXAResource whether a single recover
       * call yields the complete list.
       */
      boolean allAtOnce;

      /**
       * requiredLocalAutoCommit is an inherited field, set directly here; it selects which XA
       * calls BaseXAResource wraps in local work.
       */
      Driver(int requiredLocalAutoCommit) { this.requiredLocalAutoCommit = requiredLocalAutoCommit; }

      public void start(Xid xid, int flags) throws XAException
      {
         calls.add("start");
         if (startFailure != null)
            throw startFailure;
      }
      public void end(Xid xid, int flags) { calls.add("end"); }
      public int prepare(Xid xid) { calls.add("prepare"); return XAResource.XA_OK; }
      public void commit(Xid xid, boolean onePhase) { calls.add("commit"); }
      public void rollback(Xid xid) { calls.add("rollback"); }
      public void forget(Xid xid) { calls.add("forget"); }
      public Xid[] recover(int flags) { calls.add("recover " + flags); return prepared; }
      public boolean recoverReturnsAllXidsAtOnce() { return allAtOnce; }
      public boolean setTransactionTimeout(int seconds) { return true; }
      public int getTransactionTimeout() { return 0; }
      public boolean isSameRM(DriverXAResource other) { return other == this; }
   }

   /**
    * Only the lengths vary: the bytes are all zero and the format id is always 1.
    */
   private static Xid xid(int gtridLength, int bqualLength)
   {
      return new Xid() {
         public int getFormatId() { return 1; }
         public byte[] getGlobalTransactionId() { return new byte[gtridLength]; }
         public byte[] getBranchQualifier() { return new byte[bqualLength]; }
      };
   }

   /**
    * Runs the call, requires an XAException, and returns its errorCode for comparison with the
    * XAER_ constants.
    */
   private static int errorCode(org.junit.jupiter.api.function.Executable call)
   {
      return assertThrows(XAException.class, call).errorCode;
   }

   @Test
   void branchRunsInAutoCommitBetweenStartAndEnd() throws XAException
   {
      BaseXAResource xa = new BaseXAResource(connection, new Driver(1));
      Xid xid = xid(64, 64);
      xa.start(xid, XAResource.TMNOFLAGS);
      xa.end(xid, XAResource.TMSUCCESS);
      // Mode 1 order: local work begins and auto-commit goes on before the driver's start; after
      // end, auto-commit goes off and local work ends.
      assertEquals(List.of("beginLocalWork", "autoCommit true", "start", "end", "autoCommit false", "endLocalWork"), calls);
   }

   @Test
   void xidOutsideOneTo64BytesIsRefusedBeforeTheDriver()
   {
      BaseXAResource xa = new BaseXAResource(connection, new Driver(0));
      // A 0-byte global id and a 65-byte branch qualifier both fail with XAER_INVAL and leave no
      // recorded call, so the length check comes before local work and the driver; 64 bytes
      // passes, as the first test shows.
      assertEquals(XAException.XAER_INVAL, errorCode(() -> xa.prepare(xid(0, 1))));
      assertEquals(XAException.XAER_INVAL, errorCode(() -> xa.commit(xid(1, 65), true)));
      assertTrue(calls.isEmpty(), calls.toString());
      // A null Xid is refused too, and only the driver's start is asserted absent.
      assertEquals(XAException.XAER_INVAL, errorCode(() -> xa.start(null, XAResource.TMNOFLAGS)));
      assertFalse(calls.contains("start"), calls.toString());
   }

   @Test
   void failedStartLeavesTheConnectionAsEndWould()
   {
      Driver driver = new Driver(1);
      driver.startFailure = new XAException(XAException.XAER_DUPID);
      BaseXAResource xa = new BaseXAResource(connection, driver);
      assertEquals(XAException.XAER_DUPID, errorCode(() -> xa.start(xid(1, 1), XAResource.TMNOFLAGS)));
      // After the driver's start throws, auto-commit is turned off and local work ends, the same
      // tail as after end, and the driver's XAER_DUPID reaches the caller unchanged.
      assertEquals(List.of("beginLocalWork", "autoCommit true", "start", "autoCommit false", "endLocalWork"), calls);
   }

   @Test
   void completionCallsAreLocalWorkOnlyInMode2() throws XAException
   {
      new BaseXAResource(connection, new Driver(1)).commit(xid(1, 1), false);
      // In mode 1, commit goes straight to the driver with no local work around it.
      assertEquals(List.of("commit"), calls);
      calls.clear();
      BaseXAResource xa = new BaseXAResource(connection, new Driver(2));
      xa.prepare(xid(1, 1));
      xa.rollback(xid(1, 1));
      assertEquals(List.of("beginLocalWork", "prepare", "endLocalWork", "beginLocalWork", "rollback", "endLocalWork"), calls);
   }

   @Test
   void localWorkFailureBecomesAnXAException()
   {
      ManagedConnection failing = new ManagedConnection() {
         @Override
         public void beginLocalWork() throws SQLException { throw new SQLException("no connection"); }
      };
      BaseXAResource xa = new BaseXAResource(failing, new Driver(2));
      XAException e = assertThrows(XAException.class, () -> xa.forget(xid(1, 1)));
      // The SQLException from beginLocalWork is turned into an XAException with the same message;
      // in mode 2, forget is wrapped in local work like the other completion calls.
      assertEquals("no connection", e.getMessage());
   }

   @Test
   void scanOfADriverThatGivesAllAtOnce() throws XAException
   {
      Driver driver = new Driver(0);
      driver.allAtOnce = true;
      BaseXAResource xa = new BaseXAResource(connection, driver);
      // With allAtOnce true, TMSTARTRSCAN returns the driver's whole list from one recover call.
      assertArrayEquals(prepared, xa.recover(XAResource.TMSTARTRSCAN));
      // one continuation call gets nothing, a further one is refused
      assertEquals(0, xa.recover(XAResource.TMNOFLAGS).length);
      assertEquals(XAException.XAER_INVAL, errorCode(() -> xa.recover(XAResource.TMENDRSCAN)));
      // a scan that starts and ends at once takes no continuation
      assertArrayEquals(prepared, xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN));
      assertEquals(XAException.XAER_INVAL, errorCode(() -> xa.recover(XAResource.TMNOFLAGS)));
      // Only the two scan starts reached the driver; BaseXAResource answered or refused the
      // continuation and end calls itself.
      assertEquals(List.of("recover " + XAResource.TMSTARTRSCAN, "recover " + (XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)), calls);
   }

   @Test
   void scanFlagsOtherThanTheFourLegalOnesAreRefused()
   {
      BaseXAResource xa = new BaseXAResource(connection, new Driver(0));
      // TMJOIN is not a scan flag, so it is refused with XAER_INVAL before any call to the driver.
      assertEquals(XAException.XAER_INVAL, errorCode(() -> xa.recover(XAResource.TMJOIN)));
      assertTrue(calls.isEmpty());
   }
}
