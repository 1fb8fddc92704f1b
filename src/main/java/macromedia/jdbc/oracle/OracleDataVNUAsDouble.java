package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DataFormat;

public class OracleDataVNUAsDouble extends OracleDataAbstractVNU
{
    private static String  footprint = "$Revision$";

    // For copy() only.
    private OracleDataVNUAsDouble(OracleDataVNUAsDouble vnuAsDouble)
    {
        super(vnuAsDouble);
    }

    public OracleDataVNUAsDouble(OracleImplConnection connection,
                                 DataFormat format)
    {
        super(VNU_AS_DOUBLE, connection, format); 
    }
    
    @Override
    public BaseData copy() throws SQLException
    {
        return new OracleDataVNUAsDouble(this);
    }

    @Override
    public String getString(final int maxLength, final BaseExceptions exc) throws SQLException
    {
        String s = null;

        if (isNull) return null;
        
        // Masking off the sign bit turns -1 into 0x7FFFFFFF, meaning no limit, while a limit of 0
        // gives an empty string.
        int ml = (maxLength & 0x7FFFFFFF);
        // Only an unlimited request fills the cache; a limited one reads a cached string if
        // present but never stores one, then cuts it, so a limit of 4 turns "3.1416" into "3.14".
        if (ml  == 0x7FFFFFFF)
        {
            if (cacheState == 10) return (String) cachedValue;
            s = toDoubleString(data, 0, length, (OracleImplConnection) connection.implConnection);  
            cachedValue = s;
            cacheState = 10;
        }
        else
        {
            if (cacheState == 10) 
                s = (String) cachedValue;
            else 
                s = toDoubleString(data, 0, length, (OracleImplConnection) connection.implConnection);  
            
            if (ml < s.length()) s = s.substring(0, ml);
        }

        return s;        
    }
    
}
