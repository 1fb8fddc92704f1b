package macromedia.jdbcx.oracle.base;

/**
 * Base of the driver's data sources. It names the sub-protocol of the driver's URLs,
 * jdbc:&lt;sub-protocol&gt;:&lt;driver&gt;:, which the driver and its configuration page use.
 */
public class BaseDataSource
{
   private static String footprint = "$Revision$";

   private static final String SUB_PROTOCOL_PREFIX = "macromedia";

   public static String getSubProtocolPrefix()
   {
      return SUB_PROTOCOL_PREFIX;
   }
}
