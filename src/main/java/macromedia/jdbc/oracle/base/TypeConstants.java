/*
 * Supplies a format with zero scale, precision and display size and no decoder. The shared
 * INSTANCE is what the handlers pass when they ask the connection for a type-11 object handler.
 */
package macromedia.jdbc.oracle.base;

import java.util.Properties;
import macromedia.jdbc.oracle.util.ConversionContext;

public class TypeConstants
  implements DataFormat
{
  private static String footprint = "$Revision$";

  public static final TypeConstants INSTANCE = new TypeConstants();

  @Override
  public int getScale()
  {
    return 0;
  }

  @Override
  public int getPrecision()
  {
    return 0;
  }

  @Override
  public int getDisplaySize()
  {
    return 0;
  }

  @Override
  public ConversionContext createDecoder(Properties properties)
  {
    return null;
  }
}
