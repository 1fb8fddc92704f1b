package macromedia.jdbc.oracle.base;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;

/**
 * Holds a java.sql.Time value.
 */
public class FloatHandler extends BaseData
{
    private static String footprint = "$Revision$";

    private Time timeValue;

    public FloatHandler()
    {
        // The constructor, copyFrom and setTime all leave the type at 12.
        type = 12;
    }
    
    /**
     * Copies contents of given BaseData object into this one.
     *
     * @param data source BaseData object
     *
     */
    public void copyFrom(BaseData data) throws SQLException
    {
        super.copyFrom(data);

        if (!isNull)
        {
            if (data instanceof FloatHandler)
            {
                FloatHandler source = (FloatHandler)data;
                // The Time object is shared, not copied. java.sql.Time is mutable, so a change
                // through one holder shows in the other.
                this.timeValue = source.timeValue;
            }
            else
            {
                // -9999 asks for the stored value without conversion
                this.timeValue = data.getTime(-9999, connection.exceptions);
            }
        }

        // This runs after the base copy, so the type is always 12 whatever the source's type was.
        type = 12;
    }
    
    /**
     * Called when a cached prepared statement is reused as the parameters
     *   hold new values.
     *
     */
    protected void restoreFromParams() throws SQLException
    {
        // params[0] must be a Time or null; any other type throws ClassCastException.
        Time date = (Time)params[0];
        if (date == null)
        {
            isNull = true;
        }
        else
        {
            isNull = false;
        }
        timeValue = date;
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
        timeValue = null;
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
        timeValue = null;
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
            timeValue = null;
        }
        else
        {
            isNull = false;
            // A non-null value must be a java.sql.Time, or this cast throws ClassCastException.
            timeValue = (Time)value;
        }
    }
    
    /**
     * Sets a time value into this object.
     *
     * @param date input time value
     */
    public void setTime(java.sql.Time date) throws SQLException
    {
        type = 12;
        cached = false;
        params = null;

        if (date == null)
        {
            isNull = true;
            timeValue = null;
        }
        else
        {
            isNull = false;
            timeValue = date;
        }
    }

    /**
     * Returns saved object.
     */
    public java.lang.Object getObject() throws SQLException
    {
        if (isNull)
            return null;
        return timeValue;
    }
    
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
        // Time.toString gives hh:mm:ss, so maximum 5 on 10:15:30 gives "10:15".
        ret = timeValue.toString();
        if (maximum != -1 && ret.length() > maximum)
            ret = ret.substring(0, maximum);
        return ret;
    } // getString

    /**
     * Converts to a java.sql.Time object.
     * 
     * @return java.sql.Time object
     */
    public Time getTime() throws SQLException
    {
        // Returns the held object itself, not a copy.
        return timeValue;
    } // getTime()    

    /**
     * Converts to a java.sql.Time object
     *
     * @param type SQL type of data
     *
     * @return java.sql.Time object
     */
    public Time getTime(int type, BaseExceptions ex) throws SQLException
    {
        // For TIMESTAMP, TIME and DATE a new Time is built from hour, minute and second, so
        // 10:15:30.250 comes back as 10:15:30.000. For -9999 and other types the held object is
        // returned.
        if (isNull == false && type != -9999)
        {
            // Rebuild the time from its fields
            if (type == Types.TIMESTAMP ||
                type == Types.TIME || 
                type == Types.DATE)
            {
                Time time = timeValue;
                return new Time(time.getHours(), time.getMinutes(),
                    time.getSeconds());
            }
        }

        if (isNull)
            return null;
        
        return timeValue;
    }
    
    /**
     * Converts to a java.sql.Time object with respect to the given SQL type,
     * offsetting the day to be relative to the given Calendar.
     * 
     * @param type SQL type of data
     * @param cal Calendar to shift date to
     *
     * @return java.sql.Time object
     */
    public Time getTime(int type, Calendar cal, BaseExceptions ex)
        throws SQLException
    {
        if (isNull)
            return null;
        
        return adjustTime(timeValue, cal, false);
    }
    
    /**
     * Returns as DateTimeValue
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
            if (type == Types.TIMESTAMP ||
                type == Types.TIME ||
                type == Types.DATE)
            {
                // The default Calendar takes the time of day, including milliseconds. Only the
                // year, month and day fields are overwritten below.
                Calendar cal = Calendar.getInstance();
                cal.setTime(timeValue);
                
                // Date mode 2 takes today's date, otherwise 1970-01-01 is used
                if(connection.getDateMode() == 2)
                {
                    Date today = new Date(System.currentTimeMillis());
                    cal.set(Calendar.YEAR, today.getYear() + 1900);
                    cal.set(Calendar.MONTH, today.getMonth());
                    cal.set(Calendar.DAY_OF_MONTH, today.getDate());
                }
                else
                {
                    cal.set(Calendar.YEAR, 1970);
                    cal.set(Calendar.MONTH, 0);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                }

                return new DateTimeValue(cal, 0);
            }
        }

        if (isNull)
            return null;

        // For -9999 and other types the date is always 1970-01-01, whatever the date mode.
        try
        {    
            DateTimeValue value = null;
            Calendar cal = Calendar.getInstance();
            cal.setTime(timeValue);
            cal.set(Calendar.YEAR, 1970);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            value = new DateTimeValue(cal, 0);
            return value;
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    } // getTimestamp()
    
    /**
     * Returns as DateTimeValue with respect to the given SQL type,
     * offsetting the day to be relative to the given Calendar.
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

        // The shifted time goes through the connection's converter. The type-specific rules of the
        // converted object's getTimestamp then apply.
        return (connection.implConnection.createObjectHandler(12,
                                      TypeConstants.INSTANCE,
                                      adjustTime(timeValue, cal, false))).getTimestamp(type, ex);
    } // getTimestamp()
    
    /**
     * Sends this data out via the given output stream.
     *
     * @param streamMgr the stream manager object used to send this column's 
     * data to the database
     *
     */ 
    public void writeValue(DataWriter streamMgr)
        throws SQLException
    {
        // Wire form: a boolean null flag, followed by the epoch milliseconds only when the value
        // is not null.
        streamMgr.writeBoolean(isNull);

        if (!isNull)
        {
            streamMgr.writeLong(timeValue.getTime());
        }
    } // writeValue()

    /**
     * Gets the data value via the given input stream.
     *
     * @param streamMgr the stream manager object used to get this column's 
     * data from the database
     *
     */
    public void readValue(ValueReader streamMgr)
        throws SQLException
    {
        isNull = streamMgr.readBoolean();
        
        if (!isNull)
        {
            long val = streamMgr.readLong();
            // Rebuilt from the same millisecond count that writeValue sends.
            timeValue = new Time(val);
        }

        cached = false;
        params = null;
    } // readValue()
}
