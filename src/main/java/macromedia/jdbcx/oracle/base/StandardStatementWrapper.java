package macromedia.jdbcx.oracle.base;

import java.sql.Statement;

/**
 * The statement wrapper that WrapperFactory hands out: a StatementWrapper without a finalizer.
 */
public class StandardStatementWrapper extends StatementWrapper
{
   private static String footprint = "$Revision$";

   public StandardStatementWrapper()
   {
   }

   public StandardStatementWrapper(BaseConnectionWrapper _conWrapper, Statement _stmt)
   {
      super(_conWrapper, _stmt);
   }
}
