/*
 * Holds a timestamp-with-zone column value as raw encoded bytes, together with its decoder, scale
 * and a time-zone flag, and converts it into text, dates, times, timestamps or streams when asked.
 * Values come from setData, setObject, a binding or readValue. All text and temporal getters rely
 * on formatTimestampTz, which fixes the separators and trims the fraction to the scale. The flag
 * and scale together decide whether getObject yields a parsed value or plain text. Byte arrays are
 * shared between copies, not cloned.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.ConversionContext;

public class BinaryTimestampTzData extends BaseData
{
	private static String footprint = "$Revision$";
	/**
	 * Raw encoded text; held by reference, so copies and the caller of setData see the same array.
	 */
	private byte[] data;
	/**
	 * Controls whether stream getters wrap their output in a LobInputStream; true by default.
	 */
	private boolean streamCaching = true;
    /**
     * Needed by formatTimestampTz to turn data into text; readValue leaves it as it is, so it must
     * come from setData, copyFrom, copy or setDecoder.
     */
    ConversionContext decoder;
    /**
     * Fraction precision; it decides how many characters unforced formatting keeps.
     */
    int scale;
    /**
     * Together with scale, decides whether getObject parses the value; it is carried through
     * setData, copyFrom, copy and the written form.
     */
    boolean hasTimeZone;


	/**
	 * Starts with type 117, which copyFrom and setData also restore.
	 */
	public BinaryTimestampTzData()
	{
		type = 117;
	}

	@Override
	public void setWrapStreams(boolean streamCaching)
	{
		this.streamCaching = streamCaching;
	}

	/**
	 * Copies the base state, then, for a non-null source, shares its bytes, scale, decoder and
	 * zone flag; a source of another class throws.
	 */
	@Override
	public void copyFrom(BaseData from) throws SQLException
    {
        super.copyFrom(from);

        if (!isNull)
        {
             if (from instanceof BinaryTimestampTzData)
             {
                BinaryTimestampTzData data = (BinaryTimestampTzData) from;
                this.data = data.data;
                scale = data.scale;
                decoder = data.decoder;
                hasTimeZone = data.hasTimeZone;
             }
             else
             {
                 throw new SQLException(
                          "It is a development-time error to call " +
                          "'populate' with this BaseData object.",
                          "HY000");
             }
        }
        type = 117;
    }

	/**
	 * Takes the first binding value as the byte array; a null entry marks the value null.
	 */
	@Override
	protected void restoreFromParams() throws SQLException
	{
		byte[] v = (byte[]) params[0];
		if (v == null)
		{
			isNull = true;
		}
		else
		{
			isNull = false;
		}

		data = v;
	}

	/**
	 * After the type check, drops the bytes and any binding, keeping only the null flag and the
	 * new type.
	 */
	@Override
	public void setNull(int typ) throws SQLException
	{
		if (!supportsType(typ))
		{
			throw new SQLException(
					"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		}

		isNull = true;
		type = typ;
		data = null;
		cached = false;
		params = null;
	}

	/**
	 * Stores scale, decoder and zone flag even for null data, clears any binding, and keeps a
	 * non-null array without copying it.
	 */
	public void setData(byte[] data, ConversionContext decoder, int scale, boolean hasTimeZone) throws SQLException
	{
		type = 117;
		cached = false;
		params = null;
		this.scale = scale;
		this.decoder = decoder;
		this.hasTimeZone = hasTimeZone;
		if (data == null)
		{
			isNull = true;
			this.data = null;
		}
		else
		{
			isNull = false;
			this.data = data;
		}
	}

	/**
	 * Uses the caller's type code and casts val to the raw byte array.
	 */
	@Override
	public void setObject(int typ, Object val) throws SQLException
	{
		type = typ;
        cached = false;
        params = null;

        if (val == null)
        {
        	isNull = true;
        	data = null;
        }
        else
        {
        	isNull = false;
        	data = (byte[])val;
        }
	}


	/**
	 * Only a value with hasTimeZone set and a scale of at most 9 becomes a DateTimeValue; anything
	 * else comes back as the full formatted String.
	 */
	@Override
	public Object getObject() throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		if (hasTimeZone && scale <= 9)
			 return DateTimeValue.parse(formatTimestampTz(false));
		else
			return formatTimestampTz(true);
	}

	/**
	 * Returns a fresh copy of the bytes; data must be non-null.
	 */
	@Override
  	public byte[] getBytes() throws SQLException {
  		byte[] tmp = new byte[data.length];
  		System.arraycopy(data, 0, tmp, 0, data.length);
  		return tmp;
  	}

	/**
	 * Returns the shared array when it fits, or a new array holding the first maxSize bytes when
	 * maxSize is not -1 and smaller.
	 */
	@Override
	public byte[] getBytes(int maxSize, ConversionContext decoder, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		byte[] retVal = null;
		try
		{
			retVal = data;
			if (maxSize != -1 && retVal.length > maxSize)
			{
				byte[] tmp = new byte[maxSize];
				System.arraycopy(retVal, 0, tmp, 0, maxSize);
				retVal = tmp;
			}
		}
		catch (Exception e)
		{
			// SQL exceptions are rethrown as they are; all other failures become the exception for
			// code 6024.
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return retVal;
	}

	/**
	 * Formats with the full fraction, then cuts to maxSize characters when a limit is given.
	 */
	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		String retVal = null;
		try
		{
			retVal = formatTimestampTz(true);
			if (maxSize != -1 && retVal.length() > maxSize)
			{
				retVal = retVal.substring(0, maxSize);
			}
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return retVal;
	}

	/**
	 * Parses the scale-trimmed text and builds the Date from year, month and day, passed exactly
	 * as DateTimeValue reports them.
	 */
	@Override
	public Date getDate(int maxSize, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		Date retVal = null;
		try
		{
			String dateString;
			dateString = formatTimestampTz(false);
			DateTimeValue dateTime = DateTimeValue.parse(dateString);

			int year = dateTime.getYear();
			int month = dateTime.getMonth();
			int day = dateTime.getDay();

			retVal = new java.sql.Date(year, month, day);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return retVal;
	}

	/**
	 * Gets the plain date, then applies adjustDate with c.
	 */
	@Override
	public Date getDate(int maxSize, java.util.Calendar c, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		Date retVal = null;
		try
		{
			retVal = getDate(maxSize, exceptions);
			retVal = adjustDate(retVal, c, false);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return retVal;
	}

	/**
	 * Parses the forced full text and keeps hours, minutes and seconds only.
	 */
	@Override
	public java.sql.Time getTime(int maxSize, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		java.sql.Time retVal = null;
		try
		{
			String dateString;
			dateString = formatTimestampTz(true);

			DateTimeValue dateTime = DateTimeValue.parse(dateString);

			int hour = dateTime.getHours();
			int minute = dateTime.getMinutes();
			int second = dateTime.getSeconds();
			retVal = new java.sql.Time(hour, minute, second);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return retVal;
	}

	/**
	 * Gets the plain time, then applies adjustDate with c.
	 */
	@Override
	public java.sql.Time getTime(int maxSize, Calendar c, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		java.sql.Time retVal = null;
		try
		{
			retVal = getTime(maxSize, exceptions);
			retVal = adjustTime(retVal, c, false);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return retVal;
	}

	/**
	 * Parses the text trimmed to the scale, so the result carries no more fraction digits than
	 * scale allows, up to nine.
	 */
	@Override
	public DateTimeValue getTimestamp(int max, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		DateTimeValue retVal = null;
		try
		{
			retVal =  DateTimeValue.parse(formatTimestampTz(false));

		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return retVal;
	}

	/**
	 * Parses the trimmed text, then reinterprets it in calendar c through
	 * DateTimeValue.withCalendar.
	 */
	@Override
	public DateTimeValue getTimestamp(int maxSize, Calendar c, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		DateTimeValue retVal = null;
		try
		{
			retVal =  DateTimeValue.parse(formatTimestampTz(false));
			retVal = DateTimeValue.withCalendar(retVal, c);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return retVal;
	}

	/**
	 * Exposes the undecoded bytes as a stream; with caching on, it wraps them in a LobInputStream
	 * sized to the array and applies maxSize as maxLength.
	 */
	@Override
	public java.io.InputStream getAsciiStream(int maxSize, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		InputStream inStream = null;

		try
		{
			int expLen = 0;

			inStream = new ByteArrayInputStream(data);

			expLen = data.length;

			if (inStream != null && streamCaching)
			{
				if (!(inStream instanceof LobInputStream))
				{
					// only do this if this is not a LobInputStream; otherwise you end up with a LobInputStream wrapping a LobInputStream
					inStream = new LobInputStream(inStream, expLen , connection, exceptions);
				}

				if (maxSize != -1)
				{
					((LobInputStream) inStream).maxCount = maxSize;
				}
			}

		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return inStream;
	}

	/**
	 * Takes the same path as getAsciiStream, returning the raw bytes rather than decoded text.
	 */
	@Override
	public java.io.InputStream getBinaryStream(int maxSize, BaseConnection connection, BaseExceptions exceptions, boolean tempLobForSP) throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		InputStream inStream = null;

		try
		{
			int expLen = 0;

			inStream = new ByteArrayInputStream(data);

			expLen = data.length;

			if (inStream != null && streamCaching)
			{
				if (!(inStream instanceof LobInputStream))
				{
					// only do this if this is not a LobInputStream; otherwise you end up with a LobInputStream wrapping a LobInputStream
					inStream = new LobInputStream(inStream, expLen , connection, exceptions);
				}

				if (maxSize != -1)
				{
					((LobInputStream) inStream).maxCount = maxSize;
				}
			}

		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
			{
				throw (SQLException) e;
			}
			else
			{
				throw exceptions.createByCode(6024);
			}
		}
		return inStream;
	}

	// decodes the raw value, puts the separators in place and cuts the fraction to the scale
	private String formatTimestampTz(boolean forceFraction)
	{
		try
		{
			// Decodes all bytes, then sets positions 10, 13 and 16 to a space and two colons; text
			// shorter than 17 characters throws.
			String value = decoder.decode(data, 0, data.length);
			StringBuilder str = new StringBuilder(value);
			str.setCharAt(10, ' ');
			str.setCharAt(13, ':');
			str.setCharAt(16, ':');
			// Forced output keeps everything after the seconds, including any zone text.
			if (forceFraction)
				return str.toString();
			
			// Trims the text to the scale: scale 0 keeps 19 characters with no dot, scale 3 keeps
			// 23 (19, the dot and 3 digits), and any scale above 9 is capped at 29.
			return (scale == 0)?  str.substring(0, 19) : ((scale > 9)? str.substring(0, 29) : str.substring(0, 20+scale));
				}
		catch (Exception e)
		{
			// Decoding or trimming failures reach the caller as an exception, never as null.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Null is written as -1; otherwise it writes the length, bytes, scale and zone flag, the order
	 * readValue reads them in.
	 */
	@Override
	public void writeValue(DataWriter writer) throws SQLException
	{
		if (isNull)
		{
			writer.writeInt(-1);
		}
		else
		{
 			writer.writeInt(data.length);
  			writer.writeBytes(data, 0 , data.length);
  			writer.writeInt(scale);
  			writer.writeBoolean(hasTimeZone);
 		}
	}

	@Override
	public void readValue(ValueReader reader) throws SQLException
	{
		// On -1 only isNull changes; scale, flag and bytes keep their previous values.
		int len = reader.readInt();
		if (len == -1)
		{
			isNull = true;
		}
		else
		{
			// Always allocates a new array, since the current one may be shared with copies.
			data = new byte[len];

			reader.readBytes(data, 0, len);
			scale = reader.readInt();
			hasTimeZone = reader.readBoolean();
			isNull = false;
		}

		cached = false;
		params = null;
	}

	/**
	 * The copy shares decoder, scale, zone flag and, when non-null, the same byte array.
	 */
	@Override
	public BaseData copy() throws SQLException
	{
		BinaryTimestampTzData copy = new BinaryTimestampTzData();

		copy.scale = scale;
		copy.decoder = decoder;
		copy.hasTimeZone = hasTimeZone;
		if (!isNull)
		{
			copy.isNull = false;
			copy.data = data;
		}

		return copy;
	}

	public void setDecoder(ConversionContext decoder)
	{
		this.decoder = decoder;
	}
}
