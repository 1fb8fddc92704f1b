/*
 * Presents a VNU column value as decimal text, built by toDecimalString from the raw bytes, their
 * length and the scale. The text is computed on each getString call unless a full-length result
 * has already been cached.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DataFormat;

public class OracleDataVNUAsDecimal extends OracleDataAbstractVNU
{
    private static String  footprint = "$Revision$";

    // For copy() only.
    private OracleDataVNUAsDecimal(OracleDataVNUAsDecimal vnuAsDecimal)
    {
        super(vnuAsDecimal);
    }

    public OracleDataVNUAsDecimal(OracleImplConnection connection,
                                  DataFormat format)
    {
        super(VNU_AS_DECIMAL, connection, format); 
    }
    
    @Override
    public BaseData copy() throws SQLException
    {
        return new OracleDataVNUAsDecimal(this);
    }

    @Override
    public String getString(final int maxLength, final BaseExceptions exc) throws SQLException
    {
        String s = null;

        if (isNull) return null;
        
        // Masking off the sign bit turns -1 into 0x7FFFFFFF, which stands for no length limit,
        // while 0 still yields an empty string.
        int ml = (maxLength & 0x7FFFFFFF);
        // Only an unlimited request stores the text in the cache; a limited request reuses a
        // cached string but never stores its own, then truncates it, so a limit of 3 turns "12.50"
        // into "12.".
        if (ml  == 0x7FFFFFFF)
        {
            if (cacheState == 10) return (String) cachedValue;
            s = toDecimalString(data, 0, length, scale, (OracleImplConnection) connection.implConnection);
            cachedValue = s;
            cacheState = 10;
        }
        else
        {
            if (cacheState == 10) 
                s = (String) cachedValue;
            else 
                s = toDecimalString(data, 0, length, scale, (OracleImplConnection) connection.implConnection);
            
            if (ml < s.length()) s = s.substring(0, ml);
        }

        return s;
    }

    
}
