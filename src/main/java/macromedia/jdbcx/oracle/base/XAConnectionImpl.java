package macromedia.jdbcx.oracle.base;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import macromedia.jdbc.oracle.base.BaseConnection;

/**
 * A pooled connection that takes part in global transactions: its XAResource is a
 * BaseXAResource over this connection and the XA calls its source gives for it.
 */
public class XAConnectionImpl extends ManagedConnection implements XAConnection
{
   private static String footprint = "$Revision$";

   private XAResource xaResource;

   public XAConnectionImpl()
   {
   }

   public XAConnectionImpl(XAConnectionSource source, BaseConnection _connection) throws SQLException
   {
      init(source, _connection);
   }

   public void init(XAConnectionSource source, BaseConnection _connection) throws SQLException
   {
      init(_connection);
      xaResource = new BaseXAResource(this, source.createDriverXAResource(_connection));
   }

   public XAResource getXAResource() throws SQLException
   {
      if (connection == null)
         throw exceptions.createByCode(6009);
      return xaResource;
   }
}
