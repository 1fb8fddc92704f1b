/*
 * Holds a CLOB value as an untyped payload plus the isNull and type inherited from BaseData. The
 * payload may be a raw ClobBase locator, the BaseClob that replaced it, or any other object a
 * caller supplied. Values arrive through copyFrom, the setters, restoreFromParams or readValue.
 * Every read path goes through getClob, which swaps a ClobBase payload for a BaseClob wrapper once
 * and keeps that wrapper. Stream getters then put the Clob's stream inside a LobInputStream or
 * LengthLimitedReader, and any non-SQL failure on these paths surfaces as the exception built for
 * code 6024.
 */
package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

public class BaseLobData extends BaseData
{
    private static String footprint = "$Revision$";

    /**
     * Holds one of these: null, a ClobBase until getClob first runs, the BaseClob that replaced it,
     * or whatever object setObject or restoreFromParams stored; each reader casts it to Clob
     * or ClobBase as it needs.
     */
    protected Object payload;


    /**
     * Read only by the two Reader getters; the ASCII stream getters wrap their streams whatever
     * this flag says.
     */
    private boolean wrapStreams = true;

    // Creates an empty object with the CLOB type ID.
    public BaseLobData()
    {
        type = 20;
    }

    /**
     * Lets a caller such as DataConverter.getNClob fetch a bare Reader from getCharacterStream
     * and then switch wrapping back on; the flag keeps its value until the next call.
     */
    @Override
    public void setWrapStreams(boolean aValue)
    {
        wrapStreams = aValue;
    }

    // Populates this object from the specified BaseData object.  Any
    // other class than this one is read through getClob.
    @Override
    public void copyFrom(BaseData aData)
    throws SQLException
    {
        // The base copy runs first so that isNull already reflects the source when it is tested
        // below; a NULL source leaves payload as it was.
        super.copyFrom(aData);
        if (!isNull)
        {
            // The payload reference is shared, not copied, so both objects point at the same
            // locator or wrapper; a later getClob on either one replaces only its own field.
            if (aData instanceof BaseLobData)
                payload = ((BaseLobData)aData).payload;
            else
                payload = aData.getClob(connection, connection.exceptions);
        }
        // Forced after super.copyFrom so that whatever type ID was copied from the source never
        // survives.
        type = 20;
    }

    // Sets the value of this object from the first entry of the
    // params array.
    @Override
    protected void restoreFromParams() throws SQLException
    {
        // Expects params to hold at least one entry; any object type is accepted and stored as
        // is, with no check that it is a Clob.
        Object data = params[0];
        // Set the null flag....
        if (data == null)
            isNull = true;
        else
        {
            // Not null...
            isNull = false;
        }
        payload = data;
    }

    // Sets the value of this object to SQL NULL.  The specified type
    // ID must be one this object supports.
    @Override
    public void setNull(int type)
    throws SQLException
    {
        // Checked before any field changes, so a rejected type leaves the object exactly as it
        // was.
        if (!supportsType(type))
            throw new SQLException(
                "It is a development-time error to specify this type to "+
                "'setNull' on this BaseData object.",
                "HY000");
        isNull = true;
        this.type = type;
        payload = null;
        
        // Drop any pending parameter values.
        cached = false;
        params = null;
    }

    // Resets this object to a NULL value, keeping its type ID.
    @Override
    public void reset()
    {
        // No supportsType check happens here, unlike setNull.
        isNull = true;
        payload = null;
        
        // Drop any pending parameter values.
        cached = false;
        params = null;
    }

    // Sets the value of this object to the given ClobBase.  A null
    // value sets SQL NULL.
    @Override
    public void setLocator(ClobBase aValue)
    throws SQLException
    {
        // Set before the null test, so even a null locator leaves the type as CLOB.
        type = 20;
        
        // Drop any pending parameter values.
        cached = false;
        params = null;

        // Null value defaults to null.
        if (aValue == null)
        {
            isNull = true;
            payload = null;
        }
        else
        {
            isNull = false;
            // Stored raw; it becomes a BaseClob only when getClob is first called.
            payload = aValue;
        }
    }

    // Sets the value of this object from a Java object.  A null object
    // sets SQL NULL.  The given type ID is ignored; the type stays
    // CLOB.
    @Override
    public void setObject(int type, Object anObject)
    throws SQLException
    {
        // Null check...
        if (anObject == null)
            isNull = true;
        else
        {
            // A non-null object is kept as given, so a String or any other non-Clob object here
            // makes later getClob calls fail with the code-6024 error.
            payload = anObject;
            isNull = false;
        }
        
        // Applied on both branches, so the type argument never takes effect.
        this.type = 20;
        cached = false;
        params = null;
    }

    // Returns the value of this object as a Java object, or null for
    // SQL NULL.
    @Override
    public Object getObject()
    throws SQLException
    {
        if (isNull)
            return null;
        // Returns the payload in its current form, which is a ClobBase or a BaseClob depending on
        // whether getClob has run yet.
        return payload;
    }

    // Returns the value of this object as an InputStream of ASCII
    // bytes, or null for SQL NULL.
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
            // This variant never uses BaseClob.openAsciiStream; it always makes the plain Clob
            // call. getClob returns null only when isNull is set, and that case is already
            // excluded above.
            ret = getClob(aConnection, exceptions).getAsciiStream();

            // Wrapping here ignores wrapStreams. After the wrap, ret is a LobInputStream on both
            // branches, and that is what lets the maxLength cast below succeed. An aMaxLength of
            // -1 leaves maxLength as the constructor set it.
            if (ret != null)
            {
                // Wrap in a stream tied to the connection.
                if (!(ret instanceof LobInputStream))
                    ret = new LobInputStream(ret, -1, aConnection, exceptions);
                
                // Apply the maximum length, if given.
                if (aMaxLength != -1)
                    ((LobInputStream)ret).maxCount = aMaxLength;
            }
        }
        catch (Exception ex) {
            // Wrap in a SQLException, if needed
            if (ex instanceof SQLException)
                throw (SQLException)ex;
            // Reached for non-SQL failures, such as an IOException from the stream or a
            // ClassCastException from getClob; ex itself is not passed on.
            throw exceptions.createByCode(6024);
        }
        return ret;
    }

    // Returns the value of this object as an InputStream of ASCII
    // bytes, or null for SQL NULL.  The isCharToByteConversionRequired
    // flag is passed on when the value is a BaseClob.
    @Override
    public InputStream getAsciiStream(int aMaxLength,
                                      BaseConnection aConnection,
                                      BaseExceptions exceptions,
                                      boolean isCharToByteConversionRequired)
    throws SQLException
    {
        if (isNull)
            return null;

        InputStream ret = null;
        try {
            // This call also performs the one-time swap of a ClobBase payload for a BaseClob,
            // which is what makes the BaseClob branch below reachable.
            Clob aClob = getClob(aConnection, exceptions);

            // If we have a BaseClob, let it open the stream itself.
            if (aClob instanceof BaseClob)
                ret = ((BaseClob)aClob).
                    openAsciiStream(isCharToByteConversionRequired);
            else
                ret = aClob.getAsciiStream();

            // Same wrapping as in getAsciiStream: it ignores wrapStreams, and ret is a
            // LobInputStream by the time maxCount is set.
            if (ret != null)
            {
                // Wrap in a stream tied to the connection.
                if (!(ret instanceof LobInputStream))
                    ret = new LobInputStream(ret, -1, aConnection, exceptions);
                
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

    // Returns the value of this object as a Reader, or null for SQL
    // NULL.  The Reader is wrapped in a LengthLimitedReader unless
    // stream wrapping is turned off.
    @Override
    public Reader getCharacterStream(int aMaxLength,
                                      BaseConnection aConnection,
                                      BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;

        Reader ret = null;
        try {
            // Uses the plain Clob call even when the payload is a BaseClob, unlike
            // getCharacterStream.
            ret = getClob(aConnection, exceptions).getCharacterStream();

            // With wrapStreams off, the reader is returned exactly as the Clob produced it and
            // aMaxLength is ignored. Example: aMaxLength 101 gives maxCount 50 by integer
            // division.
            if (ret != null && wrapStreams)
            {
                // Wrap unlimited streams with a LengthLimitedReader
                if (!(ret instanceof LengthLimitedReader))
                    ret = new LengthLimitedReader(ret, -1, aConnection, exceptions);

                // The maximum length is given in bytes; halve it to
                // get characters.
                if (aMaxLength != -1)
                    ((LengthLimitedReader)ret).maxCount = aMaxLength / 2;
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

    // Returns the value of this object as a Reader, or null for SQL
    // NULL.  The isCharToByteConversionRequired flag is passed on when
    // the value is a BaseClob.
    @Override
    public Reader getCharacterStream(int aMaxLength,
                 BaseConnection aConnection,
                 BaseExceptions exceptions,
                 boolean isCharToByteConversionRequired)
    throws SQLException
    {
        if (isNull)
            return null;

        Reader ret = null;
        try {
            // Converting through getClob first means a BaseClob is present whenever the payload
            // started out as a ClobBase.
            Clob aClob = getClob(aConnection, exceptions);

            // If we have a BaseClob, let it open the stream itself.
            if (aClob instanceof BaseClob)
            {
                // Make sure the BaseClob has a connection.
                if (((BaseClob)aClob).connection == null)
                    ((BaseClob)aClob).connection = aConnection;
                
                // The connection above is filled in only when it is missing, so an existing one is
                // never replaced by aConnection.
                ret = ((BaseClob)aClob).
                    openCharacterStream(isCharToByteConversionRequired);
            }
            else
                ret = aClob.getCharacterStream();

            // Same limits as in getCharacterStream: an aMaxLength of 8 allows at most 4
            // characters, and -1 leaves the reader unlimited.
            if (ret != null && wrapStreams)
            {
                // Wrap unlimited streams with a LengthLimitedReader
                if (!(ret instanceof LengthLimitedReader))
                    ret = new LengthLimitedReader(ret, -1, aConnection, exceptions);

                // The maximum length is given in bytes; halve it to
                // get characters.
                if (aMaxLength != -1)
                    ((LengthLimitedReader)ret).maxCount = aMaxLength / 2;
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

    // Materializes the value of this object as a String, clipped to
    // aMaxSize characters if that is not -1.  NULL returns null.
    @Override
    public String getString(int aMaxSize,
                            BaseExceptions exceptions)
    throws SQLException
    {
        if (isNull)
            return null;
        String ret = null;
        try {
            // Uses this object's own connection field rather than one supplied by the caller.
            Clob clob = getClob(connection, exceptions);
            int lenValue = (int)clob.length();
            // Further clip lenValue if aMaxSize is explicitly specified,
            // but it should not be -1.
            if ((aMaxSize >= 0) && (lenValue > aMaxSize))
                lenValue = aMaxSize;
            // JDBC Clob positions start at 1. Example: for a 500-character Clob, aMaxSize 100
            // reads getSubString(1, 100), aMaxSize -1 reads all 500, and aMaxSize 0 yields an
            // empty string.
            ret = clob.getSubString(1, lenValue);
            // This second clip trims a Clob that returns more characters than were asked for.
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

    // Returns the payload as a Clob without converting it.
    @Override
    public Clob getClob()
    throws SQLException
    {
        // Unlike getClob, this method does not test isNull or wrap a ClobBase. The cast throws an
        // unwrapped ClassCastException when the payload is some other non-Clob object.
        return (Clob)payload;
    }
    
    // Returns the value of this object as a Clob, first replacing a
    // ClobBase payload with a BaseClob wrapping it.  NULL returns null.
    @Override
    public Clob getClob(BaseConnection conn, BaseExceptions exceptions)
    throws SQLException
    {
        // Checked before touching payload, so a NULL value never triggers the wrap.
        if (isNull)
            return null;

        Clob ret = null;
        // The replacement is stored back into payload. The first caller's conn and exceptions
        // therefore go into the BaseClob, and later calls reuse it whatever they pass.
        try {
            // See if there is a payload object that needs to be converted
            if (payload instanceof ClobBase)
                payload = new BaseClob((ClobBase)payload,
                    conn, exceptions);

            // A payload that is neither a Clob nor a ClobBase throws ClassCastException here, and
            // the catch turns that into the code-6024 error.
            ret = (Clob)payload;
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
     * Tries to close the payload's locator, also when getClob has wrapped it in a BaseClob, and
     * swallows any exception, including a ClassCastException when the payload holds something
     * else. It then always defers to the base releaseResources and returns that method's result.
     */
    @Override
    protected SQLException releaseResources(BaseExceptions exceptions)
    throws SQLException
    {
        // Close the payload; failures are ignored.
        try {
            if (payload != null)
                getLocator().close();
        }
        catch (Exception ex) { }

        return super.releaseResources(exceptions);
    }

    /**
     * The locator in payload, also when getClob has wrapped it in a BaseClob.
     */
    private ClobBase getLocator()
    {
        if (payload instanceof BaseClob)
            return ((BaseClob)payload).getNativeClob();
        return (ClobBase)payload;
    }

    // Tells whether the BaseData object can be bound as a parameter.
    @Override
    public boolean isStreamValue()
    {
        return true;
    }

    // Writes this object to the given DataWriter: the null flag,
    // followed by the payload when not null.
    @Override
    public void writeValue(DataWriter writer)
    throws SQLException
    {
        // The boolean comes first so that readValue can decide whether a locator follows.
        writer.writeBoolean(isNull);
        // Requires the payload to be a ClobBase, or a BaseClob wrapping one, since the locator is
        // taken out before writeValue is called.
        if (!isNull)
            writer.writeValue(getLocator());
    }

    // Reads an object from the given ValueReader, in the form written
    // by writeValue.
    @Override
    public void readValue(ValueReader reader)
    throws SQLException
    {
        // Must mirror writeValue: read a boolean, then read a locator only when that boolean is
        // false.
        isNull = reader.readBoolean();
        if (isNull)
            payload = null;
        else
            payload = reader.readLobLocator();

        // Drop any pending parameter values.
        cached = false;
        // Pending params are dropped so that the value just read stays in place.
        params = null;
    }
}
