/*
 * Holds one encoded timestamp with a minute offset as a byte array, together with a value length,
 * a fractional-second scale and a zoned flag, and converts it on demand for the JDBC-style
 * getters. Values arrive through setBytes, setObject, restoreFromParams, copyFrom or readValue.
 * The string, date, time, timestamp and stream-of-text getters all go through buildValue, which
 * decodes the bytes with the connection's shared calendar. The byte and binary-stream getters hand
 * out the raw bytes up to length. The zoned flag picks the result: a DateTimeValue with the stored
 * offset dropped, or text with the offset applied and appended.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.DigitFormatter;
import macromedia.jdbc.oracle.util.StringUtil;

public class TimeZoneHandler extends BaseData {

	private static String footprint = "$Revision$";

	/**
	 * Can be longer than the value (setBytes takes the length apart), so length, not data.length,
	 * marks where the value ends.
	 */
	private byte[] data;

	/**
	 * When false, getCharacterStream and getBinaryStream return the bare StringReader or
	 * ByteArrayInputStream, so maxLength is not applied; the ASCII streams are wrapped either way.
	 */
	private boolean wrapStreams = true;

	/**
	 * Number of fractional-second digits in the text form; buildValue also uses it as an index
	 * into POWERS_OF_TEN, so it must stay within 0 to 9.
	 */
	private int scale;

	/**
	 * Chooses what getObject and getString produce: true gives the DateTimeValue without the
	 * offset, false gives the offset-bearing text from buildValue(false).
	 */
	private boolean zoned = true;

	/**
	 * buildValue reads from data[length-5] through data[length-1], so a non-null value needs at
	 * least five valid bytes.
	 */
	private int length;

	public TimeZoneHandler() {
		this.type = 115;
	}

	@Override
	public void setWrapStreams(boolean flag) {
		wrapStreams = flag;
	}

	@Override
	public void copyFrom(BaseData other) throws SQLException {
		// Fields are copied only when the value left by super.copyFrom is non-null, and a non-null
		// source of another class is rejected; the byte array is shared, not cloned.
		super.copyFrom(other);
		if (!isNull) {
			if (!(other instanceof TimeZoneHandler))
				throw new SQLException(
						"It is a development-time error to call 'populate' with this BaseData object.",
						"HY000");
			TimeZoneHandler tzh = (TimeZoneHandler) other;
			data = tzh.data;
			zoned = tzh.zoned;
			length = tzh.length;
			scale = tzh.scale;
		}
		// Set after super.copyFrom so the type code always ends up 115, whatever the source
		// carried.
		type = 115;
	}

	@Override
	protected void restoreFromParams() throws SQLException {
		// params[0] is cast to byte[], so any other type there throws ClassCastException.
		byte bytes[] = (byte[]) params[0];
		if (bytes == null) {
			isNull = true;
		} else {
			isNull = false;
		}
		data = bytes;
	}

	@Override
	public void setNull(int targetType) throws SQLException {
		if (!supportsType(targetType))
			throw new SQLException(
							"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
							"HY000");
		isNull = true;
		type = targetType;
		data = null;
		cached = false;
		params = null;
	}

	@Override
	public void reset() {
		isNull = true;
		data = null;
		cached = false;
		params = null;
	}

	@Override
	public void setBytes(byte bytes[], int i, int j, boolean flag, int k) {
		// i is the value length, j the scale, flag the zoned choice and k the type code; a null
		// array forces length 0 whatever i was.
		type = k;
		scale = j;
		cached = false;
		params = null;
		zoned = flag;
		if (bytes == null) {
			isNull = true;
			data = null;
			length = 0;
		} else {
			isNull = false;
			data = bytes;
			length = i;
		}
	}

	@Override
	public void setObject(int targetType, Object obj) throws SQLException {
		type = targetType;
		cached = false;
		params = null;
		if (obj == null) {
			isNull = true;
			data = null;
		} else {
			isNull = false;
			// obj is cast to byte[] and stored without copying.
			data = (byte[]) obj;
		}
	}

	@Override
	public Object getObject() throws SQLException {
		// The result type follows zoned: a DateTimeValue when set, a String when not.
		if (isNull)
			return null;
		else
			return buildValue(zoned);
	}

	@Override
	public InputStream getAsciiStream(int maxLength, BaseConnection basecon,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			// The text is always the offset-bearing form, whatever zoned says, and maxCount caps
			// how much of it may be read.
			String s = (String) buildValue(false);
			InputStream inputstream = StringUtil.toInputStream(s);
			int k = s.length();
			if (inputstream != null) {
				if (!(inputstream instanceof LobInputStream))
					inputstream = new LobInputStream(inputstream, k, basecon,
							baseexcp);
				if (maxLength != -1)
					((LobInputStream) inputstream).maxCount = maxLength;
			}
			return inputstream;
		} catch (Exception exception) {
			// Non-SQL failures, such as a cast or index error while decoding, are dropped here and
			// reported as the driver's error code 6024 below.
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public InputStream getAsciiStream(int maxLength, BaseConnection basecon,
			BaseExceptions baseexcp, boolean flag) throws SQLException {
		if (isNull)
			return null;
		try {
			String s = (String) buildValue(false);
			InputStream inputstream = StringUtil.toInputStream(s);
			int k = s.length();
			if (inputstream != null) {
				if (!(inputstream instanceof LobInputStream))
					inputstream = new LobInputStream(inputstream, k, basecon,
							baseexcp);
				if (maxLength != -1)
					((LobInputStream) inputstream).maxCount = maxLength;
			}
			return inputstream;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public byte[] getBytes() throws SQLException {
		// Returns the held array itself, including any bytes past length, and null after reset or
		// setNull.
		return data;
	}

	@Override
	public byte[] getBytes(int maxLength, ConversionContext context,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			byte bytes[] = data;
			// Copies when the array is longer than the value length or the given limit. Otherwise
			// the held array is returned as is.
			int n = (maxLength != -1 && length > maxLength) ? maxLength : length;
			// Example: a 16-byte array with length 13 gives a 13-byte copy for maxLength -1 and a
			// 10-byte copy for maxLength 10, while a 13-byte array with maxLength -1 is returned
			// uncopied.
			if (bytes.length > n) {
				byte truncated[] = new byte[n];
				System.arraycopy(bytes, 0, truncated, 0, n);
				bytes = truncated;
			}
			return bytes;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Reader getCharacterStream(int maxLength, BaseConnection basecon,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			String s = (String) buildValue(false);
			Reader reader = new StringReader(s);
			int k = s.length();
			if (reader != null && wrapStreams) {
				if (!(reader instanceof LengthLimitedReader))
					reader = new LengthLimitedReader(reader, k, basecon,
							baseexcp);
				// The character limit is half the given maxLength, so 100 allows 50 characters.
				if (maxLength != -1)
					((LengthLimitedReader) reader).maxCount = maxLength / 2;
			}
			return reader;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Reader getCharacterStream(int maxLength, BaseConnection basecon,
			BaseExceptions baseexcp, boolean flag) throws SQLException {
		if (isNull)
			return null;
		try {
			String s = (String) buildValue(false);
			Reader reader = new StringReader(s);
			int k = s.length();
			if (reader != null && wrapStreams) {
				if (!(reader instanceof LengthLimitedReader))
					reader = new LengthLimitedReader(reader, k, basecon,
							baseexcp);
				if (maxLength != -1)
					((LengthLimitedReader) reader).maxCount = maxLength / 2;
			}
			return reader;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public String getString() throws SQLException {
		if (zoned)
			return ((DateTimeValue) buildValue(true)).toString();
		else
			return (String) buildValue(false);
	}

	@Override
	public String getString(int maxLength, BaseExceptions baseexcp)
			throws SQLException {
		if (isNull)
			return null;
		try {
			String s;
			if (zoned)
				s = ((DateTimeValue) buildValue(true)).toString();
			else
				s = (String) buildValue(false);
			// -1 means no limit; otherwise the text is cut to maxLength characters.
			if (maxLength != -1 && s.length() > maxLength)
				s = s.substring(0, maxLength);
			return s;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Date getDate() throws SQLException {
		// Built from the decoded fields alone; the stored offset plays no part.
		DateTimeValue value = (DateTimeValue) buildValue(true);
		return new Date(value.getYear(), value.getMonth(), value.getDay());
	}

	@Override
	public Date getDate(int maxLength, BaseExceptions baseexcp)
			throws SQLException {
		if (isNull)
			return null;
		try {
			DateTimeValue value = (DateTimeValue) buildValue(true);
			return new Date(value.getYear(), value.getMonth(), value
					.getDay());
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Date getDate(int maxLength, Calendar calendar,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			// The plain date is built first, with its null and error handling, then adjustDate
			// applies the caller's calendar.
			return adjustDate(getDate(maxLength, baseexcp), calendar, false);
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Time getTime() throws SQLException {
		DateTimeValue value = (DateTimeValue) buildValue(true);
		// Only hour, minute and second are used, so the fractional seconds are dropped.
		return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
	}

	@Override
	public Time getTime(int maxLength, BaseExceptions baseexcp)
			throws SQLException {
		if (isNull)
			return null;
		try {
			DateTimeValue value = (DateTimeValue) buildValue(true);
			return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Time getTime(int maxLength, Calendar calendar,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			return adjustTime(getTime(maxLength, baseexcp), calendar, false);
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public DateTimeValue getTimestamp() throws SQLException {
		return (DateTimeValue) buildValue(true);
	}

	@Override
	public DateTimeValue getTimestamp(int maxLength, BaseExceptions baseexcp)
			throws SQLException {
		if (isNull)
			return null;
		try {
			return (DateTimeValue) buildValue(true);
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public DateTimeValue getTimestamp(int maxLength, Calendar calendar,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			// The decoded value, offset ignored, is combined with the caller's calendar by
			// DateTimeValue.withCalendar.
			return DateTimeValue.withCalendar((DateTimeValue) buildValue(true),
					calendar);
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection basecon,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			// The stream covers only the first length bytes of data, not the whole array.
			InputStream inputstream = new ByteArrayInputStream(
					data, 0, length);
			int j = length;
			if (inputstream != null && wrapStreams) {
				if (!(inputstream instanceof LobInputStream))
					inputstream = new LobInputStream(inputstream, j, basecon,
							baseexcp);
				if (maxLength != -1)
					((LobInputStream) inputstream).maxCount = maxLength;
			}
			return inputstream;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection basecon,
			BaseExceptions baseexcp, boolean flag) throws SQLException {
		if (isNull)
			return null;
		try {
			InputStream inputstream = new ByteArrayInputStream(
					data, 0, length);
			int j = length;
			if (inputstream != null && wrapStreams) {
				if (!(inputstream instanceof LobInputStream))
					inputstream = new LobInputStream(inputstream, j, basecon,
							baseexcp);
				if (maxLength != -1)
					((LobInputStream) inputstream).maxCount = maxLength;
			}
			return inputstream;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public void setLength(int i) {
		length = i;
	}

	@Override
	public int getScale() {
		return scale;
	}

	@Override
	public void setScale(int i) {
		scale = i;
	}

	@Override
	public boolean getFlag() {
		return zoned;
	}

	@Override
	public void setFlag(boolean flag) {
		zoned = flag;
	}

	@Override
	public void writeValue(DataWriter writer) throws SQLException {
		if (isNull) {
			// -1 in place of a length marks null, and readValue relies on it.
			writer.writeInt(-1);
		} else {
			// The field order (length, bytes, scale, zoned) must match readValue.
			writer.writeInt(length);
			writer.writeBytes(data, 0, length);
			writer.writeInt(scale);
			writer.writeBoolean(zoned);
		}
	}

	@Override
	public void readValue(ValueReader reader) throws SQLException {
		// On -1 only isNull changes; the previous data, length and scale stay in the object.
		int i = reader.readInt();
		if (i == -1) {
			isNull = true;
		} else {
			// Always a new buffer, since the current one may be shared with copies.
			data = new byte[i];
			length = i;
			reader.readBytes(data, 0, i);
			scale = reader.readInt();
			zoned = reader.readBoolean();
			isNull = false;
		}
		cached = false;
		params = null;
	}

	@Override
	public BaseData copy() throws SQLException {
		// The copy shares the byte array, keeps the default wrapStreams of true, and takes scale
		// and zoned even when the value is null.
		TimeZoneHandler tzh = new TimeZoneHandler();
		tzh.setConnection(connection);
		tzh.zoned = zoned;
		tzh.scale = scale;
		if (!isNull) {
			tzh.isNull = false;
			tzh.data = data;
			tzh.length = length;
		}
		return tzh;
	}

	/**
	 * Entry n is 10 to the power 9 - n, from 1,000,000,000 down to 1; dividing nanoseconds by
	 * entry scale leaves exactly scale fractional digits.
	 */
	private static int POWERS_OF_TEN[] = { 0x3b9aca00, 0x5f5e100, 0x989680,
			0xf4240, 0x186a0, 10000, 1000, 100, 10, 1 };

	// Returns a DateTimeValue when flag is set; otherwise a string that carries
	// the zone offset stored in the last two bytes, if any.
	private Object buildValue(boolean flag) {
		int parts[] = new int[3];
		// parts[0] is later used as a day of January in year 1, parts[1] as seconds after midnight
		// and parts[2] as nanoseconds; the date bytes run from 0 up to length-5 and the three time
		// bytes start there.
		decodeDateParts(0, length - 5, parts, scale, data);
		decodeTimeParts(length - 5, 3, parts, data);
		((GregorianCalendar) connection.calendar)
				.setGregorianChange(new java.util.Date(0x8000000000000000L));
		// connection.calendar is shared with the connection and mutated here: moving the Gregorian
		// change to the earliest date makes it purely Gregorian, and the oversized day and second
		// fields roll over into a real date and time. Example: day 32 and second 3661 read back as
		// 1 February of year 1, 01:01:01.
		connection.calendar.set(1, 0, parts[0], 0, 0, parts[1]);
		DateTimeValue value = new DateTimeValue(connection.calendar.get(Calendar.YEAR),
				connection.calendar.get(Calendar.MONTH), connection.calendar.get(Calendar.DAY_OF_MONTH),
				connection.calendar.get(Calendar.HOUR_OF_DAY), connection.calendar.get(Calendar.MINUTE),
				connection.calendar.get(Calendar.SECOND), parts[2], null);
		// With flag set the two offset bytes are never read.
		if (flag)
			return value;
		byte bytes[] = data;
		// Signed minute offset stored low byte first: 0x3C then 0x00 gives 60, and 0xC4 then 0xFF
		// gives -256 + 196 = -60.
		int i = bytes[length - 1] * 256 + (bytes[length - 2] & 0xff);
		if (i != 0) {
			// The decoded fields are treated as GMT and shifted by the offset, so 10:00 with an
			// offset of -60 prints as 09:00.
			Calendar calendar = Calendar.getInstance(TimeZone
					.getTimeZone("GMT"));
			calendar.set(value.getFullYear(), value.getMonth(), value.getDay(), value
					.getHours(), value.getMinutes(), value.getSeconds());
			calendar.add(Calendar.MINUTE, i);
			// Example: scale 3 and 123,456,789 nanoseconds give 123,456,789 / 1,000,000 = 123.
			int j = POWERS_OF_TEN[scale];
			int k = value.getNanos();
			if (k != 0)
				k /= j;
			char sign;
			// Negative offsets print '-' and all others '+'; the magnitude then splits into hours
			// and minutes, so -330 becomes -05:30.
			if (i < 0)
				sign = '-';
			else if (i >= 0)
				sign = '+';
			else
				sign = ' ';
			// The fixed parts, "yyyy-MM-dd HH:mm:ss." and " +hh:mm", take 27 characters, and scale
			// more hold the fraction.
			char chars[] = new char[scale + 27];
			int l = DigitFormatter.writePadded(chars, 0, calendar.get(Calendar.YEAR), 4);
			chars[l++] = '-';
			// Calendar months are zero-based, hence the +1.
			l = DigitFormatter.writePadded(chars, l, calendar.get(Calendar.MONTH) + 1, 2);
			chars[l++] = '-';
			l = DigitFormatter.writePadded(chars, l, calendar.get(Calendar.DAY_OF_MONTH), 2);
			chars[l++] = ' ';
			l = DigitFormatter.writePadded(chars, l, calendar.get(Calendar.HOUR_OF_DAY), 2);
			chars[l++] = ':';
			l = DigitFormatter.writePadded(chars, l, calendar.get(Calendar.MINUTE), 2);
			chars[l++] = ':';
			l = DigitFormatter.writePadded(chars, l, calendar.get(Calendar.SECOND), 2);
			chars[l++] = '.';
			l = DigitFormatter.writePadded(chars, l, k, scale);
			chars[l++] = ' ';
			chars[l++] = sign;
			l = DigitFormatter.writePadded(chars, l, Math.abs(i) / 60, 2);
			chars[l++] = ':';
			l = DigitFormatter.writePadded(chars, l, Math.abs(i) % 60, 2);
			return new String(chars);
		} else {
			// A zero offset yields the DateTimeValue's own text, with no offset suffix.
			return value.toString();
		}
	}

}
