/*
 * Converts a date value held as raw bytes in the inherited data and length fields into JDBC Date,
 * Timestamp, String and byte forms. Every date and text conversion goes through the two abstract
 * decoders toDate and toTimestamp, which subclasses supply, and callers pass null when no Calendar
 * was given. The overloads that take a BaseExceptions return null for a NULL value, rethrow any
 * SQLException unchanged and turn any other exception into error 6024. The no-argument getters
 * other than getObject call the decoder or copy the array directly, without that NULL check or
 * wrapping.
 */
package macromedia.jdbc.oracle.base;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Shared Date/Timestamp conversion methods for date-based data subclasses.
 */
public abstract class BaseDateData extends BytesData {

    private static String footprint = "$Revision$";

    /**
     * Constructor (for sub-classes to call)
     *
     * @param con  Connection object
     * @param defaultType  data type
     * @param maxlen  maximum data length
     */
	public BaseDateData(BaseConnection con, int defaultType, int maxlen) {
		// Passes type and maximum length straight to the byte-holding parent; this class declares
		// no per-instance fields of its own.
		super(con, defaultType, maxlen);
	}

    /**
     * Returns the Date object represented by this instance, or null if the
     * value is NULL.
     *
     * @return Date object representing the current object
     */
    @Override
    public Object getObject() throws SQLException {
        if (isNull) {
            return null;
        }

       // Decoding with a null Calendar means getObject yields a java.sql.Date, never a timestamp
       // value.
       return this.toDate(null);
    }

    /**
     * Returns the byte array representing this data.
     *
     * @return byte array representing this data
     */
    @Override
    public byte[] getBytes() throws SQLException {
                // Copies exactly length bytes into a new array, so the caller's array is
                // independent of data; no NULL check and no size limit apply here.
                byte[] b = new byte[length];
                System.arraycopy(data, 0, b, 0, length);
                return b;
    }
    
    @Override
    public byte[] getBytes(int sourceType, ConversionContext ctx,
        BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return null;
        }

        try {
                // A sourceType of -1 means no limit; otherwise the copy is cut, e.g. length 7 with
                // sourceType 4 returns the first 4 bytes, and a sourceType above length keeps all
                // length bytes.
                int actLen = length;
                // Limit the length to sourceType, unless it is -1
                if (sourceType != -1 && actLen > sourceType) {
                        actLen = sourceType;
                }

                byte[] b = new byte[actLen];
                System.arraycopy(data, 0, b, 0, actLen);
                return b;
        } catch (Exception e) {
                // Errors raised by the decoder as SQLException pass through untouched; only other
                // exceptions are mapped to code 6024 through the caller's exception source.
                if (e instanceof SQLException) {
                        throw (SQLException) e;
                }

                throw exceptionSource.createByCode(6024);
        }
    }

    @Override
    public String getString() throws SQLException {
        // java.sql.Date.toString gives the yyyy-mm-dd form, so no time part appears in the text.
        return this.toDate(null).toString();
    }

    @Override
    public String getString(int sourceType, BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return null;
        }
        
        
        try {
            String tempString = this.toDate(null).toString();

            // Limit the length of the string if requested
            if ((sourceType != -1) && tempString.length() > sourceType) {
                // With sourceType 4 the ten-character yyyy-mm-dd text keeps only its four year
                // digits.
                tempString = tempString.substring(0, sourceType);
            }

                return tempString;
        } catch (Exception e) {
                if (e instanceof SQLException) {
                        throw (SQLException) e;
                }

                throw exceptionSource.createByCode(6024);
        }
    }

    @Override
    public DateTimeValue getTimestamp() throws SQLException {
        // toTimestamp receives a null Calendar here; the Calendar overload is the way to pass one.
        return toTimestamp(null);
    }
    
    @Override
    public DateTimeValue getTimestamp(int sourceType, BaseExceptions exceptionSource)
        throws SQLException {
        if (isNull) {
                return null;
        }

        try {
                return toTimestamp(null);
        } catch (Exception e) {
                if (e instanceof SQLException) {
                        throw (SQLException) e;
                }

                throw exceptionSource.createByCode(6024);
        }
    }

    @Override
    public DateTimeValue getTimestamp(int sourceType, Calendar cal, BaseExceptions exceptionSource) throws SQLException {

        if (isNull) {
                return null;
        }
    
        try {
                // The caller's Calendar goes to the decoder unchanged and may itself be null.
                return toTimestamp(cal);
        } catch (Exception e) {
                if (e instanceof SQLException) {
                        throw (SQLException) e;
                }

                throw exceptionSource.createByCode(6024);
        }
    }

    @Override
    public Date getDate() throws SQLException {
        return this.toDate(null);
    }

    @Override
    public Date getDate(int sourceType, BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
                return null;
        }

        try {
                return this.toDate(null);
        } catch (Exception e) {
                if (e instanceof SQLException) {
                        throw (SQLException) e;
                }

                throw exceptionSource.createByCode(6024);
        }
    }

    @Override
    public Date getDate(int sourceType, Calendar cal, BaseExceptions exceptionSource) throws SQLException {
            if (isNull) {
                    return null;
            }

            try {
                // Same mapping as the Calendar-less overload, but the Calendar reaches toDate.
                return this.toDate(cal);
            } catch (Exception e) {
                if (e instanceof SQLException) {
                        throw (SQLException) e;
                }

                throw exceptionSource.createByCode(6024);
            }
    }

    /**
     * Subclasses decode data into a timestamp value; calendarIN is null whenever the caller
     * supplied no Calendar.
     */
    protected abstract DateTimeValue toTimestamp(Calendar calendarIN);

    /**
     * Same contract as toTimestamp but yields a java.sql.Date; getObject, getString and every
     * getDate overload route here.
     */
    protected abstract Date toDate(Calendar calendarIN);
}
