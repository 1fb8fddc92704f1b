/*
 * Stores one string column value and serves it through the getter family: the string getters
 * return it as is or truncated, getBytes and the stream getters encode it, and the date, time and
 * timestamp getters parse it with DateTimeValue.parse. Values arrive through setString, setObject,
 * copyFrom, or restoreFromParams reading params[0]. setString, setObject, setNull and reset all
 * clear cached and params. The sized getters return null when isNull is set and turn any non-SQL
 * exception into error 6024; getDate, getTime and getTimestamp without arguments skip both steps.
 * The Calendar forms reuse the sized forms and then adjust the result.
 */
package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Holds a string value that the getters parse as a date/time, apart from getString,
 * getString and the stream getters. The type code is reset to 209 by the constructor and by
 * copyFrom.
 */
public class OracleStringData extends BaseData
{
	 static private String footprint = "$Revision$";
	
	private String value;
	private boolean streamable = true;
	private boolean dataFlag = true;
	
	
	public OracleStringData()
	{
		this.type = 209;
	}
	
	
	@Override
	public void setWrapStreams(boolean streamable)
	{
		this.streamable = streamable;
	}
	
	/**
	 * isNull is read after super.copyFrom has run, so the class check and the value copy apply
	 * only to a non-null source; a null source of any class passes the check.
	 */
	@Override
	public void copyFrom(BaseData data) throws SQLException
	{
		super.copyFrom(data);
		
		if( (!isNull))
		{
			// Safety check...
			if(!(data instanceof OracleStringData))
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
			
			OracleStringData sdBase = (OracleStringData) data;
			
			// Since Strings are immutable, there is no need to clone them
			this.value = sdBase.value;
		}
		
		this.type = 209;
	}
	
	
	@Override
	protected void restoreFromParams() throws SQLException
	{
		// A params[0] that is not a String throws ClassCastException here, before isNull or value
		// change.
		String str = (String) this.params[0];
		
		if(str == null)
			isNull = true;
		else
			isNull = false;
		
		this.value = str;
	}
	
	
	@Override
	public void setNull(int blankedType) throws SQLException
	{
		// The type check comes first, so a rejected type leaves every field as it was.
		if(!supportsType(blankedType))
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
		
		
		isNull = true;
		this.type = blankedType;
		
		this.value = null;
		cached = false;
		this.params = null;
		
	}
	
	
	/**
	 * Unlike setNull, reset leaves the type code as it was.
	 */
	@Override
	public void reset()
	{
		isNull = true;
		this.value = null;
		cached = false;
		this.params = null;
	}
	
	
	/**
	 * clearParams is not read. Pending params are always dropped, so a later load cannot
	 * overwrite this value.
	 */
	@Override
	public void setString(String str, boolean clearParams, int type) throws SQLException
	{
		this.type = type;
		cached = false;
		this.params = null;
		// dataFlag goes back to true on each setString call; setObject does not touch it.
		this.dataFlag = true;
		
		if(str == null)
		{
			isNull = true;
			this.value = null;
		}
		else
		{
			isNull = false;
			this.value = str;
		}
	}
	
	
	/**
	 * A non-String data object makes the cast throw ClassCastException before isNull or value
	 * change. The type and the cleared params are already set by then.
	 */
	@Override
	public void setObject(int type, Object data) throws SQLException
	{
		this.type = type;
		cached = false;
		this.params = null;
		
		if(data == null)
		{
			isNull = true;
			this.value = null;
		}
		else
		{
			isNull = false;
			this.value = (String)data;
		}
	}
	
	
	@Override
	public Object getObject() throws SQLException
	{
		if(isNull)
			return null;
		
		return DateTimeValue.parse(this.value);
	}
	
	
	@Override
	public byte[] getBytes(int maxfieldsize, ConversionContext conversionContext, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			// Encoding goes through encodeString with the caller's conversion context. The limit
			// counts bytes, not characters: with a limit of 4, a six-byte result keeps its first 4
			// bytes. A limit of -1 means no limit.
			byte[] result = encodeString(this.value, conversionContext, exs);
			if((maxfieldsize != -1) && (result.length > maxfieldsize))
			{
				byte[] output = new byte[maxfieldsize];
				System.arraycopy(result, 0, output, 0, maxfieldsize);
				result = output;
			}
			return result;
		}
		catch(Exception ex)
		{
			// SQLExceptions pass through unchanged, and any other failure, such as a parse error,
			// becomes error 6024; the same pattern closes every sized getter below.
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	
	/**
	 * This is the only getter here that does not check isNull. It returns value as stored, which
	 * can be stale after copyFrom from a null source.
	 */
	@Override
	public String getString() throws SQLException
	{
		return this.value;
	}
	
	
	@Override
	public String getString(int maxfieldsize, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			String str = this.value;
			
			// The limit counts characters: a value of 12:30:45 with a limit of 5 returns 12:30.
			if((maxfieldsize != -1) && (str.length() > maxfieldsize))
				str = str.substring(0, maxfieldsize);
			
			return str;
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	
	@Override
	public Date getDate() throws SQLException
	{
		// There is no isNull check and no wrapping here, so any exception from parse reaches the
		// caller as thrown.
		DateTimeValue cal = DateTimeValue.parse(this.value);
		
		return new Date(cal.getYear(), cal.getMonth(), cal.getDay());
	}
	
	
	@Override
	public Date getDate(int maxfieldsize, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			// The value is parsed untrimmed here and in the time getters, while the timestamp
			// getters trim it first.
			DateTimeValue cal = DateTimeValue.parse(this.value);
			
			return new Date(cal.getYear(), cal.getMonth(), cal.getDay());
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	
	@Override
	public Date getDate(int maxfieldsize, Calendar cal, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			// Null handling and parsing happen in the two-argument getDate; only its result is
			// handed with cal to adjustDate.
			return adjustDate( this.getDate(maxfieldsize, exs), cal, false);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	@Override
	public Time getTime() throws SQLException
	{
		DateTimeValue cal = DateTimeValue.parse(this.value);
		
		return new Time(cal.getHours(), cal.getMinutes(), cal.getSeconds());
	}
	
	
	@Override
	public Time getTime(int maxfieldsize, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			DateTimeValue cal = DateTimeValue.parse(this.value);
			
			return new Time(cal.getHours(), cal.getMinutes(), cal.getSeconds());
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	@Override
	public Time getTime(int maxfieldsize, Calendar cal, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			// As with getDate, the Calendar form reuses the two-argument getter and hands its Time
			// to adjustTime.
			return adjustTime( this.getTime(maxfieldsize, exs), cal, false);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	
	@Override
	public DateTimeValue getTimestamp() throws SQLException
	{
		// A null value makes trim throw NullPointerException, since this form does not check
		// isNull.
		return DateTimeValue.parse(this.value.trim());
	}
	
	
	@Override
	public DateTimeValue getTimestamp(int maxfieldsize, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			return DateTimeValue.parse(this.value.trim());
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	
	@Override
	public DateTimeValue getTimestamp(int maxfieldsize, Calendar cal, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
				// The trimmed value is parsed first, and DateTimeValue.withCalendar then combines
				// the parsed value with cal.
				return DateTimeValue.withCalendar(DateTimeValue.parse(this.value.trim()), cal);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	
	@Override
	public InputStream getBinaryStream(int maxfieldsize, BaseConnection connection, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			InputStream inputStream = null;
			int dataLength = 0;
			// String.getBytes() uses the platform default charset, not a conversion context, so
			// for non-ASCII text these bytes can differ from those returned by getBytes.
			byte[] result = this.value.getBytes();
				dataLength = result.length;
				inputStream = new java.io.ByteArrayInputStream(result);
			
			// If they asked for a streaming result, wrap it
			if((inputStream != null) && (this.streamable))
			{
				// If needed, wrap as streaming LOB data
				if( !(inputStream instanceof LobInputStream) )
					inputStream = new LobInputStream(inputStream, dataLength, connection, exs);
				
				// If needed, wrap as a 'limited stream'
				if(maxfieldsize != -1)
					((LobInputStream)inputStream).maxCount = maxfieldsize;
			}
			
			// When streamable is false, the plain array stream is returned and maxfieldsize is not
			// applied. Otherwise a LobInputStream over dataLength bytes carries maxfieldsize as
			// maxCount.
			return inputStream;
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	
	@Override
	public InputStream getBinaryStream(int maxfieldsize, BaseConnection connection, BaseExceptions exs, boolean rawUnicodeStream) throws SQLException
	{
		if(isNull)
			return null;
		
		
		try
		{
			InputStream inputStream = null;
			int dataLength = 0;
			
			// rawUnicodeStream does not change the result; this body matches the three-argument
			// form, including the default-charset encoding.
			byte[] result = this.value.getBytes();
				dataLength = result.length;
				inputStream = new java.io.ByteArrayInputStream(result);
				
			
			// If they asked for a streaming result, wrap it
			if((inputStream != null) && (this.streamable))
			{
				// If needed, wrap as streaming LOB data
				if( !(inputStream instanceof LobInputStream) )
					inputStream = new LobInputStream(inputStream, dataLength, connection, exs);
				
				// If needed, wrap as a 'limited stream'
				if(maxfieldsize != -1)
					((LobInputStream)inputStream).maxCount = maxfieldsize;
			}
			
			return inputStream;
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
}
