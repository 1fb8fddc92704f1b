package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DataFormat;

public class OracleDataVNUAsDoubleJavaDoubleToString
  extends OracleDataAbstractVNU
{
    private static String  footprint = "$Revision$";

    // For copy() only.
    private OracleDataVNUAsDoubleJavaDoubleToString(
                                  OracleDataVNUAsDoubleJavaDoubleToString rhs)
    {
        super(rhs);
    }

    public OracleDataVNUAsDoubleJavaDoubleToString(OracleImplConnection conn,
                                                   DataFormat format)
    {
        super(VNU_AS_DOUBLE_JAVA_DOUBLE_TO_STRING, conn, format);
    }

    @Override
    public BaseData copy() throws SQLException
    {
        return new OracleDataVNUAsDoubleJavaDoubleToString(this);
    }

    @Override
    public String getString(final int maxLength, final BaseExceptions exc) 
      throws SQLException
    {
        if (isNull) return null;
        String s = null;
        // Masking the sign bit maps -1 to 0x7FFFFFFF, the no-limit case; only that case stores
        // into the cache.
        int ml = (maxLength & 0x7FFFFFFF);
        if (ml  == 0x7FFFFFFF)
        {
            // Represent as a double.
            if (cacheState == 10) return (String) cachedValue;
            // Double.toString switches to scientific notation for large or small magnitudes, so
            // 1.0E7 is returned rather than 10000000.
            s = Double.toString(toDouble(data,length));
            cachedValue = s;
            cacheState = 10;
        }
        else
        {
            if (cacheState == 10)
                s = (String) cachedValue;
            else
                s = Double.toString(toDouble(data, length));
            // Truncation applies to the formatted text, so a limit of 3 turns "1.0E7" into "1.0".
            if (ml < s.length()) s = s.substring(0, ml);
        }
        return s;
    }   
}
