package macromedia.jdbc.oracle.base;

import java.util.Properties;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Metadata information about a column.
 *
*/

public class ColumnMetadata implements DataFormat
{
    /** Our CVS "signature" */
    private static String footprint = "$Revision$";

    public int sqlType;
	public int mode;			// parameter metadata
    public int length;
    public int precision;
    public int scale;
    public int nullable;
    public boolean signed;
    public String typeName;
    public String className;
    public ConversionContext charset;

    /** Set the type for this metadata -- and values dependent on type. */
    public void setType (int sqlType)
    {
        this.sqlType = sqlType;

        // Entries 0 and 2 hold the type's default precision and scale. A -1 means no default, and
        // the earlier value is kept.
        int info [] = BaseData.getTypeAttributes (sqlType);

        if (info [0] != -1) precision = info [0];
        if (info [2] != -1) scale = info [2];

        this.className = BaseData.getClassNameForType (sqlType);
    }

    //---------------------------------------------------------------------
    // DataFormat interfaces
    //---------------------------------------------------------------------

    @Override
    public int getScale()
    {
        return scale;
    }

    @Override
    public int getPrecision()
    {
        return precision;
    }

    @Override
    public int getDisplaySize()
    {
        return precision;
    }

    @Override
    public ConversionContext createDecoder (Properties props)
    {
        // The stored charset is returned as it is, whatever the properties, and may be null.
        return charset;
    }
}
