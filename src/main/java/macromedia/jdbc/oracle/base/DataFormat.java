/*
 * Describes a column's scale, precision and display size, and builds the ConversionContext that
 * decodes its values from the given properties.
 */
package macromedia.jdbc.oracle.base;

import java.util.Properties;
import macromedia.jdbc.oracle.util.ConversionContext;

public interface DataFormat {
    int getScale();
    int getPrecision();
    int getDisplaySize();
    ConversionContext createDecoder(Properties properties);
}
