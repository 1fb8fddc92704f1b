/*
 * Stores a time as text and parses it with java.sql.Time.valueOf, which expects hh:mm:ss, whenever
 * a typed value is asked for. All setters and readValue keep only the String, isNull and type.
 * Byte and stream getters encode the text as UTF-16BE and clip it to a caller limit, while the
 * calendar getters go through the inherited adjustTime or a new data object from the connection's
 * factory (createObjectHandler). Outside getObject, parse and encoding failures are reported as
 * the code-6024 error.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.ConversionContext;

// BaseData object that holds a time value in its String form.
public class BaseTimeData extends BaseData
{
    private static String footprint = "$Revision$";

    // This contains the String data that was assigned to this object
    // by the user if isNull is false.
    private String text;


    /**
     * Defaults to true; setWrapStreams is the only thing that changes it, and it controls both
     * byte stream getters.
     */
    private boolean wrapStreams = true;

    // Creates an empty object with the time type ID.
    public BaseTimeData()
    {
        type = 202;
    }

    /**
     * Switching this off makes getAsciiStream and getBinaryStream return a bare
     * ByteArrayInputStream and ignore aMaxLength.
     */
    @Override
    public void setWrapStreams(boolean aValue)
    {
        wrapStreams = aValue;
    }

    // Populates this object to be identical to the specified
    // BaseData object, which must be of the same class as this
    // object.
    @Override
    public void copyFrom(BaseData aData)
    throws SQLException
    {
        // Runs first so that isNull already reflects the source. A NULL source is accepted from
        // any class and clears text, while a non-NULL source must be a BaseTimeData.
        super.copyFrom(aData);
        if (!isNull)
        {
            // Make sure we are populating with an object of the same
            // class as us...
            if (!(aData instanceof BaseTimeData))
                throw new SQLException(
                    "It is a development-time error to call 'populate' with "+
                    "this BaseData object.",
                    "HY000");
            
            // Take the primitive value
            text = ((BaseTimeData)aData).text;
        }
        else
            text = null;
        // Reset after super.copyFrom, so the source's type ID is not kept.
        type = 202;
    }

    // Sets the value of this object from the first entry of the
    // params array.
    @Override
    protected void restoreFromParams() throws SQLException
    {
        // The cast throws ClassCastException for a non-String entry, and params must hold at
        // least one entry.
        String data = (String)params[0];
        // Set the null flag....
        if (data == null)
            isNull = true;
        else
        {
            // Not null...
            isNull = false;
        }

        text = data;
    }

    // Sets the value of this object to SQL NULL.  The specified type
    // ID must be one this object supports.
    @Override
    public void setNull(int type)
    throws SQLException
    {
        // Validated before any state changes, so a rejected type leaves the object as it was.
        if (!supportsType(type))
            throw new SQLException(
                "It is a development-time error to specify this type to "+
                "'setNull' on this BaseData object.",
                "HY000");
        isNull = true;
        this.type = type;
        text = null;

        // Drop any pending parameter values.
        cached = false;
        params = null;
    }

    // Sets the value of this object from a String with the type ID
    // given in aType.  A null String sets SQL NULL.
    @Override
    public void setString(String aValue, int aType)
    throws SQLException
    {
        // The caller's type ID is taken as is, without a supportsType check.
        type = aType;

        // Drop any pending parameter values.
        cached = false;
        params = null;

        // Null value defaults to null.
        if (aValue == null)
        {
            isNull = true;
            text = null;
        }
        else
        {
            isNull = false;
            text = aValue;
        }
    }
    
    // Sets the value of this object from a String object with the
    // given type ID.  A null object sets SQL NULL.
    @Override
    public void setObject(int type, Object anObject)
    throws SQLException
    {
        // The type is changed before the cast below, so a non-String object fails with
        // ClassCastException after the type and pending params have already been altered.
        this.type = type;
        // Drop any pending parameter values.
        cached = false;
        params = null;

        // Null pointer means SQL NULL
        if (anObject == null)
        {
            // Take the NULL value
            isNull = true;
            text = null;
        }
        else
        {
            // Take the primitive value
            isNull = false;
            text = (String)anObject;
        }
    }

    // Returns the value of this object as a java.sql.Time, or null for
    // SQL NULL.
    @Override
    public Object getObject()
    throws SQLException
    {
        if (isNull)
            return null;
        // Parses the trimmed text; a malformed value is reported as SQLException.
        Time ret;
        try {
            ret = Time.valueOf(text.trim());
        }
        catch (IllegalArgumentException ex) {
            throw new SQLException(ex.getMessage(), ex);
        }
        return ret;
    }

    // Returns the value of this object as UTF-16BE bytes, clipped to
    // aMaxSize bytes if that is not -1.  NULL returns null.
    @Override
    public byte[] getBytes(int aMaxSize,
               ConversionContext aConversionContext,
               BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        byte[] ret = null;

        try {
            ret = text.getBytes("UTF-16BE");
            // Clips by bytes, not characters. Example: "12:30:45" is 8 characters and 16 bytes,
            // and aMaxSize 5 keeps the first 5 bytes, splitting the third character in half.
            if ((aMaxSize != -1) && (ret.length > aMaxSize))
            {
                byte[] dst = new byte[aMaxSize];
                System.arraycopy(ret, 0, dst, 0, aMaxSize);
                ret = dst;
            }
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Returns the value of this object as a String, clipped to
    // aMaxSize characters if that is not -1.  NULL returns null.
    @Override
    public String getString(int aMaxSize, BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        String ret = null;
        try {
            ret = text;
            // Clips by characters: aMaxSize 5 turns "12:30:45" into "12:30".
            if ((aMaxSize != -1) && (ret.length() > aMaxSize))
                ret = ret.substring(0, aMaxSize);
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Returns the value of this object as an instance of
    // java.sql.Time.  NULL returns null.
    @Override
    public Time getTime(int aMaxSize, BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        Time ret = null;
        try {
            // Trimmed first so that surrounding spaces are tolerated; a malformed value becomes
            // the code-6024 error through the catch.
            ret = Time.valueOf(text.trim());
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    /**
     * Parses the trimmed text, passes the resulting Time and aCalendar to the inherited
     * adjustTime, and returns its result. NULL returns null and aMaxSize is unused.
     */
    @Override
    public Time getTime(int aMaxSize, Calendar aCalendar,
                                    BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        Time ret = null;
        try {
            // Translate the time into the given calendar.
            ret = adjustTime
                (Time.valueOf(text.trim()), aCalendar, false);
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Returns the value of this object as a DateTimeValue on
    // January 1, 1970.  NULL returns null.
    @Override
    public DateTimeValue getTimestamp(int aMaxSize,
                                          BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        DateTimeValue ret = null;
        try {
            Calendar cal = null;
            cal = Calendar.getInstance();
            // Time.valueOf places the time on the epoch day; the set calls pin the date fields
            // explicitly and leave the hour, minute and second from the text.
            cal.setTime(Time.valueOf(text.trim()));
            cal.set(Calendar.YEAR, 1970);
            cal.set(Calendar.MONTH, Calendar.JANUARY);
            cal.set(Calendar.DAY_OF_MONTH, 1);

            ret = new DateTimeValue(cal, 0);
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    /**
     * Parses the trimmed text, adjusts it with adjustTime for aCalendar, then has a new data
     * object of type 12 from the connection's createObjectHandler produce the DateTimeValue. This needs
     * the connection field to be set; a null connection raises NullPointerException, which the
     * catch turns into the code-6024 error.
     */
    @Override
    public DateTimeValue getTimestamp(int aMaxSize,
                                                  Calendar aCalendar,
                                                  BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        DateTimeValue ret = null;
        try {
            ret = connection.implConnection.createObjectHandler
                (12, TypeConstants.INSTANCE,
                adjustTime
                (Time.valueOf(text.trim()), aCalendar, false)).getTimestamp(aMaxSize, exceptions);
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Returns the value of this object as an InputStream of UTF-16BE
    // bytes.  NULL returns null.
    @Override
    public InputStream getAsciiStream(int aMaxLength,
                                      BaseConnection aConnection,
                                      BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        InputStream ret = null;
        try {
            byte[] buffer = null;
            // Despite the method name, the bytes are UTF-16BE, two per character, and no clipping
            // happens at this step.
            buffer = text.getBytes("UTF-16BE");

            // Create an input stream from the given byte array
            ret = new ByteArrayInputStream(buffer);
            int bufferLength = buffer.length;
            // ret is never null after the constructor, so only wrapStreams decides whether to
            // wrap. Example: "12:30:45" gives bufferLength 16, and aMaxLength 4 then sets
            // maxLength to 4.
            if (ret != null && wrapStreams)
            {
                // Wrap in a stream tied to the connection.
                if (!(ret instanceof LobInputStream))
                    ret = new LobInputStream(ret, bufferLength, aConnection, exceptions);

                // Apply the maximum length, if given.
                if (aMaxLength != -1)
                    ((LobInputStream)ret).maxCount = aMaxLength;
            }
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Returns the value of this object as an InputStream of UTF-16BE
    // bytes.  NULL returns null.
    @Override
    public InputStream getBinaryStream(int aMaxLength,
                                       BaseConnection aConnection,
                                       BaseExceptions exceptions,
                                       boolean isCharToByteConversionRequired)
    throws SQLException
    {
        if (isNull)
            return null;

        InputStream ret = null;
        try {
            byte[] buffer = null;

            // Holds the byte count handed to LobInputStream; the -1 start value is always
            // overwritten before use.
            int function = -1;

            // isCharToByteConversionRequired is not consulted, so the bytes match getAsciiStream
            // exactly.
            buffer = text.getBytes("UTF-16BE");

            // Create an input stream from the given byte array and
            // wrap it in a stream tied to the connection.
            ret = new ByteArrayInputStream(buffer);
            function = buffer.length;
            if (ret != null && wrapStreams)
            {
                // Wrap in a stream tied to the connection.
                if (!(ret instanceof LobInputStream))
                     ret = new LobInputStream(ret, function, aConnection, exceptions);
                // Apply the maximum length, if given.
                if (aMaxLength != -1)
                    ((LobInputStream)ret).maxCount = aMaxLength;
            }
        }
        catch(Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Writes this object to the given DataWriter; NULL is written as
    // the int -1.
    @Override
    public void writeValue(DataWriter writer)
    throws SQLException
    {
        // NULL and non-NULL values use different writer calls, writeInt(-1) and writeString.
        if (isNull)
            writer.writeInt(-1);
        else {
            writer.writeString(text);
        }
    }

    // Reads an object from the given ValueReader, in the form written
    // by writeValue.
    @Override
    public void readValue(ValueReader reader)
    throws SQLException
    {
        // A null String means SQL NULL
        String data = reader.readString();
        // A null String from readString is taken as SQL NULL; any other String, including an empty
        // one, is stored as a value.
        if (data == null)
        {
            isNull = true;
            text = null;
        }
        else
        {
            // Not null
            text = data;
            isNull = false;
        }
        // Drop any pending parameter values.
        cached = false;
        params = null;
    }

    // Returns the stored String value directly.
    @Override
    public String getString()
    throws SQLException
    {
        // Returns text even when isNull is set. Setting NULL, including copyFrom from a NULL
        // source, also clears the field, so this then returns null as well.
        return text;
    }
}
