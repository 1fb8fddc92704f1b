/*
 * Holds an Oracle DATE value as raw bytes, seven by default or a buffer sized by the caller, and
 * converts it on demand. Each read path stores the bytes, marks the value null on a negative
 * length and clears a one-slot cache. The getters call parseFields to decode year through second,
 * then build a String, Date, Time or Timestamp; the calendar-free results are cached under
 * cachedType 10, 11, 12 or 13, while the calendar-taking getters decode afresh and never cache.
 * toDateBytes does the reverse encoding for outgoing values, in the JVM default zone.
 */
package macromedia.jdbc.oracle;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.BytesData;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.DigitFormatter;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * OracleDataDate is used to hold a date. The
 * Oracle representation is 7 bytes: century + 100, year within century + 100,
 * month + 1, day, hour + 1, minute+ 1 and second+ 1
 */
public class OracleDataDate extends BytesData implements OracleData {
	/**
	 * Set through setAccessor and needed by readFrom, readFromRow and readChunked, each of which
	 * calls its readTrailer after the value bytes.
	 */
	OracleAccessor accessor;
	/**
	 * Filled by parseFields; it is negative for years BC, e.g. -44.
	 */
	int year;
	int month; // 0 to 11
	int day;
	int hour;
	int minute;
	int second;
	/**
	 * Taken from the format's precision and compared with Types.TIMESTAMP and Types.DATE in
	 * getObject to choose the returned object type.
	 */
	int sqlType;
	/**
	 * Single-entry cache: cachedType tells which form cachedValue holds (10 String, 11 Date, 12
	 * Time, 13 Timestamp, -1 none).
	 */
	Object cachedValue;
	int cachedType;
	/**
	 * Created lazily by getCalendar and reused by getTimestamp; reset() drops it.
	 */
	private Calendar calendar;
	OracleImplConnection implConnection;

	/**
	 * The copy gets a buffer as large as the source's, filled with only the source's first length
	 * bytes; the cache and calendar start empty, and the accessor is not carried over.
	 */
	public OracleDataDate(OracleDataDate source) {
		super(source.connection, source.type, source.data.length);
		length = source.length;
		if (length > 0)
			System.arraycopy(source.data, 0, data, 0, source.length);
		isNull = source.isNull;
		sqlType = source.sqlType;
		implConnection = source.implConnection;
	}

	public OracleDataDate(OracleImplConnection connection, DataFormat dataFormat) {
		super(connection.connection, DATE, 7);
		sqlType = dataFormat.getPrecision();
		implConnection = connection;
	}

	public OracleDataDate(OracleImplConnection connection, int dataType,
			DataFormat dataFormat, int length) {
		super(connection.connection, dataType, length);
		sqlType = dataFormat.getPrecision();
		implConnection = connection;
	}
	
	public OracleDataDate(OracleImplConnection connection, int dataType,
			DataFormat dataFormat) {
		// Here the buffer is sized by the format's display size rather than the fixed seven bytes.
		super(connection.connection, dataType, dataFormat.getDisplaySize());
		sqlType = dataFormat.getPrecision();
		implConnection = connection;
	}

	Calendar getCalendar() {
		if (calendar == null) {
			calendar = createCalendar();
		}
		return calendar;
	}
	
	// Creates the calendar returned by getCalendar()
	Calendar createCalendar() {
		// Uses the default time zone and locale; overriding this changes the calendar that
		// getTimestamp() uses.
		return Calendar.getInstance();
	}

	@Override
	public void readValue(ValueReader reader) throws SQLException {
		cachedValue = null;
		cachedType = -1;
		super.readValue(reader);
	}

	@Override
	public void setAccessor(OracleAccessor accessor) {
		this.accessor = accessor;
	}

	@Override
	public void readFrom(Net8Reader reader) throws OracleException, SQLException {
		// A negative returned length marks SQL NULL; the trailer is read only after the value
		// bytes.
		length = reader.readChunkedRange(data, 0, data.length);
		accessor.readTrailer(reader);
		isNull = (length < 0);
		cachedValue = null;
		cachedType = -1;
	}

	/**
	 * One-slot holder passed to readChunkedArray; readFromRow adopts whatever array is left in the
	 * slot as the new data buffer.
	 */
	byte dataHolder[][] = new byte[1][];
	@Override
	public void readFromRow(Net8Reader reader) throws OracleException, SQLException {
		dataHolder[0] = data;
		length = reader.readChunkedArray(dataHolder);
		data = dataHolder[0];
		accessor.readTrailer(reader);
		isNull = (length < 0);
		cachedValue = null;
		cachedType = -1;
	}

	@Override
	public void readBuffer(NetDataSource source, int length) throws OracleException, SQLException {
		// A negative length reads nothing and marks the value null; unlike readFrom, no trailer is
		// read here.
		if (length > 0)
			source.readBytes(data, 0, length);
		this.length = length;
		isNull = (length < 0);
		cachedValue = null;
		cachedType = -1;
	}

	@Override
	public void readChunked(ExtendedReader source) throws OracleException, SQLException {
		// The value is skipped, not stored: data, length and the cache keep their previous
		// contents, and only the trailer is consumed.
		source.skipChunked();
		accessor.readTrailer(source);
	}

	@Override
	public void reset() {
		// Only the calendar is dropped; the stored bytes and any cached value stay.
		calendar = null;
	}
	
	@Override
	public void copyFrom(BaseData other) throws SQLException {
		super.copyFrom(other);
		// other must be an OracleDataDate or the cast throws ClassCastException; the cache is
		// cleared because the bytes changed.
		sqlType = ((OracleDataDate) other).sqlType;
		cachedValue = null;
		cachedType = -1;
	}

	@Override
	public BaseData copy() throws SQLException {
		return new OracleDataDate(this);
	}

	/**
	 * The wire bytes of a point in time read in the JVM default zone: the 7 DATE bytes (century
	 * + 100, year of century + 100, month, day, hour + 1, minute + 1, second + 1), followed for a
	 * TIMESTAMP by the nanoseconds as a 4-byte big-endian number.
	 */
	public static byte[] toDateBytes(java.util.Date value, int nanos, boolean timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);
		// For BC dates the year is made negative so the century and year bytes can encode it, e.g.
		// 44 BC becomes -44.
		int year = cal.get(Calendar.YEAR);
		if (cal.get(Calendar.ERA) == GregorianCalendar.BC)
			year = -year;
		byte[] bytes = new byte[timestamp ? 11 : 7];
		// floorDiv and floorMod keep both bytes in range for negative years: 2024 gives 120 and
		// 124, and -44 gives 99 and 156, which parseFields turns back into (99-100)*100 +
		// (156-100) = -44.
		bytes[0] = (byte) (Math.floorDiv(year, 100) + 100);
		bytes[1] = (byte) (Math.floorMod(year, 100) + 100);
		bytes[2] = (byte) (cal.get(Calendar.MONTH) + 1);
		bytes[3] = (byte) cal.get(Calendar.DAY_OF_MONTH);
		bytes[4] = (byte) (cal.get(Calendar.HOUR_OF_DAY) + 1);
		bytes[5] = (byte) (cal.get(Calendar.MINUTE) + 1);
		bytes[6] = (byte) (cal.get(Calendar.SECOND) + 1);
		if (timestamp) {
			// Nanoseconds go most significant byte first: 500000000 (0x1DCD6500) becomes 0x1D,
			// 0xCD, 0x65, 0x00.
			bytes[7] = (byte) (nanos >>> 24);
			bytes[8] = (byte) (nanos >>> 16);
			bytes[9] = (byte) (nanos >>> 8);
			bytes[10] = (byte) nanos;
		}
		return bytes;
	}

	void parseFields() {
		/* signed byte -> unsigned int */
		int cByte = (data[0] >= 0) ? data[0] : data[0] + 256;
		int yByte = (data[1] >= 0) ? data[1] : data[1] + 256;
		// Example: the bytes 120,124,3,15,11,31,1 decode to year 2024, month 2 (March), day 15,
		// 10:30:00.
		year = (cByte - 100) * 100 + (yByte - 100);
		month = data[2] - 1;
		day = data[3];
		hour = data[4] - 1;
		minute = data[5] - 1;
		second = data[6] - 1;
	}

	@Override
	public String getString(int maxLength, BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		int userLength = maxLength & 0x7FFFFFFF;

		// Only unlimited requests (maxLength -1 or Integer.MAX_VALUE) fill the cache; a limited
		// request reuses a cached string if one is present but does not store its own.
		if (userLength == Integer.MAX_VALUE) {
			if (cachedType == 10)
				return (String) cachedValue;
			String retVal = formatString();
			cachedValue = retVal;
			cachedType = 10;
			return retVal;
		}

		String string = null;
		if (cachedType == 10) {
			string = (String) cachedValue;
		} else {
			string = formatString();
		}
		if (userLength < string.length())
			string = string.substring(0, userLength);
		return string;
	}
	
	String formatString() {
		parseFields();
		
		// The connection's scratch buffer is shared, so the text is copied into a new String
		// before this method returns.
		char[] buffer = implConnection.scratchChars;
		int pos = 0;
		// Years get at least four digits, five above 9999 and six above 99999.
		int minPrecision = (year <= 9999) ? 4 : (year <= 99999) ? 5 : 6;
		pos = DigitFormatter.writePadded(buffer, pos, year, minPrecision);
		buffer[pos++] = '-';
		pos = DigitFormatter.writeNumber(buffer, pos, month + 1);
		buffer[pos++] = '-';
		pos = DigitFormatter.writeNumber(buffer, pos, day);
		buffer[pos++] = ' ';
		pos = DigitFormatter.writeNumber(buffer, pos, hour);
		buffer[pos++] = ':';
		pos = DigitFormatter.writeNumber(buffer, pos, minute);
		buffer[pos++] = ':';
		pos = DigitFormatter.writeNumber(buffer, pos, second);
		buffer[pos++] = '.';
		// A DATE holds no fractional seconds, so the text always ends in .0.
		buffer[pos++] = '0';
		return new String(buffer, 0, pos);
	}

	@Override
	public byte[] getBytes(int maxLength, ConversionContext conversionClass, 
			BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		try {
			int userLength;
			// A maxLength of -1 means no limit; otherwise the copy is cut to maxLength bytes, e.g.
			// 7 stored bytes with maxLength 4 return the first 4.
			if ((maxLength != -1) && (length > maxLength))
				userLength = maxLength;
			else
				userLength = length;
			byte retVal[] = new byte[userLength];
			System.arraycopy(data, 0, retVal, 0, userLength);
			return retVal;
		} catch (Exception ex) {
			// Any failure during the copy becomes error 6024, with the original exception attached
			// as cause.
			SQLException exception = exHandler.createByCode(6024);
			exception.initCause(ex);			
			throw exception;
		}
	}

	@Override
	public Date getDate(int length, BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		if (cachedType == 11)
			return (Date) cachedValue;
		parseFields();
		// The deprecated constructor builds local midnight in the JVM default zone and drops the
		// time of day.
		Date date = new Date(year - 1900, month, day);
		cachedValue = date;
		cachedType = 11;

		return date;
	}

	@Override
	public Date getDate(int length, Calendar calendar,
			BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		parseFields();
		// Clearing first zeroes the milliseconds and any field left over from an earlier use of
		// the caller's calendar; results from this overload are not cached.
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		return new Date(calendar.getTimeInMillis());
	}

	@Override
	public Time getTime(int length, BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		if (cachedType == 12)
			return (Time) cachedValue;
		parseFields();
		Time time = new Time(hour, minute, second); // Don't need year, month,
													// day
		cachedValue = time;
		cachedType = 12;

		return time;
	}

	@Override
	public Time getTime(int length, Calendar calendar,
			BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		parseFields();
		calendar.clear();
		// The date part is fixed at 1970-01-01 in the caller's calendar, so only the time of day
		// carries meaning.
		calendar.set(1970, Calendar.JANUARY, 1, hour, minute, second);
		return new Time(calendar.getTimeInMillis());
	}

	@Override
	public Timestamp getTimestamp(BaseExceptions exHandler) {
		if (isNull)
			return null;
		if (cachedType == 13)
			return (Timestamp) cachedValue;
		parseFields();
		Calendar calendar = getCalendar();
		// Clearing the shared calendar zeroes the milliseconds, so the Timestamp has no fractional
		// part.
		calendar.clear();
		int era = GregorianCalendar.AD;
		// Calendar takes a positive year plus an era, so -44 becomes year 44 in era BC; this
		// overwrites the year field, which the next parseFields call restores.
		if (year < 0) {
			year = -year;
			era = GregorianCalendar.BC;
		}
		calendar.set(year, month, day, hour, minute, second);
		calendar.set(GregorianCalendar.ERA, era);
		Timestamp retVal = new Timestamp(calendar.getTimeInMillis());
		cachedValue = retVal;
		cachedType = 13;
		return retVal;
	}

	@Override
	public Timestamp getTimestamp(Calendar calendar,
			BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		parseFields();
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		return new Timestamp(calendar.getTimeInMillis());
	}
	
	@Override
	public Object getObject(int requestType, int maxLength,
			int conversionMode, BaseConnection connection,
			BaseExceptions exHandler) throws SQLException {
		// TIMESTAMP and DATE get their typed objects, with conversionMode filling getDate's length
		// argument; all other types fall through to the superclass.
		if (sqlType == Types.TIMESTAMP)
			return getTimestamp(exHandler);
		if (sqlType == Types.DATE)
			return getDate(conversionMode, exHandler);
		return super.getObject(requestType, maxLength, conversionMode, connection, exHandler);
	}

}
