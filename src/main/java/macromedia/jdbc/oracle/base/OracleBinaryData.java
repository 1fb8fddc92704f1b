package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Holds bytes decoded by toDateTime as a day count plus a trailing three-byte time part. length,
 * offset and dataFlag travel with the bytes in writeValue, readValue, copyFrom and copy.
 */
public class OracleBinaryData extends BaseData
{
	 static private String footprint = "$Revision$";
	
	private byte[] data;
	private boolean streamable = true;
	private int offset;
	private boolean dataFlag = true;
	private int length;
	
	
	public OracleBinaryData()
	{
		this.type = 114;
	}
	
	
	@Override
	public void setWrapStreams(boolean streamable)
	{
		this.streamable = streamable;
	}
	
	
	/**
	 * Only a non-null source copies length, offset and dataFlag. A null source leaves them as they
	 * were.
	 */
	@Override
	public void copyFrom(BaseData data) throws SQLException
	{
		super.copyFrom(data);
		
		if( (!isNull) )
		{
			// Safety check...
			if(!(data instanceof OracleBinaryData))
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
			
			OracleBinaryData bdBase = (OracleBinaryData) data;
			
			this.dataFlag = bdBase.dataFlag;
			this.length = bdBase.length;
			this.offset = bdBase.offset;
			// The array is shared, not cloned
			this.data = bdBase.data;
		}
		
		this.type = 114;
	}
	
	
	/**
	 * length becomes the array's length, or 0 for null; offset and dataFlag stay as they were.
	 */
	@Override
	protected void restoreFromParams() throws SQLException
	{
		byte[] bytes = (byte[]) this.params[0];
		
		if(bytes == null)
			isNull = true;
		else
			isNull = false;
		
		this.data = bytes;
		this.length = (bytes == null) ? 0 : bytes.length;
	}
	
	
	@Override
	public void setNull(int blankedType) throws SQLException
	{
		if(!supportsType(blankedType))
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
		
		isNull = true;
		this.type = blankedType;
		
		this.data = null;
		cached = false;
		this.params = null;
		
	}
	
	
	@Override
	public void reset()
	{
		isNull = true;
		this.data = null;
		cached = false;
		this.params = null;
	}
	
	
	/**
	 * offset and dataFlag are stored even when bytes is null. length is stored only for non-null
	 * data, and is 0 otherwise.
	 */
	@Override
	public void setBytes(byte[] bytes, int len, int off, boolean df, int t)
	{
		this.type = t;
		this.offset = off;
		cached = false;
		this.params = null;
		this.dataFlag = df;
		
		if(bytes == null)
		{
			isNull = true;
			this.data = null;
			this.length = 0;
		}
		else
		{
			isNull = false;
			this.data = bytes;
			this.length = len;
		}
	}
	
	
	/**
	 * length becomes the array's length; offset is left unchanged.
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
			this.data = null;
		}
		else
		{
			isNull = false;
			this.data = (byte[])data;
			this.length = this.data.length;
		}
	}
	
	
	@Override
	public Object getObject() throws SQLException
	{
		if(isNull)
			return null;
		
		return this.toDateTime();
	}
	
	
	@Override
	public byte[] getBytes() throws SQLException
	{
		return this.data;
	}
	
	
	//Gets the byte[], enforcing maximum length on the data read.
	@Override
	public byte[] getBytes(int maxfieldsize, ConversionContext conversionContext, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			byte[] bytes = (this.length == this.data.length) ? this.data : java.util.Arrays.copyOf(this.data, this.length);
			
			// Are they expecting a limit?
			if(maxfieldsize != -1)
			{
				// Is the data bigger than we need?
				if(bytes.length > maxfieldsize)
				{
					// Yup, we need to truncate...
					byte[] output = new byte[maxfieldsize];
					System.arraycopy(bytes, 0, output, 0, maxfieldsize);
					
					bytes = output;
				}
			}
			
			return bytes;
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	
	/**
	 * There is no null guard, so a null value fails inside toDateTime.
	 */
	@Override
	public String getString() throws SQLException
	{
		return this.toDateTime().toString();
	}
	
	
	@Override
	public String getString(int maxfieldsize, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		
		try
		{
			String str = this.toDateTime().toString();
			
			if((maxfieldsize != -1) && (str.length() > maxfieldsize))
			{
				str = str.substring(0, maxfieldsize);
			}
			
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
		DateTimeValue cal = this.toDateTime();
		
		return new Date(cal.getYear(), cal.getMonth(), cal.getDay());
	}
	
	
	@Override
	public Date getDate(int maxfieldsize, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			DateTimeValue cal = this.toDateTime();
			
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
		DateTimeValue cal = this.toDateTime();
		
		return new Time(cal.getHours(), cal.getMinutes(), cal.getSeconds());
	}
	
	@Override
	public Time getTime(int maxfieldsize, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			DateTimeValue cal = this.toDateTime();
			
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
		return this.toDateTime();
	}
	
	
	@Override
	public DateTimeValue getTimestamp(int maxfieldsize, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			return this.toDateTime();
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
			return DateTimeValue.withCalendar(this.toDateTime(), cal);
		}
		catch(Exception ex)
		{
			if(ex instanceof SQLException)
				throw (SQLException)ex;
			
			throw exs.createByCode(6024);
		}
	}
	
	
	/**
	 * The stream covers the first length bytes of the array.
	 */
	@Override
	public InputStream getBinaryStream(int maxfieldsize, BaseConnection connection, BaseExceptions exs) throws SQLException
	{
		if(isNull)
			return null;
		
		try
		{
			InputStream inputStream = null;
			int dataLength = 0;
			inputStream = new java.io.ByteArrayInputStream(this.data, 0, this.length);
				dataLength = this.length;
				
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
	
	
	@Override
	public InputStream getBinaryStream(int maxfieldsize, BaseConnection connection, BaseExceptions exs, boolean rawUnicodeStream) throws SQLException
	{
		if(isNull)
			return null;
		
		
		try
		{
			InputStream inputStream = null;
			int dataLength = 0;
			
			inputStream = new java.io.ByteArrayInputStream(this.data, 0, this.length);
				dataLength = this.length;
				
			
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
	
	
	
	
	
	
	@Override
	public int getLength()
	{
		return this.length;
	}
	@Override
	public void setLength(int len)
	{
		this.length = len;
	}
	@Override
	public int getOffset()
	{
		return this.offset;
	}
	@Override
	public void setOffset(int off)
	{
		this.offset = off;
	}
	@Override
	public boolean getFlag()
	{
		return this.dataFlag;
	}
	@Override
	public void setFlag(boolean df)
	{
		this.dataFlag = df;
	}
	
	
	/**
	 * The layout is length, bytes, offset, dataFlag, or -1 alone for null. readValue must read
	 * fields in exactly this order.
	 */
	@Override
	public void writeValue(DataWriter dataWriter) throws SQLException
	{
		if(isNull)
			dataWriter.writeInt( -1 );
		else
		{
			dataWriter.writeInt(this.length);
			dataWriter.writeBytes(this.data, 0, this.length);
			dataWriter.writeInt(this.offset);
			dataWriter.writeBoolean(this.dataFlag);
		}
	}
	
	
	
	
	
	
	/**
	 * A length of -1 marks null and leaves the old bytes, length, offset and dataFlag in place.
	 */
	@Override
	public void readValue(ValueReader valueReader) throws SQLException
	{
		int len = valueReader.readInt();
		
		if( len == -1 )
		{
			isNull = true;
		}
		else
		{
			// Always a new array, since the current one may be shared with copies.
			this.data = new byte[len];
			this.length = len;
			
			valueReader.readBytes(this.data, 0, len);
			this.offset = valueReader.readInt();
			this.dataFlag = valueReader.readBoolean();
			
			isNull = false;
		}
		
		cached = false;
		this.params = null;
	}
	
	
	/**
	 * The byte array is shared with the copy, not cloned; readValue fills a new array, so reading
	 * the next row leaves the copy as it was.
	 */
	@Override
	public BaseData copy() throws SQLException
	{
		OracleBinaryData result = new OracleBinaryData();
		result.setConnection(connection);
		
		// Copy other fields
		result.dataFlag = this.dataFlag;
		result.offset = this.offset;
		
		// Copy the data
		if(!isNull)
		{
			result.isNull = false;
			result.data = this.data;
			result.length = this.length;
		}
		
		return result;
	}
	
	
	
	
	/**
	 * The last three bytes hold the time part and everything before them the date part. This needs
	 * length of at least 3.
	 */
	private DateTimeValue toDateTime()
	{
		int[] values = new int[3];
		
		decodeDateParts(0, length-3, values, this.offset, this.data);
		decodeTimeParts(length-3, 3, values, this.data);
		
		// Day and second counts are resolved from 0001-01-01 on a pure Gregorian calendar
			((java.util.GregorianCalendar)this.connection.calendar).setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		// This starts at day 0 of January in year 1 and lets the calendar roll days and seconds
		// over. It mutates the connection's shared calendar, so concurrent use of that calendar
		// interferes.
		this.connection.calendar.set(1, 0, values[0], 0, 0, values[1]);
		
		DateTimeValue cal = new DateTimeValue
			(
				this.connection.calendar.get(Calendar.YEAR),
				this.connection.calendar.get(Calendar.MONTH),
				this.connection.calendar.get(Calendar.DATE),
				this.connection.calendar.get(Calendar.HOUR_OF_DAY),
				this.connection.calendar.get(Calendar.MINUTE),
				this.connection.calendar.get(Calendar.SECOND),
				values[2],
				null
			);
		
		return cal;
	}
}
