/*
 * Holds one column or parameter value by delegating storage and conversion to a BaseData handler
 * obtained from the connection's implConnection. Each setter keeps the current handler when its
 * supportsType accepts the requested type code, otherwise asks the connection for a new one, and
 * then marks the value dirty. Getters forward to the handler, and many pass this object's sqlType
 * or Calendar along. The dirty flag separates a value that was never set from one that was, and
 * isNull reports null unless a value has been set and a handler exists. copyFrom and the copy
 * constructor carry another value's handler data and fields into this one.
 */
package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Properties;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.RawBytes;

/**
 *
 *
 *  Implements a Column value.
 *  Holds a column or parameter value of a particular data type.
 *
*/

public class ColumnValue  implements DataFormat
{
	/** Our CVS "signature" */
    private static String footprint = "$Revision$";

    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    /**
     * Equal to Integer.MAX_VALUE, the value sqlType starts with, so a value built without a type
     * compares equal to this constant.
     */
    public static final int UNSET_SQL_TYPE = 2147483647;

	/**
	 * Every new handler is created through connection.implConnection, so any setter that needs a
	 * new handler depends on this connection.
	 */
	private BaseConnection connection;	//Connection it is associated to , needed to call converter.

    public int sqlType = Integer.MAX_VALUE;
    /**
     * Stays -1 until a constructor or copyFrom supplies a scale; getScale returns it unchanged.
     */
    public int scale = -1;
    public int length;
    public String name;					// column name, if any
    public Calendar calendar;				// for temporal columns
    public ConversionContext charset;			// for string columns
    public String charsetName;				// for string columns
    /**
     * Constructors that take no value leave it false, value constructors and each setter below set
     * it true, reset clears it, and copyFrom copies it.
     */
    private boolean dirty; 					// whether a value has been set

    /**
     * Null means no value is held. Setters replace it whenever supportsType rejects the requested
     * type code.
     */
    private BaseData accessor;
	public String text = null;

    /** Constructor for an empty column */
    public ColumnValue (BaseConnection connection)
    {
		// No handler is created here; the first setter creates one.
		this.connection = connection;
		this.dirty = false;
    }

    public ColumnValue (int sqlType, BaseConnection connection)
    {
		this.connection = connection;
		this.sqlType = sqlType;
		this.dirty = false;
    }

    public ColumnValue (int sqlType, int scale, BaseConnection connection)
    {
		this.connection = connection;
		this.sqlType = sqlType;
		this.scale = scale;
		this.dirty = false;
    }

    /** Make a copy of the given column value. */
    public ColumnValue (ColumnValue that, BaseConnection connection) throws SQLException
    {
		this.connection = connection;
		// The handler is built from that.getType() before copyFrom runs, so copyFrom's
		// supportsType check normally keeps it; when that holds null, copyFrom discards it and
		// leaves accessor null.
		this.accessor = connection.implConnection.createHandler (that.getType(), this);
		this.copyFrom (that, connection);
    }

    public ColumnValue(int sqlType, int valueType, Object value, BaseConnection connection) throws SQLException
    {
		this.connection = connection;
		this.sqlType = sqlType;
		// valueType chooses the handler and the value is stored when it is created, while sqlType
		// is kept separately; dirty is true so isNull asks the handler.
		this.accessor = connection.implConnection.createObjectHandler (valueType, this, value);
		this.dirty = true;
    }

    public ColumnValue(int sqlType, int valueType, Object value, int scale, BaseConnection connection) throws SQLException
    {
		this.connection = connection;
		this.sqlType = sqlType;
		this.scale = scale;
		this.accessor = connection.implConnection.createObjectHandler (valueType, this, value);
		this.dirty = true;
    }

    public ColumnValue(int sqlType, int valueType, Object value, Calendar calendar, BaseConnection connection) throws SQLException
    {
		this.connection = connection;
		this.sqlType = sqlType;
		this.calendar = calendar;
		this.accessor = connection.implConnection.createObjectHandler (valueType, this, value);
		this.dirty = true;
    }

    public void copyFrom (ColumnValue from, BaseConnection connection) throws SQLException
    {
		// A null source, including a never-set one since isNull reports true while dirty is false,
		// leaves this value with no handler at all.
		if (from.isNull())
			this.accessor = null;
		else
		{
			// An existing handler that accepts the source's type is reused and filled from the
			// source handler, so no new handler is allocated.
			if (this.accessor == null || !this.accessor.supportsType (from.getType()))
				this.accessor = this.connection.implConnection.createHandler (from.getType(), this);

			this.accessor.copyFrom(from.accessor);
		}

		// These fields are copied whether or not the source is null; dirty is copied too, so a
		// copy of a reset value also reads as unset. length, charset and charsetName keep this
		// object's values.
		this.sqlType = from.sqlType;
		this.scale = from.scale;
		this.calendar = from.calendar;
		this.name = from.name;
		this.dirty = from.dirty;
		this.text = from.text;
    }

    public Time getTime(BaseExceptions exceptions)  throws SQLException
    {
       // Passes this value's own sqlType; getTimeAt passes the caller's type instead. Like the
       // other plain delegating getters, it needs a handler and throws NullPointerException when
       // accessor is null.
       return this.accessor.getTime(sqlType, exceptions);
    }

    public Date getDate(BaseExceptions exceptions)  throws SQLException
    {
       return this.accessor.getDate(sqlType,exceptions);
    }

    public DateTimeValue getLocator(BaseExceptions exceptions)  throws SQLException
    {
       // Returns a DateTimeValue through the handler's getTimestamp with sqlType, unlike
       // getTimestamp, which returns java.sql.Timestamp.
       return this.accessor.getTimestamp(sqlType,exceptions);
    }

    public java.sql.Timestamp getTimestamp(BaseExceptions exceptions)  throws SQLException
    {
       return this.accessor.getTimestamp(exceptions);
    }

    public java.sql.Timestamp getTimestampInZone (Calendar cal, BaseExceptions exceptions)  throws SQLException
    {
       return this.accessor.getTimestamp(cal,exceptions);
    }

    /**
     * Create a ConversionContext from this field value.
     */
    @Override
    public ConversionContext createDecoder (Properties props)
    {
		ConversionContext ret = null;

		// An explicit charset wins over charsetName. With neither set, or when getConverter throws
		// OracleException, the result is null, so callers must allow for it.
		if (this.charset != null)
			ret = this.charset;
		else if (this.charsetName != null)
		{
			try {
				ret = ConversionContext.getConverter (this.charsetName, props);
			} catch (OracleException e) {}
		}

		return ret;
    }

	/**
	* return connection
	*/
	public BaseConnection getConnection()
	{
		return this.connection;
	}

	/**
	* return type
	*/
	public int getType()
	{
		// Reports 0 when no handler is held, for example after a null was copied in or
		// setNullOfType dropped the handler.
		return accessor == null ? 0 : accessor.getType();
	}

	/**
	* return isNull
	*/
	public boolean isNull()
	{
		// Only when dirty is true and a handler exists does the handler decide. Example: after
		// reset() the handler keeps its data but dirty is false, so this returns true.
		return this.dirty && this.accessor != null ? this.accessor.isNull() : true;
	}

	/**
	* return isModified
	*/
	public boolean isModified()
	{
		return this.dirty;
	}

	/**
	* reset
	*/
	public void reset()
	{
		// Clears only the flag; the handler and its data remain, and the next setter reuses them
		// if supportsType passes.
		this.dirty = false;
	}

	/**
	* Set null of type type
	*/
    public void setNullOfType (int type) throws SQLException
    {
        // A handler that accepts the type is kept and set to null so later setters of that type
        // can reuse it. Otherwise it is dropped, and isNull reports true through the null
        // accessor.
        if (accessor != null)
        {
			if (accessor.supportsType (type))
				accessor.setNull();
			else
                accessor = null;
		}

		dirty = true;
	}

	public BaseData getAccessor()
	{
		return accessor;
	}

	public void setObject(Object v) throws SQLException
	{
		if (v == null)
	    {
			// Without a handler only dirty changes; isNull still reports true because accessor is
			// null.
			if (accessor != null)
				accessor.setNull();
	    }
		else if (this.accessor == null)
		{
			// createHandlerFor chooses the handler from the value itself. An existing handler
			// instead gets setValue with no supportsType check, so it must convert whatever it is
			// given.
			accessor = connection.implConnection.createHandlerFor (v, this);
		}
		else
			this.accessor.setValue(v);

		this.dirty = true;
	}

	public void setTypedObject(int type, Object v) throws SQLException
	{
		if (v == null)
	    {
			if (accessor != null)
			{
				// Unlike setObject, a null here drops a handler that does not accept the given
				// type.
				if (accessor.supportsType (type))
					accessor.setNull();
			    else
	                accessor = null;
	        }
	    }
		else if (this.accessor == null || !this.accessor.supportsType (type))
		{
			// createObjectHandler stores v while creating the handler, so no separate set call
			// follows on this path.
			accessor = connection.implConnection.createObjectHandler (type, this, v);
		}
		else
			this.accessor.setObject (type, v);

		this.dirty = true;
	}


	public void setAccessor(BaseData a) throws SQLException
	{
		// The caller's handler is installed as given, with no type check, and isNull then depends
		// on it.
		accessor = a;
		dirty = true;
	}

	public ArrayRowResultSet getRef(int type, OracleStatement oracleStatement) throws SQLException
	{
		return accessor.getRef (type, oracleStatement);
	}

	public void setArray(Object[] v, int valueType) throws SQLException
	{
		// The handler is chosen by valueType, and the same code is passed to setArray.
		if (this.accessor == null || !this.accessor.supportsType( valueType))
			accessor = connection.implConnection.createHandler (valueType, this);

		accessor.setArray (v, valueType);
		dirty = true;
	}

	public AbstractArrayData getOracleArray(BaseExceptions mg) throws SQLException
	{
		// Returns null without a handler, the handler itself when getType is 22, and otherwise an
		// SQLException built from code 6008.
		if (accessor == null)
			return null;
		else if (accessor.getType() == 22)
			return ((AbstractArrayData) accessor);

		throw  mg.createByCode  (6008);
	}

	public StructData getOracleStruct(BaseExceptions mg) throws SQLException
		{
		// This follows the same rule as getOracleArray: null when empty, and an error code when the
		// type does not match.
		if (accessor == null)
			return null;
		else if (accessor.getType() == 23)
			return ((StructData) accessor);

		throw  mg.createByCode  (6008);
	}

	public java.io.InputStream getAsciiStream(int maxColumnLen, BaseConnection c, BaseExceptions exceptions) throws SQLException
	{
		return  accessor.getAsciiStream (maxColumnLen, c, exceptions);
	}

	public java.io.InputStream getAsciiStreamValue() throws SQLException
	{
		return accessor.getAsciiStream();
	}

	public BigDecimal getBigDecimal(int v, BaseExceptions mg) throws SQLException
	{
		return accessor.getBigDecimal(v, mg);
	}


	public BigDecimal getBigDecimalValue(BaseExceptions exceptions) throws SQLException
	{
		return accessor.getBigDecimal(exceptions);
	}



   /** Sets a BigDecimal value. */
   public void setBigDecimal(BigDecimal v) throws SQLException
   {
		// createObjectHandler stores the value when it builds the handler, so setBigDecimal is
		// called only on an existing handler.
		if (this.accessor == null || !this.accessor.supportsType ( 8))
			accessor = this.connection.implConnection.createObjectHandler (8, this, v);
		else
			this.accessor.setBigDecimal(v);
		this.dirty = true;
   }


	public void setRawBytes(RawBytes rawBytes) throws SQLException
	{
		if (this.accessor == null|| !this.accessor.supportsType (21))
			this.accessor = this.connection.implConnection.createObjectHandler (21, this, rawBytes);
		else
		{
			// An existing handler gets the raw bytes through setBigNumber.
			this.accessor.setBigNumber(rawBytes);
		}
		this.dirty = true;
	}


	public InputStream getBinaryStream(int maxLength, BaseConnection conn, BaseExceptions mg) throws SQLException
	{
		return accessor.getBinaryStream(maxLength, conn, mg);
	}

	public InputStream getBinaryStreamValue() throws SQLException
	{
		return accessor.getBinaryStream();
	}



	public void setBinaryStream(InputStream in) throws SQLException
	{
		if (this.accessor == null || !this.accessor.supportsType ( 14))
			this.accessor = connection.implConnection.createObjectHandler ( 14, this, in);
		else
			this.accessor.setStream(in);

		this.dirty = true;
	}

	public Blob getBlob( BaseConnection conn, BaseExceptions exceptions) throws SQLException
	{
		return accessor.getBlob(conn, exceptions);
	}

	public Blob getBlobValue() throws SQLException
	{
		return accessor.getBlob();
	}

	public void setLobChannel(BlobBase b) throws SQLException
	{
		if (this.accessor == null || !this.accessor.supportsType ( 19))
		{
			this.accessor =  connection.implConnection.createObjectHandler (19, this, b);
		}
		else
			this.accessor.setLobLocator (b);

		this.dirty = true;
	}

	public boolean getBoolean(BaseExceptions exceptions) throws SQLException
	{
		return  accessor.getBoolean(exceptions);
	}

	public boolean getBooleanValue() throws SQLException
	{
		return accessor.getBoolean();
	}


	public void setBoolean(boolean v) throws SQLException
	{
		// createHandler builds an empty handler, so setBoolean runs on both paths; the other
		// createHandler-based setters follow the same shape.
		if (this.accessor == null || !this.accessor.supportsType ( 9))
			this.accessor = connection.implConnection.createHandler ( 9, this);

		this.accessor.setBoolean(v);
		this.dirty = true;
	}


	public byte getByte(BaseExceptions exceptions) throws SQLException
	{
			return  accessor.getByte( exceptions);
	}


	public void setByte(byte v) throws SQLException
	{
		if (this.accessor == null || !this.accessor.supportsType ( 1))
			this.accessor = this.connection.implConnection.createHandler ( 1, this);

		this.accessor.setByte(v);
		this.dirty = true;

	}

	public byte[] getBytes(int v, BaseExceptions mg) throws SQLException
	{
		// Passes a null ConversionContext; getBytesWithCharset passes the caller's context
		// instead.
		return accessor.getBytes( v,(ConversionContext) null, mg);
	}


	public byte[] getBytesWithCharset(int v, ConversionContext c,  BaseExceptions mg) throws SQLException
	{
		return accessor.getBytes( v,c, mg);
	}


	public byte[] getBytesValue() throws SQLException
	{
		 return accessor.getBytes();
	}


	public void setBytes(byte[] v) throws SQLException
	{
		if (this.accessor == null || !this.accessor.supportsType (2))
			this.accessor = connection.implConnection.createHandler (2, this);

		this.accessor.setBytes(v);
		dirty = true;

	}

	public Reader getCharacterStream(int maxLength, BaseConnection conn, BaseExceptions mg) throws SQLException
	{
		return  accessor.getCharacterStream( maxLength,  conn, mg);
	}

	public Reader getCharacterStreamValue() throws SQLException
	{
		return accessor.getCharacterStream();
	}

	public void setCharacterStream(Reader c) throws SQLException
	{
		if (this.accessor == null || !this.accessor.supportsType ( 18))
			this.accessor = connection.implConnection.createHandler ( 18, this);

		accessor.setCharacterStream(c);
		dirty = true;

	}



	// get clob
	public Clob getClob(BaseConnection v, BaseExceptions mg) throws SQLException
	{
		return accessor.getClob( v, mg);
	}

	public Clob getClobValue() throws SQLException
	{
		return accessor.getClob();
	}

	// set clob
	public void setClobSource(ClobBase v) throws SQLException
	{
		if (this.accessor == null || !this.accessor.supportsType (20))
			this.accessor = connection.implConnection.createHandler ( 20, this);

		this.accessor.setLocator(v);
		dirty = true;
	}

	public Date  getDateInZone(Calendar c, BaseExceptions mg) throws SQLException
	{
		return  accessor.getDate(sqlType,c, mg);
	}


	public Date getDateAt(int v, BaseExceptions mg) throws SQLException
	{
		return accessor.getDate(v, mg);

	}

	public Date getDateValue() throws SQLException
	{
		return  accessor.getDate();
	}

	public double getDouble( BaseExceptions mg) throws SQLException
	{
		return  accessor.getDouble(mg);
	}


	public double getDoubleValue() throws SQLException
	{
		return  accessor.getDouble();
	}

	public void setDouble(double v) throws SQLException
	{
		int valueType =  7;
		if (this.accessor == null || !this.accessor.supportsType (valueType))
			this.accessor = connection.implConnection.createHandler (valueType, this);

		this.accessor.setDouble(v);
		this.dirty = true;
	}

	// get floats

	public float getFloat( BaseExceptions mg) throws SQLException
	{
		return accessor.getFloat(mg);
	}

	public float getFloatValue() throws SQLException
	{
		return accessor.getFloat();
	}


	public void setFloat(float v) throws SQLException
	{
		int valueType =  6;
		if (this.accessor == null || !this.accessor.supportsType (valueType))
			this.accessor = connection.implConnection.createHandler (valueType, this);

		accessor.setFloat(v);
		dirty = true;
	}


	// get integer
	public int getIntValue() throws SQLException
	{
		return accessor.getInt();
	}

	public int getInt( BaseExceptions mg) throws SQLException
	{
		return accessor.getInt(mg);
	}

	public void setInt(int v) throws SQLException
	{
		int valueType =  4;
		if (this.accessor == null || !this.accessor.supportsType (valueType))
			this.accessor = this.connection.implConnection.createHandler (valueType, this);

		this.accessor.setInt(v);
		this.dirty = true;
	}

	// get long
	public long getLong(BaseExceptions mg) throws SQLException
	{
		return accessor.getLong(mg);
	}

	public long getLongValue() throws SQLException
	{
		return accessor.getLong();
	}

	public void setLong(long v) throws SQLException
	{
		int valueType =  5;
		if (this.accessor == null || !this.accessor.supportsType (valueType))
			this.accessor = connection.implConnection.createHandler (valueType, this);

		this.accessor.setLong(v);
		this.dirty = true;

	}
	public void setRawBytesAt(byte v[],int valueType) throws SQLException
	{

		// The caller's valueType both chooses the handler and is passed to setBytes.
		if (this.accessor == null || !this.accessor.supportsType (valueType))
			this.accessor = connection.implConnection.createHandler (valueType, this);

		this.accessor.setBytes(v,valueType);
		this.dirty = true;

	}
	public void setStringAt(String v, int targetType) throws SQLException
	{
		if (this.accessor == null || !this.accessor.supportsType (targetType))
			this.accessor = connection.implConnection.createHandler (targetType, this);

		this.accessor.setString(v,targetType);
		this.dirty = true;

	}
	public void setBytesRange(byte[] src, int offset, int length, boolean bind_as_VC, int valueType) throws SQLException
		{
		if (this.accessor == null || !this.accessor.supportsType(valueType))
			this.accessor = connection.implConnection.createHandler(valueType, this);

		// Offset, length, the bind_as_VC flag and valueType reach the handler unchanged.
		this.accessor.setBytes(src,offset,length,bind_as_VC,valueType);
		this.dirty = true;
	}

	public void setStringWithFlag(String v,boolean flag, int targetType) throws SQLException
	{
		if (this.accessor == null || !this.accessor.supportsType (targetType))
			this.accessor = connection.implConnection.createHandler (targetType, this);

		this.accessor.setString(v,flag,targetType);
		this.dirty = true;

	}


	public Object getObject() throws SQLException
	{
		// Unlike the plain delegating getters, this returns null when no handler is held.
		return accessor == null ? null : accessor.getObject();
	}

	public Object getObjectOfType( int oracleType, int maxColumnLen, BaseConnection conn, BaseExceptions mg) throws SQLException
	{
				// Passes this value's sqlType alongside the caller's oracleType and length limit.
				return accessor.getObject ( oracleType, maxColumnLen, this.sqlType, conn, mg);
	}



	public short getShort( BaseExceptions mg) throws SQLException
	{
		return accessor.getShort(mg);
	}

	public short getShortValue() throws SQLException
	{
		return accessor.getShort();
	}

	public void setShort(short v) throws SQLException
	{
		if (this.accessor == null || !this.accessor.supportsType ( 3))
			this.accessor = connection.implConnection.createHandler ( 3, this);

		this.accessor.setShort(v);
		this.dirty = true;

	}

	public String getString(int v,BaseExceptions mg) throws SQLException
	{
		return accessor.getString(v, mg);
	}

	public String getStringValue() throws SQLException
	{
		return accessor.getString();
	}


	public void setString(String v) throws SQLException
	{
		if ( this.accessor == null || !this.accessor.supportsType (10))
			this.accessor = connection.implConnection.createHandler (10, this);

		this.accessor.setString(v);
		this.dirty = true;
	}


	// get time



	public Time getTimeInZone(Calendar c, BaseExceptions mg) throws SQLException
	{
		// Passes this value's own sqlType plus the caller's Calendar; getTimeAt passes the
		// caller's type without a Calendar.
		return  accessor.getTime(sqlType, c, mg);
	}


	public Time getTimeAt(int v, BaseExceptions mg) throws SQLException
	{
		return accessor.getTime(v,mg);
	}



	public DateTimeValue getLocatorInZone(Calendar c,BaseExceptions mg) throws SQLException
	{
		// Same as getLocator, but with the caller's Calendar.
		return  accessor.getTimestamp(sqlType, c, mg);
	}


	public DateTimeValue getLocatorAt(int v,BaseExceptions mg) throws SQLException
	{
		return accessor.getTimestamp(v,mg);
	}

	// set time
	public void setLocator(DateTimeValue v) throws SQLException
	{

		int valueType =  13;
		if (this.accessor == null || !this.accessor.supportsType (valueType))
			this.accessor = connection.implConnection.createHandler (valueType, this);

		this.accessor.setDateTime(v);
		this.dirty = true;
	}


	public java.io.InputStream getUnicodeStream() throws SQLException
	{
		return accessor.getUnicodeStream();
	}


	public InputStream getUnicodeStreamAt(int dataSource, BaseConnection c, BaseExceptions mg) throws SQLException
	{
		return accessor.getUnicodeStream(dataSource,c,mg);
	}


	public void setUnicodeStream(java.io.InputStream in) throws SQLException
	{
		if(this.accessor == null || !this.accessor.supportsType ( 17))
			this.accessor =  this.connection.implConnection.createHandler ( 17, this);

		accessor.setUnicodeStream(in);
		this.dirty = true;
	}

	public InputStream getStreamValue() throws SQLException
	{
		// Reads the same handler method as getBinaryStreamValue.
		return accessor.getBinaryStream();
	}


	public InputStream getStreamAt(int dataSource, BaseConnection c, BaseExceptions mg) throws SQLException
	{
		// Calls the handler's getBinaryStream with dataSource as its first argument, the same call
		// getBinaryStream makes with maxLength.
		return accessor.getBinaryStream(dataSource,c,mg);
	}


   // DataFormat methods.
	/**
	* return getScale
	*/
	@Override
	public int getScale()
	{
		return this.scale;
	}

	/**
	* return getPrecision
	*/
	@Override
	public int getPrecision()
	{
		return sqlType;
	}
	/**
	* return displaysize
	*/
	@Override
	public int getDisplaySize()
	{
		// Always 0; no display size is kept for values.
		return 0;
	}
}
