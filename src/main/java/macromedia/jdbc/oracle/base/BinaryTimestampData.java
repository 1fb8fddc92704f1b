/*
 * Holds a timestamp column value as raw encoded bytes, together with the decoder and scale needed
 * to read it, and converts it on demand into strings, dates, times, timestamps or streams. Values
 * arrive through setData, setObject, a binding or readValue. Every text and temporal getter goes
 * through formatTimestamp, which decodes the bytes and rewrites the separators before
 * DateTimeValue.parse reads them. isNull is checked first everywhere, and data is shared by
 * reference between copies rather than cloned.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.ConversionContext;

public class BinaryTimestampData extends BaseData
{
	private static String footprint = "$Revision$";
	/**
	 * Raw encoded timestamp text; copyFrom, copy and setData keep the caller's array itself,
	 * so several objects may point at one array.
	 */
	private byte[] data;
	/**
	 * When true, the stream getters wrap their byte stream in a LobInputStream; it starts out
	 * true.
	 */
	private boolean streamCaching = true;
    /**
     * Turns data into text in formatTimestamp; it must be set by setData, copyFrom, copy or
     * setDecoder before any text or temporal getter runs, since readValue does not restore it.
     */
    ConversionContext decoder;
    /**
     * Fraction precision of the value; above 9 it makes formatTimestamp cut unforced output to 29
     * characters.
     */
    int scale;


	/**
	 * Starts with type 116, the code that copyFrom and setData also put back.
	 */
	public BinaryTimestampData()
	{
		type = 116;
	}

	@Override
	public void setWrapStreams(boolean streamCaching)
	{
		this.streamCaching = streamCaching;
	}

	/**
	 * Copies the base state first, then, for a non-null source, shares its bytes, decoder and
	 * scale; any source of another class throws, and on success type is forced back to 116.
	 */
	@Override
	public void copyFrom(BaseData from) throws SQLException
    {
        super.copyFrom(from);

        if (!isNull)
        {
             if (from instanceof BinaryTimestampData)
             {
                BinaryTimestampData data = (BinaryTimestampData) from;
                this.data = data.data;
                decoder = data.decoder;
                scale = data.scale;
             }
             else
             {
                 throw new SQLException(
                          "It is a development-time error to call " +
                          "'populate' with this BaseData object.",
                          "HY000");
             }

        }
        type = 116;
    }

	/**
	 * Takes the first binding value as the byte array, and a null entry marks the value null; any
	 * non-array entry fails at the cast.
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
	 * After the type check, clears the bytes and any pending binding, so later getters see only
	 * the null flag and the new type.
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
	 * Entry point for fetched values: drops any binding and stores scale and decoder even when
	 * data is null; a non-null array is kept without copying.
	 */
	public void setData(byte[] data, ConversionContext decoder, int scale) throws SQLException
	{
		type = 116;
		cached = false;
		params = null;
		this.scale = scale;
		this.decoder = decoder;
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
	 * Keeps the caller's type code and treats val as the raw bytes; a non-null val that is not a
	 * byte array throws at the cast.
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
	 * Parses the unforced text, so a scale above 9 is read from the first 29 characters only.
	 */
	@Override
	public Object getObject() throws SQLException
	{
		if (isNull)
		{
			return null;
		}

		String value = formatTimestamp(false);
		return DateTimeValue.parse(value);
	}

	/**
	 * Hands out a fresh copy so callers can change it without touching the shared array; data must
	 * be non-null here.
	 */
	@Override
  	public byte[] getBytes() throws SQLException {
  		byte[] tmp = new byte[data.length];
  		System.arraycopy(data, 0, tmp, 0, data.length);
  		return tmp;
  	}

	/**
	 * Returns the stored array itself when it fits; a copy is made only when maxSize is not -1 and
	 * smaller than the length, e.g. 30 bytes with maxSize 10 gives a new 10-byte array.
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
			// SQL exceptions pass through unchanged, and anything else, such as an index or null
			// failure, becomes the exception built from code 6024.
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
	 * Uses the whole decoded text with the fraction forced, then cuts it to maxSize characters
	 * unless maxSize is -1.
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
			retVal = formatTimestamp(true);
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
	 * Builds the Date from the parsed year, month and day through the deprecated three-int
	 * constructor, passing the values as DateTimeValue returns them with no offset added here.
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
			String value = formatTimestamp(false);
			DateTimeValue dateTime = DateTimeValue.parse(value);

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
	 * Builds the plain date first, then shifts it by adjustDate using c.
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
	 * Parses the full forced text, then keeps only hours, minutes and seconds; the fractional part
	 * never reaches the Time.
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

			String value = formatTimestamp(true);

			DateTimeValue dateTime = DateTimeValue.parse(value);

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
	 * Builds the plain time first, then shifts it by adjustDate using c.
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
	 * Parses the unforced formatted text, so the fraction is cut to nine digits when scale exceeds
	 * 9.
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
			String value = formatTimestamp(false);
			retVal = DateTimeValue.parse(value);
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
	 * Parses as the calendar-free variant does, then lets DateTimeValue.withCalendar reinterpret
	 * the result in c.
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
			String value = formatTimestamp(false);
			retVal = DateTimeValue.parse(value);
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
	 * Streams the raw bytes without decoding them. With caching on, it wraps them in a
	 * LobInputStream sized to the byte count.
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

				// maxLength is set only on the wrapped stream, so with caching off maxSize has no
				// effect.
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
	 * Follows the same path as getAsciiStream: the raw bytes, wrapped and capped only when caching
	 * is on.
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

	// decodes the raw value and puts the date/time separators in place
	private String formatTimestamp(boolean forceFraction)
	{
		try
		{
			// Decodes the whole array, then overwrites positions 10, 13 and 16 so text shaped as
			// yyyy-mm-ddXhhXmmXss becomes yyyy-mm-dd hh:mm:ss; decoded text under 17 characters
			// throws.
			String value = decoder.decode(data, 0, data.length);
			StringBuilder str = new StringBuilder(value);
			str.setCharAt(10, ' ');
			str.setCharAt(13, ':');
			str.setCharAt(16, ':');

			// Unless forceFraction is set, a scale above 9 keeps 29 characters: the 19-character
			// date-time, the dot and nine fraction digits.
			value = (scale > 9 && !forceFraction) ? str.substring(0, 29) : str.toString();
			return value;
		}
		catch (Exception e)
		{
			// Decoding or index failures reach the caller as an exception, never as null.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes -1 for null; otherwise it writes the length, the bytes and the scale in that order,
	 * which readValue must consume in the same order. The decoder is not written.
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
 		}
	}

	@Override
	public void readValue(ValueReader reader) throws SQLException
	{
		// A length of -1 only sets isNull; the old bytes and scale stay as they were.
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
			isNull = false;
		}

		cached = false;
		params = null;
	}

	/**
	 * The copy shares decoder, scale and, for a non-null value, the same byte array; for a null
	 * source it is null and its data stays null.
	 */
	@Override
	public BaseData copy() throws SQLException
	{
		BinaryTimestampData copy = new BinaryTimestampData();

		copy.scale = scale;
		copy.decoder = decoder;
		if (!isNull)
		{
			copy.isNull = false;
			copy.data = data;
		}

		return copy;
	}

	/**
	 * Replaces the decoder used by formatTimestamp on later reads.
	 */
	public void setDecoder(ConversionContext decoder)
	{
		this.decoder = decoder;
	}
}
