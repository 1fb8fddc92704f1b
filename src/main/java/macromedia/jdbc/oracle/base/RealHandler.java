package macromedia.jdbc.oracle.base;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Holds a DateTimeValue timestamp value.
 */
public class RealHandler extends BaseData
{
    private static String footprint = "$Revision$"; 

    private DateTimeValue timestampValue;

    public RealHandler()
    {
        // The constructor, copyFrom and setDateTime all leave the type at 13.
        type = 13;
    }

    /**
     * Copies contents of given BaseData object into this one.
     *
     * @param data source BaseData object
     *
     * @see #restoreFromParams
     */
    public void copyFrom(BaseData data) throws SQLException
    {
        super.copyFrom(data);

        if (!isNull)
        {
            if (data instanceof RealHandler)
            {
                // The DateTimeValue is shared by reference, not copied.
                this.timestampValue = ((RealHandler)data).timestampValue;
            }
            else
            {
                // -9999 asks for the stored value without conversion
                this.timestampValue = data.getTimestamp(
                    -9999, connection.exceptions);
            }
        }

        // This runs after the base copy, so the type is always 13 whatever the source's type was.
        type = 13;
    }
    
    /**
     * Called when a cached prepared statement is reused as the parameters
     *   hold new values.
     *
     */
    protected void restoreFromParams() throws SQLException
    {
        // params[0] must be a DateTimeValue or null; any other type throws ClassCastException.
        DateTimeValue timestamp = (DateTimeValue)params[0];
        if (timestamp == null)
        {
            isNull = true;
        }
        else
        {
            isNull = false;
        }
        timestampValue = timestamp;
    }


    /**
     * Sets this object equivalent to SQL NULL of the given type.
     *
     * @param type the value of the NULL
     */
    public void setNull(int type) throws SQLException
    {
        // Ensure that this data type is compatible.
        if (!supportsType(type))
        {
            throw new SQLException("It is a development-time error to " +
                "specify this type to 'setNull' on this BaseData object.",
                "HY000");
        }

        isNull = true;
        this.type = type;
        timestampValue = null;
        cached = false;
        params = null;
    }

    /**
     * Resets this object to be equivalent to SQL NULL of the result set
     * column type. Used for result sets.
     *
     */
    public void reset()
    {
        isNull = true;
        timestampValue = null;
        cached = false;
        params = null;
    }

    /**
     * Sets value into this from given Object.
     *
     * @param type SQL type of data
     * @param value new value for this object
     *
     */
    public void setObject(int type, Object value) throws SQLException
    {
        this.type = type;
        cached = false;
        params = null;

        if (value == null)
        {
            isNull = true;
            timestampValue = null;
        }
        else
        {
            isNull = false;
            if(value instanceof DateTimeValue)
            {
                // A DateTimeValue is kept by reference.
                timestampValue = (DateTimeValue)value;
            }
            else if(value instanceof Timestamp)
            {
                // A Timestamp is wrapped in a new DateTimeValue.
                timestampValue = new DateTimeValue((Timestamp)value, null);
            }
            else if(value instanceof java.util.Date)
            {
                timestampValue = new DateTimeValue(
                    new Timestamp(((java.util.Date)value).getTime()), null);
            }
            else
            {
                timestampValue = DateTimeValue.parse(value.toString(), connection);
            }
        }
    }

    /**
     * Saves new date (and time) values into this object.
     *
     * @param dtValue new date and time value
     */
    public void setDateTime(DateTimeValue dtValue) throws SQLException
    {
        type = 13;
        cached = false;
        params = null;

        if (dtValue == null)
        {
            isNull = true;
            timestampValue = null;
        }
        else
        {
            isNull = false;
            timestampValue = dtValue;
        }
    } // setDateTime()

    /**
     * Returns saved object.
     *
     * @return saved object
     */
    public Object getObject() throws SQLException
    {
        if (isNull)
            return null;
        return timestampValue;
    }

    /**
     * Converts to a java.sql.Date object.
     *
     * @param sqlType SQL type of data
     *
     * @return java.sql.Date object
     */
    public Date getDate(int sqlType, BaseExceptions ex) throws SQLException
    {
        if (isNull == false && sqlType != -9999)
        {
            // Rebuild the date from its fields
            if (sqlType == Types.TIMESTAMP ||
                sqlType == Types.TIME ||
                sqlType == Types.DATE)
            {
                DateTimeValue cal = timestampValue;
                // Only year, month and day are used, so the time of day is dropped from the Date.
                return new java.sql.Date(cal.getYear(), cal.getMonth(),
                    cal.getDay());
            }
        }

        if (isNull)
            return null;

        try
        {
            DateTimeValue cal = timestampValue;
            return new java.sql.Date(cal.getYear(), cal.getMonth(),
                cal.getDay());
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    } // getDate()

    /**
     * Converts to a java.sql.Date object with respect to the given SQL type,
     * offsetting the day to be relative to the given Calendar.
     *
     * @param type SQL type of data
     * @param cal Calendar to shift date to
     *
     * @return java.sql.Date object
     */
    public Date getDate(int type, Calendar cal, BaseExceptions ex)
        throws SQLException
    {
        if (isNull)
            return null;

        try
        {
            Date ret = getDate(type, ex);
            // The date is built first and then shifted relative to cal.
            return adjustDate(ret, cal, false);
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    } // getDate()

    /**
     * Converts this object to a String.
     *
     * @param maximum the maximum length of the String to return,
     *  where -1 means unlimited
     * @return string representation of this object
     */
    public String getString(int maximum, BaseExceptions ex) throws SQLException
    {
        if (isNull)
        {
            return null;
        }

		String ret;
		// DateTimeValue.toString gives the text, and the limit keeps its leading maximum
		// characters.
		ret = timestampValue.toString();
		if (maximum != -1 && ret.length() > maximum)
            ret = ret.substring(0, maximum);
        return ret;
    } // getString()

    /**
     * Converts to a java.sql.Time object.
     *
     * @param sqlType SQL type of data
     *
     * @return java.sql.Time object
     */
    public Time getTime(int sqlType, BaseExceptions ex) throws SQLException
    {
        if (isNull == false && sqlType != -9999)
        {
            // Rebuild the time from its fields
            if (sqlType == Types.TIMESTAMP ||
                sqlType == Types.TIME ||
                sqlType == Types.DATE)
            {
                DateTimeValue cal = timestampValue;
                // Only hour, minute and second are used. Nanos are dropped, and the deprecated
                // Time constructor places the value on 1970-01-01.
                return new java.sql.Time(cal.getHours(), cal.getMinutes(),
                    cal.getSeconds());
            }
        }

        if (isNull)
            return null;

        try
        {
            DateTimeValue cal = timestampValue;
            return new java.sql.Time(cal.getHours(), cal.getMinutes(),
                cal.getSeconds());
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    } // getTime()

    /**
     * Returns the stored value.
     *
     * @return DateTimeValue object
     */
    public DateTimeValue getTimestamp() throws SQLException
    {
        // Returns the stored reference as is, with no null check and no type conversion.
        return timestampValue;
    } // getTimestamp()

    /**
     * Converts to a DateTimeValue with respect to the given SQL type. For
     * DATE the time portion is cleared, for TIME the date portion is
     * replaced.
     *
     * @param type SQL type of data
     *
     * @return DateTimeValue object
     */
    public DateTimeValue getTimestamp(int type, BaseExceptions ex)
        throws SQLException
    {
        if (isNull == false && type != -9999)
        {
            if (type == Types.DATE)
            {
                // Set the time to 00:00:00.000
                DateTimeValue val = timestampValue;
                // DATE keeps the calendar date and zeroes the time, nanos included.
                return new DateTimeValue(val.getFullYear(), val.getMonth(), val.getDay(),
                                         0, 0, 0, 0, null);
            }
            if (type == Types.TIME)
            {
                DateTimeValue val = timestampValue;
                // TIME keeps the time with its nanos. The date becomes 1970-01-01, or today's date
                // in date mode 2, so 14:05:09 becomes 1970-01-01 14:05:09 outside mode 2.
                if(connection.getDateMode() != 2)
                {
                    // Set the date to 1970-01-01
                    return new DateTimeValue(1970, 0, 1,
                                         val.getHours(), val.getMinutes(),
                                         val.getSeconds(), val.getNanos(), null);
                }
                else
                {
                    // Use the current date.
                    Date today = new Date(System.currentTimeMillis());
                    return new DateTimeValue(today.getYear() + 1900, today.getMonth(), today.getDate(),
                                             val.getHours(), val.getMinutes(),
                                             val.getSeconds(), val.getNanos(), null);
                }
            }
        }

        // For -9999, TIMESTAMP and other types the stored value is returned unchanged.
        if (isNull)
            return null;

        return timestampValue;
    } // getTimestamp()

    /**
     * Converts to a DateTimeValue shifted according to the given Calendar.
     *
     * @param type SQL type of data
     * @param cal Calendar to shift date to
     *
     * @return DateTimeValue object
     */
    public DateTimeValue getTimestamp(int type, Calendar cal, BaseExceptions ex)
        throws SQLException
    {
       if (isNull)
            return null;

       return DateTimeValue.withCalendar(timestampValue, cal);
    }

    /**
     * Sends this data out via the given output stream.
     *
     * @param streamMgr the stream manager object used to send this column's
     * data to the database
     *
     *
     */
    public void writeValue(DataWriter streamMgr)
        throws SQLException
    {
        if (isNull)
        {
            // Wire form: an int -1 marks null, otherwise the value's full string form.
            streamMgr.writeInt(-1);
        }
        else
        {
            // The value is sent as a string
            String value = getString(-1, connection.getExceptions());
            // The text comes from toString with no length limit. DateTimeValue.parse in readValue
            // must accept that form for a value to survive a write and a read.
            streamMgr.writeString(value);
        }
    } // writeValue()

    /**
     * Gets the data value via the given input stream.
     *
     * @param streamMgr the stream manager object used to get this column's
     * data from the database
     *
     *
     */
    public void readValue(ValueReader streamMgr)
        throws SQLException
    {
        // The value is received as a string
        String value = streamMgr.readString();

        if (value == null)
        {
            // A null string resets to SQL NULL and keeps the current type.
            reset();
        }
        else
        {
            // Surrounding whitespace is trimmed before parsing.
            DateTimeValue timestamp = DateTimeValue.parse(value.trim());
            // setDateTime also sets the type to 13, whatever type was held before.
            setDateTime(timestamp);
        }
        cached = false;
        params = null;
    } // readValue()
}
