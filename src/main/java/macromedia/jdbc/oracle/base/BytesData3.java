package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Base class for date/time values that are held as raw bytes.
 *
 */
public abstract class BytesData3 extends BaseData
{
    private static String footprint = "$Revision$";

    // Raw data holder
    protected byte[] data;

    // When set, values are rendered through the timestamp form
    // instead of as a time.
    protected boolean useTimestamp;

    /**
     * Streams are wrapped unless setWrapStreams(false) turns it off. With wrapping off,
     * getBinaryStream returns a bare ByteArrayInputStream and ignores maximum.
     */
    private boolean wrapStreams = true;

    /**
     * Default constructor
     */
    public BytesData3()
    {
    }

    /**
     * Sets whether returned streams are wrapped.
     */
    @Override
    public void setWrapStreams(boolean useBuffering)
    {
        wrapStreams = useBuffering;
    }

    /**
     * Copies contents of given BaseData object into this one.
     *
     * @param data source BaseData object
     *
     * @see #restoreFromParams
     */
    @Override
    public void copyFrom(BaseData data) throws SQLException
    {
        // isNull is tested after the base copy, so the byte array is taken only when the copied
        // state is non-null.
        super.copyFrom(data);

        if (!isNull)
        {
            if (data instanceof BytesData3)
            {
                BytesData3 source = (BytesData3)data;
                // The array is shared, not cloned; readValue always reads into a new array, so a
                // later row does not show through both objects.
                this.data = source.data;
            }
            else
            {
                // Only a non-null source of another class is rejected. A null source of any
                // BaseData class is accepted.
                throw new SQLException(
                    "It is a development-time error to call 'populate' with " +
                    "this BaseData object.", "HY000");
            }
        }
    }

    /**
     * Called when a cached prepared statement is reused as the parameters
     *   hold new values.
     *
     */
    @Override
    protected void restoreFromParams() throws SQLException
    {
        // params[0] must be a byte[] or null; any other type throws ClassCastException.
        byte[] array = (byte[])params[0];
        if (array == null)
        {
            isNull = true;
        }
        else
        {
            isNull = false;
        }
        // A null array leaves data null, matching isNull.
        data = array;
    }

    /**
     * Sets this object equivalent to SQL NULL of the given type.
     *
     * @param type the value of the NULL
     */
    @Override
    public void setNull(int type) throws SQLException
    {
        // Ensure that this data type is compatible.
        if (!supportsType(type))
        {
            throw new SQLException("It is a development-time error to " +
                "specify this type to 'setNull' on this BaseData object.",
                "HY000");
        }

        // The type is stored only after supportsType accepts it. A rejected type leaves every field
        // as it was.
        isNull = true;
        this.type = type;
        data = null;
        cached = false;
        params = null;
    } // setNull()

    /**
     * Resets this object to be equivalent to SQL NULL of the result set
     * column type. Used for result sets.
     *
     */
    @Override
    public void reset()
    {
        isNull = true;
        data = null;
        cached = false;
        params = null;
    }

    /**
     * Sets bytes into this object.
     *
     * @param value value of object
     * @param index index into value
     * @param length length of data in value to put into this object
     * @param isInput true if this object is for an input parameter
     * @param type java.sql.Types value
     */
    @Override
    public void setBytes(byte[] value, int index, int length,
        boolean isInput, int type)
    {
        // The whole array is kept by reference. index and length are not applied to it.
        this.type = type;
        cached = false;
        params = null;

        if (value == null)
        {
            isNull = true;
            data = null;
        }
        else
        {
            isNull = false;
            data = value;
        }
    } // setBytes()

    /**
     * Sets value into this from given Object.
     *
     * @param type SQL type of data
     * @param value new value for this object
     */
    @Override
    public void setObject(int type, Object value) throws SQLException
    {
        this.type = type;
        cached = false;
        params = null;

        if (value == null)
        {
            isNull = true;
            data = null;
        }
        else
        {
            isNull = false;
            // A non-null value must be a byte[], or this cast throws ClassCastException.
            data = (byte[])value;
        }
    }

    /**
     * Saves bytes into this object.
     *
     * @param value value of object
     * @param index index into value
     * @param length length of data in value to put into this object
     */
    @Override
    public void setBytes(byte[] value, int index, int length)
        throws SQLException
    {
        // The current type is kept
        setObject(type, value);
    }

    /**
     * Returns saved object.
     *
     * @return saved object
     */
    @Override
    public Object getObject() throws SQLException
    {
        // The class of the result depends on useTimestamp: a DateTimeValue when it is set, a
        // java.sql.Time otherwise.
        if (isNull)
        {
            return null;
        }

        Object value;
        if(useTimestamp)
        {
            value = createDateTime();
        }
        else
        {
            value = toTime();
        }

        return value;
    }

    /**
     * Returns stored data.
     *
     * @return stored data
     */
    @Override
    public byte[] getBytes() throws SQLException
    {
        // This is the held array itself, not a copy. A caller that writes into it changes this
        // value.
        return(byte[])data;
    }

    /**
     * Returns stored data.
     *
     * @param maximum the maximum length of the value to return,
     * where -1 means unlimited.
     *
     * @return stored data
     */
    @Override
    public byte[] getBytes(
        int maximum,
        ConversionContext cc,
        BaseExceptions ex)
        throws SQLException
    {
        if (isNull)
            return null;

        try
        {
            byte[] ret = (byte[])data;
            // The original array is returned when it fits. Otherwise only the first maximum bytes
            // go into a new array: maximum 4 over 10 bytes gives the first 4.
            if (maximum != -1 && ret.length > maximum)
                System.arraycopy(ret, 0, (ret = new byte[maximum]), 0, maximum);
            return ret;
        }
        catch(Exception e)
        {
            // SQLException passes through unchanged. Any other failure, such as a bad cast or a
            // decode error, is reported as error 6024.
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    } // getBytes

    /**
     * Converts this object to a String.
     *
     * @return string representation of this object
     */
    @Override
    public String getString() throws SQLException
    {
        // The timestamp form is formatted with the connection's conversion context. The time form
        // uses getString.
        if (isNull)
        {
            return null;
        }

        DateTimeValue dtValue = createDateTime();
        if(useTimestamp)
        {
            return dtValue.format(connection.conversionContext, -1);
        }

        return dtValue.toStringValue();
    }

    /**
     * Converts this object to a String.
     *
     * @param maximum the maximum length of the String to return,
     *  where -1 means unlimited
     * @return string representation of this object
     */
    @Override
    public String getString(int maximum, BaseExceptions ex)
        throws SQLException
    {
        if (isNull)
        {
            return null;
        }

        try
        {
            String ret;
            DateTimeValue dtValue = createDateTime();
            if(useTimestamp)
            {
                ret = dtValue.format(connection.conversionContext, -1);
            }
            else
            {
                ret = dtValue.toStringValue();
            }

            // Truncation keeps the leading characters: maximum 5 on "12:34:56" gives "12:34".
            if (maximum != -1 && ret.length() > maximum)
                ret = ret.substring(0, maximum);
            return ret;
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    } // getString()

    /**
     * Converts to a java.sql.Time object.
     *
     * @return java.sql.Time object
     */
    @Override
    public Time getTime() throws SQLException
    {
        if (isNull)
            return null;
        return toTime();
    } // getTime()

    /**
     * Converts to a java.sql.Time object
     *
     * @param type SQL type of data
     *
     * @return java.sql.Time object
     */
    @Override
    public Time getTime(int type, BaseExceptions ex) throws SQLException
    {
        if (isNull)
            return null;

        try
        {
            return toTime();
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    } // getTime()

    /**
     * Converts to a java.sql.Time object with respect to the given SQL type,
     * offsetting the day to be relative to the given Calendar.
     *
     * @param type SQL type of data
     * @param cal Calendar to shift date to
     *
     * @return java.sql.Time object
     */
    @Override
    public Time getTime(int type, Calendar cal, BaseExceptions ex)
        throws SQLException
    {
        if (isNull)
            return null;

        try
        {
            // The type is passed on, but getTime(int, BaseExceptions) here converts the same way
            // for every type. adjustTime then moves the result relative to cal.
            Time ret = getTime(type, ex);
            return adjustTime(ret, cal, false);
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    } // getTime()

    /**
     * Returns as DateTimeValue
     *
     * @param type SQL type of data
     *
     * @return DateTimeValue object
     */
    @Override
    public DateTimeValue getTimestamp(int type, BaseExceptions ex)
        throws SQLException
    {
        if (isNull)
            return null;

        try
        {
            return createDateTime();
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
    @Override
    public DateTimeValue getTimestamp(int type, Calendar cal, BaseExceptions ex)
        throws SQLException
    {
        if (isNull)
            return null;

        try
        {
            DateTimeValue value = createDateTime();
            // In the time form, fractional seconds are dropped (0 nanos) and the fields are
            // rebuilt in cal before withCalendar applies it.
            if (!useTimestamp)
            {
                // Rebuild the value in the given calendar.
                value = new DateTimeValue(value.getFullYear(), value.getMonth(), value.getDay(),
                                          value.getHours(), value.getMinutes(), value.getSeconds(),
                                          0, cal);
            }

            return DateTimeValue.withCalendar(value, cal);
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    } // getTimestamp()

    /**
     * Returns stored stream.
     *
     * @param maximum the maximum data length of the stream to return,
     * where -1 means unlimited.
     * @param connection BaseConnection instance
     * @param ex BaseExceptions for locale specific error messages
     *
     * @return stored data
     */
    @Override
    public InputStream getBinaryStream(
        int maximum,
        BaseConnection connection, BaseExceptions ex)
        throws SQLException
    {
        if (isNull)
            return null;

        try
        {
            // The stream reads the held array directly, so it sees any later change to that array.
            InputStream source =
                (InputStream) new ByteArrayInputStream(((byte[])data));

            final int availBytes = ((byte[])data).length;
            // With wrapping on, the stream is always wrapped in a LobInputStream sized to the full
            // array length.
            if (source != null && wrapStreams)
            {
                if (!(source instanceof LobInputStream))
                {
                    source =
                        new LobInputStream(source, availBytes, connection, ex);
                }

                // A limit is set only for a real maximum. -1 leaves the full length readable.
                if (maximum != -1)
                    ((LobInputStream)source).maxCount = maximum;
            }
            return source;
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    }

    /**
     * Returns stored stream.
     *
     * @param maximum the maximum data length of the stream to return,
     * where -1 means unlimited.
     * @param connection BaseConnection instance
     * @param ex BaseExceptions for locale specific error messages
     * @param checkCustomBinaryTypes check for types like NetBinary, ODBCBinary
     *
     * @return stored data
     */
    @Override
    public InputStream getBinaryStream(
        int maximum,
        BaseConnection connection, BaseExceptions ex, boolean checkCustomBinaryTypes)
        throws SQLException
    {
        if (isNull)
            return null;

        try
        {
            // Builds the stream with the same steps as getBinaryStream.
            InputStream source =
                (InputStream) new ByteArrayInputStream(((byte[])data));

            final int availBytes = ((byte[])data).length;
            if (source != null && wrapStreams)
            {
                if (!(source instanceof LobInputStream))
                {
                    source =
                        new LobInputStream(source, availBytes, connection, ex);
                }

                if (maximum != -1)
                    ((LobInputStream)source).maxCount = maximum;
            }
            return source;
        }
        catch(Exception e)
        {
            if (e instanceof SQLException)
                throw((SQLException)e);

            throw ex.createByCode(6024);
        }
    }

    /**
     * Sends this data out via the given output stream.
     *
     * @param streamMgr the stream manager object used to send this column's
     * data to the database
     *
     * @see DataWriter
     */
    @Override
    public void writeValue(DataWriter streamMgr)
        throws SQLException
    {
        if (isNull)
        {
            // Wire form: an int length, then that many bytes, with -1 as the null marker. 7 bytes
            // are sent as writeInt(7) and then the 7 bytes.
            streamMgr.writeInt(-1);
        }
        else
        {
            streamMgr.writeInt(data.length);
            streamMgr.writeBytes(data, 0, data.length);
        }
    } // writeValue()

    /**
     * Gets the data value via the given input stream.
     *
     * @param streamMgr the stream manager object used to get this column's
     * data from the database
     *
     * @see ValueReader
     */
    @Override
    public void readValue(ValueReader streamMgr)
        throws SQLException
    {
        // Reads back the form writeValue sends: -1 for null, otherwise a length followed by the
        // bytes.
        int len = streamMgr.readInt();

        if (len == -1)
        {
            // the value in the column is null, flag as null
            isNull = true;
        }
        else
        {
            // Always a new array, since the current one may be shared with copies
            data = new byte[len];
            streamMgr.readBytes(data, 0, len);
            isNull = false;
        }
        // Any value saved for restoreFromParams is dropped once a value has been read.
        cached = false;
        params = null;
    } // readValue()

    /**
     * 
     * @return the stored value as a DateTimeValue.
     */
    abstract DateTimeValue createDateTime();

    /**
     * Converts the stored value to a java.sql.Time.
     * @return The converted Time value.
     */
    Time toTime() {
        // Only hour, minute and second are used. The deprecated Time(int,int,int) constructor
        // places them on 1970-01-01 in the default time zone and drops fractions.
        DateTimeValue value = createDateTime();
        return new Time(value.getHours(),
                        value.getMinutes(),
                        value.getSeconds());    
    }
}
