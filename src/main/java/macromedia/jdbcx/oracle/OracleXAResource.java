package macromedia.jdbcx.oracle;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.net8.Message2;
import macromedia.jdbc.oracle.net8.XaTransactionMessage;
import macromedia.jdbc.oracle.net8.XaTransactionRequest;
import macromedia.jdbcx.oracle.base.DriverXAResource;

/**
 * Oracle's XA calls on one physical connection. A branch is associated (start) and detached
 * (end) with the transaction call (XaTransactionMessage, operations 1 and 2), which hands back
 * the branch context; commit, rollback, prepare and forget go with the end-transaction call
 * (XaTransactionRequest, operations 1 to 4) and that context. The flag words are those of the
 * OCI transaction calls: new 1, join 2, resume 4; two-phase commit 0x01000000. Prepared branches
 * are listed from SYS.DBA_PENDING_TRANSACTIONS.
 */
public class OracleXAResource extends DriverXAResource
{
   private static String footprint = "$Revision$";

   private final BaseConnection connection;
   private final OracleImplConnection implConnection;

   private int timeout = 60;

   /** The branch last started here and its transaction call, which holds the branch context. */
   private Xid associated;
   private XaTransactionMessage association;

   public OracleXAResource(BaseConnection connection)
   {
      this.connection = connection;
      implConnection = (OracleImplConnection) connection.implConnection;
   }

   public void start(Xid xid, int flags) throws XAException
   {
      int ociFlags = 1;
      if ((flags & XAResource.TMJOIN) != 0)
         ociFlags = 2;
      else if ((flags & XAResource.TMRESUME) != 0)
         ociFlags = 4;
      XaTransactionMessage message = new XaTransactionMessage(implConnection);
      message.configure((byte) 1, timeout, ociFlags, xid);
      call(message);
      associated = xid;
      association = message;
   }

   public void end(Xid xid, int flags) throws XAException
   {
      if (!sameXid(xid, associated))
         throw new XAException(XAException.XAER_NOTA);
      association.configure((byte) 2, timeout, 0, xid);
      call(association);
   }

   public int prepare(Xid xid) throws XAException
   {
      XaTransactionRequest request = request(3, 0, xid);
      return request.returnCode == XAResource.XA_RDONLY ? XAResource.XA_RDONLY : XAResource.XA_OK;
   }

   public void commit(Xid xid, boolean onePhase) throws XAException
   {
      request(1, onePhase ? 0 : 0x01000000, xid);
   }

   public void rollback(Xid xid) throws XAException
   {
      request(2, 0, xid);
   }

   public void forget(Xid xid) throws XAException
   {
      request(4, 0, xid);
   }

   public Xid[] recover(int flags) throws XAException
   {
      ArrayList<Xid> xids = new ArrayList<Xid>();
      try
      {
         Statement statement = connection.createStatement();
         try
         {
            ResultSet rs = statement.executeQuery("SELECT formatid, globalid, branchid FROM SYS.DBA_PENDING_TRANSACTIONS");
            while (rs.next())
               xids.add(new PendingXid(rs.getInt(1), rs.getBytes(2), rs.getBytes(3)));
         }
         finally
         {
            statement.close();
         }
      }
      catch (SQLException e)
      {
         throw xaException(XAException.XAER_RMERR, e);
      }
      return xids.toArray(new Xid[xids.size()]);
   }

   public boolean recoverReturnsAllXidsAtOnce()
   {
      return true;
   }

   public boolean setTransactionTimeout(int seconds)
   {
      timeout = seconds;
      return true;
   }

   public int getTransactionTimeout()
   {
      return timeout;
   }

   public boolean isSameRM(DriverXAResource other)
   {
      return other == this;
   }

   /**
    * Sends an end-transaction call for xid, with the branch context when the branch was started
    * here.
    */
   private XaTransactionRequest request(int operation, int flags, Xid xid) throws XAException
   {
      XaTransactionRequest request = new XaTransactionRequest(implConnection);
      byte[] context = sameXid(xid, associated) ? association.getContext() : null;
      request.setTransaction((byte) operation, timeout, flags, context, xid);
      call(request);
      return request;
   }

   /**
    * One round trip; a server error ends in an XAException that carries its message.
    */
   private void call(Message2 message) throws XAException
   {
      synchronized (implConnection)
      {
         try
         {
            implConnection.NSPTDAPacket.send(message);
            implConnection.NSPTDAPacket.finishRequestWithAck();
            implConnection.NSPTDAPacket.readResponse();
            implConnection.handleResponse(message);
         }
         catch (SQLException e)
         {
            throw xaException(XAException.XAER_RMFAIL, e);
         }
         if (implConnection.gTTIoer.errorCode != 0)
         {
            XAException e = new XAException(implConnection.gTTIoer.errorMessage);
            e.errorCode = XAException.XAER_RMERR;
            throw e;
         }
      }
   }

   private static XAException xaException(int errorCode, SQLException cause)
   {
      XAException e = new XAException(cause.getMessage());
      e.errorCode = errorCode;
      e.initCause(cause);
      return e;
   }

   private static boolean sameXid(Xid a, Xid b)
   {
      return a != null && b != null && a.getFormatId() == b.getFormatId()
         && Arrays.equals(a.getGlobalTransactionId(), b.getGlobalTransactionId())
         && Arrays.equals(a.getBranchQualifier(), b.getBranchQualifier());
   }

   /** A prepared branch as the server lists it. */
   private static class PendingXid implements Xid
   {
      private final int formatId;
      private final byte[] globalId;
      private final byte[] branchId;

      PendingXid(int formatId, byte[] globalId, byte[] branchId)
      {
         this.formatId = formatId;
         this.globalId = globalId;
         this.branchId = branchId;
      }

      public int getFormatId()
      {
         return formatId;
      }

      public byte[] getGlobalTransactionId()
      {
         return globalId;
      }

      public byte[] getBranchQualifier()
      {
         return branchId;
      }
   }
}
