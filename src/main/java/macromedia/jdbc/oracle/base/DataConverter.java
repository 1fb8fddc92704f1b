/*
 * Static helpers that turn a BaseData value into an NClob or an SQLXML, and that parse GUID text
 * into a UUID. For NULL values both converters return null. When the connection's nullBehavior is
 * not 0, they first call data.getString(0, exceptions) and let any exception from that call
 * escape. Non-null values pass through the data object's own Clob, Blob, object or String getters,
 * with non-SQL failures reported as the code-6024 error.
 */
package macromedia.jdbc.oracle.base;

import java.io.Reader;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.UUID;

// Provides methods for operating on BaseData objects and converting
// them to other representations.
public class DataConverter
{
    // //////////////////////////////////////////////////////////////////////////
    // Conversion methods
    // //////////////////////////////////////////////////////////////////////////

    // Returns the value of the given BaseData object as an NClob.
    public static NClob getNClob(BaseData data,
                                    BaseConnection aConnection,
                                    BaseExceptions exceptions)
    throws SQLException
    {
        if (data.isNull())
        {
            if (aConnection != null)
            {
                // A null connection skips this shortcut and falls through to the checks below.
                if (aConnection.nullBehavior == 0)
                    return null;
            }
            // When nullBehavior is not 0, a NULL CLOB returns null at once, while every other type
            // goes through the getString call first.
            if (data.isClob())
            {
                return null;
            }

            // The returned String is discarded; only an exception thrown by getString changes the
            // outcome.
            data.getString(0, exceptions);
            return null;
        }
    
        NClob ret = null;
        try
        {
            if (data.isClob()) {
                // getObject returns the stored value as is. A ClobBase gets its own NClobWrapper
                // here, and any other non-null object is cast to NClob unchanged.
                Object nlocator = data.getObject();
                
                if (nlocator != null)
                {
                    // Wrap a ClobBase in an NClob
                    if (nlocator instanceof ClobBase)
                        nlocator = new NClobWrapper((ClobBase)nlocator,
                            aConnection, exceptions);

                    ret = (NClob)nlocator;
                }
            }
            else {
                // Read the value through an unwrapped Reader and
                // copy it into a StreamClob.
                data.setWrapStreams(false);
                // Wrapping is turned off around this single call so that the StreamClob receives
                // the reader with no LengthLimitedReader around it; -1 asks for no length limit.
                Reader reader = data.getCharacterStream(-1, aConnection, exceptions);
                data.setWrapStreams(true);

                // The StreamClob takes the reader as its source, and the NClobWrapper around it
                // provides the NClob view for the connection.
                StreamClob aClob = new StreamClob(exceptions, reader);
                ret = new NClobWrapper(aClob, aConnection, exceptions);
            }
        }
        catch (SQLException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Returns the value of the given BaseData object as an SQLXML.
    public static SQLXML getSQLXML(BaseData data,
                                      BaseConnection aConnection,
                                      BaseExceptions exceptions)
    throws SQLException
    {
        if (data.isNull())
        {
            if (aConnection != null)
            {
                if (aConnection.nullBehavior == 0)
                    return null;
            }
            data.getString(0, exceptions);
            return null;
        }
    
        SQLXML ret = null;
        try
        {
            // The BaseSQLXML is created before the value is fetched; setValue later receives
            // whichever Clob, Blob, object or String the branch chain picks.
            BaseSQLXML bsx = new BaseSQLXML(exceptions);
            Object value;
            // Checks run in this order and only the first match is used, so a CLOB value never
            // reaches the String branch.
            if(data.isClob()) {
                // Get the value as a Clob
                value = data.getClob(aConnection, exceptions);
            } else if (data.isBlob()){
                value = data.getBlob(aConnection, exceptions);
            } else if (data.hasObjectValue()) {
                value = data.getObject();
            } else {
                // Get the value as a String
                value = data.getString(-1, exceptions);
            }
            bsx.setValue(value);
            ret = bsx;
        }
        catch (SQLException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // //////////////////////////////////////////////////////////////////////////
    // Utility methods
    // //////////////////////////////////////////////////////////////////////////

    // Converts a GUID string into the equivalent UUID value.  Characters
    // that are not hex digits are skipped; missing digits at the end
    // count as zero.
    public static UUID parseUuid(String aValue)
    {
        long hi = 0;
        long lo = 0;

        // aValue must not be null, because length() is called unconditionally. Hex digits past the
        // 32nd are never read.
        int len = aValue.length();
        int count = 0;
        int nbrChars = 0;
        // The loop ends only after 32 digits are counted. Non-hex characters (value -1) advance
        // nbrChars without counting, and past the end of aValue each step counts a 0 digit. The
        // first 16 digits fill hi and the next 16 fill lo. Example:
        // "00112233-4455-6677-8899-aabbccddeeff" gives hi 0x0011223344556677 and lo
        // 0x8899AABBCCDDEEFF, while "ab" gives hi 0xAB00000000000000 and lo 0.
        while (count < 32) {
            int value = 0;
            if (nbrChars<len) value = hexDigitValue(aValue.charAt(nbrChars));
            if (value > -1) {
                if (count < 16)
                    hi = (hi << 4) | value;
                else
                    lo = (lo << 4) | value;
                count += 1;
            }
            nbrChars++;
        }

        return new UUID(hi, lo);
    }

    /**
     * Maps one character to 0 through 15 for 0-9, A-F and a-f, and to -1 for anything else; the
     * char argument widens to int.
     */
    private static final int hexDigitValue(int aDigit) {
        if (aDigit >= '0' && aDigit <= '9')
            return aDigit - '0';
        if (aDigit >= 'A' && aDigit <= 'F')
            return aDigit - 'A' + 10;
        if (aDigit >= 'a' && aDigit <= 'f')
            return aDigit - 'a' + 10;
        return -1;
    }

}
