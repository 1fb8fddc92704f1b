/*
 * Keeps a date as text and parses it with java.sql.Date.valueOf each time a typed value is
 * requested, so the text must follow the year-month-day form that Date.valueOf accepts. Setters,
 * copyFrom, restoreFromParams and readValue only store the String and isNull, and getString and
 * getString hand it back unchanged. Byte and stream getters encode the text as UTF-16BE, and
 * the calendar getters go through the inherited adjustDate or the connection's createObjectHandler.
 * Non-SQL failures inside the getters become the code-6024 error.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.ConversionContext;

// BaseData object that holds a date value in its String form.
public class BaseDateData2 extends BaseData
{
    private static String footprint = "$Revision$";

    // This contains the String data that was assigned to this object
    // by the user if isNull is false.
    private String text;


    /**
     * Only read; no method of this class assigns it after initialization, so both byte stream
     * getters always wrap.
     */
    private boolean wrapStreams = true;

    // Creates an empty object with the date type ID.
    public BaseDateData2()
    {
        type = 201;
    }

    // Populates this object to be identical to the specified
    // BaseData object, which must be of the same class as this
    // object.
    @Override
    public void copyFrom(BaseData aData)
    throws SQLException
    {
        // Runs first so that isNull already reflects the source. A NULL source is accepted from
        // any class and clears text, while a non-NULL source must be a BaseDateData2.
        super.copyFrom(aData);
        if (!isNull)
        {
            // Make sure we are populating with an object of the same
            // class as us...
            if (!(aData instanceof BaseDateData2))
                throw new SQLException(
                    "It is a development-time error to call 'populate' with "+
                    "this BaseData object.",
                    "HY000");
            
            // Take the primitive value
            text = ((BaseDateData2)aData).text;
        }
        else
            text = null;
        // Reset after super.copyFrom, so the source's type ID is not kept.
        type = 201;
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
        // Unlike the constructor and copyFrom, this takes the caller's type ID as is, without a
        // supportsType check.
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

    // Returns the value of this object as a java.sql.Date, or null for
    // SQL NULL.
    @Override
    public Object getObject()
    throws SQLException
    {
        // Parses the trimmed text; a malformed value is reported as SQLException.
        if (isNull)
            return null;
        Date ret;
        try {
            ret = Date.valueOf(text.trim());
        }
        catch (IllegalArgumentException ex) {
            throw new SQLException(ex.getMessage(), ex);
        }
        return ret;
    }

    // Returns the value of this object as UTF-16BE bytes.  NULL
    // returns null.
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
            // Every character becomes two bytes, so a 10-character value gives 20 bytes. aMaxSize
            // and aConversionContext are not consulted.
            ret = text.getBytes("UTF-16BE");
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Returns the value of this object as a String.  NULL returns
    // null.
    @Override
    public String getString(int aMaxSize, BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        String ret = null;
        try {
            // The text is returned unclipped whatever aMaxSize says.
            ret = text;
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
    // java.sql.Date.  NULL returns null.
    @Override
    public Date getDate(int aMaxSize, BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        Date ret = null;
        try {
            // Trimmed first so that surrounding spaces are tolerated; a malformed value becomes
            // the code-6024 error through the catch.
            ret = Date.valueOf(text.trim());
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
     * Parses the trimmed text, passes the resulting Date and aCalendar to the inherited
     * adjustDate, and returns its result. NULL returns null and aMaxSize is unused.
     */
    @Override
    public Date getDate(int aMaxSize, Calendar aCalendar,
                                    BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        Date ret = null;
        try {
            // Translate the date into the given calendar.
            ret = adjustDate
                (Date.valueOf(text.trim()), aCalendar, false);
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Returns the value of this object as a DateTimeValue with a time
    // of midnight.  NULL returns null.
    @Override
    public DateTimeValue getTimestamp(int aMaxSize,
                                          BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        DateTimeValue ret = null;
        try {
            // Clear the time component down to the milliseconds.
            Calendar cal = Calendar.getInstance();
            // Date.valueOf already yields a value at local midnight; the four set calls below pin
            // the time fields to zero whatever setTime produced.
            cal.setTime(Date.valueOf(text.trim()));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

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
     * Parses the trimmed text, adjusts it with adjustDate for aCalendar, then has a new data
     * object of type 11 from the connection's createObjectHandler produce the DateTimeValue. This needs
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
                (11, TypeConstants.INSTANCE,
                adjustDate
                (Date.valueOf(text.trim()), aCalendar, false)).getTimestamp(aMaxSize, exceptions);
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
            // Despite the method name, the bytes are UTF-16BE, two per character.
            buffer = text.getBytes("UTF-16BE");

            // Create an input stream from the given byte array
            ret = new ByteArrayInputStream(buffer);
            int bufferLength = buffer.length;
            // ret is never null after the constructor, so only wrapStreams decides whether to
            // wrap. The byte count is passed to LobInputStream, where BaseLobData passes -1.
            // Example: a 10-character value gives bufferLength 20, and aMaxLength 6 then sets
            // maxLength to 6.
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
            // isCharToByteConversionRequired is not consulted, so the bytes match getAsciiStream
            // exactly.
            buffer = text.getBytes("UTF-16BE");

            // Create an input stream from the given byte array
            ret = new ByteArrayInputStream(buffer);
            int bufferLength = buffer.length;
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
        // Returns text even when isNull is set. After setNull, setString(null), reading a null
        // or copyFrom from a NULL source it is null.
        return text;
    }
}
