package macromedia.jdbcx.oracle.base;

import java.sql.ResultSet;

/**
 * The result set wrapper that WrapperFactory hands out: a ResultSetWrapper without a finalizer.
 */
public class StandardResultSetWrapper extends ResultSetWrapper
{
   private static String footprint = "$Revision$";

   public StandardResultSetWrapper()
   {
   }

   public StandardResultSetWrapper(StatementWrapper _stmtWrapper, ResultSet _rs, BaseConnectionWrapper _conWrapper)
   {
      super(_stmtWrapper, _rs, _conWrapper);
   }

   public StandardResultSetWrapper(ResultSet _rs, BaseConnectionWrapper _conWrapper)
   {
      super(_rs, _conWrapper);
   }
}
