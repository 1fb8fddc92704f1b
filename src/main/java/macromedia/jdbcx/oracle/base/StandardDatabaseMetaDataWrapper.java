package macromedia.jdbcx.oracle.base;

import java.sql.DatabaseMetaData;

/**
 * The metadata wrapper that WrapperFactory hands out: a DatabaseMetaDataWrapper without a
 * finalizer.
 */
public class StandardDatabaseMetaDataWrapper extends DatabaseMetaDataWrapper
{
   private static String footprint = "$Revision$";

   public StandardDatabaseMetaDataWrapper()
   {
   }

   public StandardDatabaseMetaDataWrapper(DatabaseMetaData _dmd, BaseConnectionWrapper _conWrapper)
   {
      super(_dmd, _conWrapper);
   }
}
