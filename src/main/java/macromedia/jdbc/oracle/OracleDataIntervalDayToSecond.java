/*
 * Holds an INTERVAL DAY TO SECOND value as its 11 raw bytes, along with the column's leading
 * precision and fractional scale. parseFields decodes a four-byte day count and a four-byte
 * nanosecond count, both stored with the top bit flipped, and hour, minute and second, each stored
 * plus 60. formatString renders the value with a sign, zero-padded days and a fraction cut to
 * scale, and getDouble expresses it as fractional days. String and BigDecimal results are cached
 * until the next read or copyFrom, and writeValue and readValue carry the precision and scale
 * after the base value.
 */
package macromedia.jdbc.oracle;

import java.math.BigDecimal;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.BytesData;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.DataWriter;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.DigitFormatter;

/**
 * <code>OracleDataIntervalDayToSecond</code> holds the data for an INTERVAL DAY TO SECOND
 * column.
 * 
 */
public class OracleDataIntervalDayToSecond extends BytesData implements OracleData {
    private static String footprint = "$Revision$";
    
    /**
     * Public, mutable statics; nanosPerDay is 86400 * 10^9 = 8.64e13, held as a double so
     * getDouble divides in floating point.
     */
    public static long nanosPerSecond = 1000L * 1000L * 1000L;
    public static double nanosPerDay = 86400L * nanosPerSecond;
	/**
	 * Minimum number of day digits, taken from the format's display size; formatString raises a
	 * zero to one.
	 */
	int leadingPrecision;
	/**
	 * Number of fraction digits that formatString keeps.
	 */
	int scale;
    
    int days;
    int hours;
    int minutes;
    int seconds;
	int nanos;

    /**
     * 30-character work buffer, allocated on the first formatString call and kept per instance;
     * copies start without one.
     */
    char[] charBuffer;

	OracleAccessor accessor;
	
	Object cachedValue;
	int cachedType;

	/**
	 * Copies the bytes, null flag, precision and scale; the cache starts empty.
	 */
	public OracleDataIntervalDayToSecond(OracleDataIntervalDayToSecond source) {
		super(source.connection, source.type, source.data.length);
		length = source.length;
		if (length > 0)
			System.arraycopy(source.data, 0, data, 0, source.length);
		isNull = source.isNull;
		leadingPrecision = source.leadingPrecision;
		scale = source.scale;
	}
	
	public OracleDataIntervalDayToSecond(OracleImplConnection implConnection,
			DataFormat dataFormat) {
		super(implConnection.connection, INTERVAL_DAY_TO_SECOND, 11);
		leadingPrecision = dataFormat.getDisplaySize();
		scale = dataFormat.getScale();
	}
	
	@Override
	public void setAccessor(OracleAccessor accessor) {
		this.accessor = accessor;
	}

	@Override
	public void readFrom(Net8Reader reader) throws OracleException, SQLException {
		length = reader.readChunkedRange(data, 0, data.length);
		accessor.readTrailer(reader);
		isNull = (length < 0);
		cachedValue = null;
		cachedType = -1;
	}

	@Override
	public void readFromRow(Net8Reader reader) throws OracleException, SQLException {
		// Unlike in OracleDataDate, a row read goes through the same fixed-buffer read as
		// readFrom, so the value must fit in data.
		readFrom(reader);
	}

	@Override
	public void readBuffer(NetDataSource source, int length) throws OracleException, SQLException {
		if (length > 0)
			source.readBytes(data, 0, length);
		this.length = length;
		isNull = (length < 0);
		cachedValue = null;
		cachedType = -1;
	}

	@Override
	public void readChunked(ExtendedReader source) throws OracleException, SQLException {
		source.skipChunked();
		accessor.readTrailer(source);		
	}

	@Override
	public void reset() {
	}
	
	@Override
	public BaseData copy() throws SQLException {
		return new OracleDataIntervalDayToSecond(this);
	}

	@Override
	public void copyFrom(BaseData other) throws SQLException {
		super.copyFrom(other);
		cachedValue = null;
		cachedType = -1;
		// other must be an OracleDataIntervalDayToSecond, or the cast throws.
		leadingPrecision = ((OracleDataIntervalDayToSecond) other).leadingPrecision;
		scale = ((OracleDataIntervalDayToSecond) other).scale;
	}

	@Override
	public void writeValue(DataWriter writer) throws SQLException {
		super.writeValue(writer);
		// Precision and scale follow the base value, and readValue reads them back in the same
		// order.
		writer.writeInt(leadingPrecision);
		writer.writeInt(scale);
	}

	@Override
	public void readValue(ValueReader reader) throws SQLException {
		cachedValue = null;
		cachedType = -1;
		super.readValue(reader);
		leadingPrecision = reader.readInt();	
		scale = reader.readInt();	
	}
	
	void parseFields() {
		days = ((data[0] & (int) 0xff) << 24) |	((data[1] & (int) 0xff) << 16) |	((data[2] & (int) 0xff) << 8) |	(data[3] & (int) 0xff);	
		// Subtracting Integer.MIN_VALUE flips the top bit: stored 0x80000003 gives 3 days, and
		// stored 0x7FFFFFFE wraps to -2.
		days -= Integer.MIN_VALUE;

		// Byte 73 means 13 hours and byte 50 means -10; minutes and seconds use the same offset of
		// 60.
		hours = data[4] - 60;
		minutes = data[5] - 60;
		seconds = data[6] - 60;

		nanos = ((data[7] & (int) 0xff) << 24) |	((data[8] & (int) 0xff) << 16) |	((data[9] & (int) 0xff) << 8) |	(data[10] & (int) 0xff);	
		nanos -= Integer.MIN_VALUE;
	}
			 
	String formatString() {
		parseFields();
		if (charBuffer == null)
			charBuffer = new char[30];

		int pos = 0;
		// This writes 1 back into the field, so a later writeValue stores 1 rather than 0.
		if (leadingPrecision == 0) ++leadingPrecision; // at least one digit for the days
		int newPos;
		// If any component is negative, a single minus sign is written and every component is
		// printed negated.
		if (days < 0  || hours < 0 || minutes < 0 || seconds < 0 || nanos < 0) {
			charBuffer[pos++] = '-';
			pos = DigitFormatter.writePadded(charBuffer, pos, -days, leadingPrecision);
			charBuffer[pos++] = ' ';
			pos = DigitFormatter.writeNumber(charBuffer, pos, -hours);
			charBuffer[pos++] = ':';
			pos = DigitFormatter.writeNumber(charBuffer, pos, -minutes);
			charBuffer[pos++] = ':';
			pos = DigitFormatter.writeNumber(charBuffer, pos, -seconds);
			charBuffer[pos++] = '.';
			newPos = DigitFormatter.writePadded(charBuffer, pos, -nanos, 9);
		} else {
			charBuffer[pos++] = '+';
			pos = DigitFormatter.writePadded(charBuffer, pos, days, leadingPrecision);
			charBuffer[pos++] = ' ';
			pos = DigitFormatter.writeNumber(charBuffer, pos, hours);
			charBuffer[pos++] = ':';
			pos = DigitFormatter.writeNumber(charBuffer, pos, minutes);
			charBuffer[pos++] = ':';
			pos = DigitFormatter.writeNumber(charBuffer, pos, seconds);
			charBuffer[pos++] = '.';
			newPos = DigitFormatter.writePadded(charBuffer, pos, nanos, 9);
		}			
		// Nine fraction digits are written, then cut to scale digits. With scale 2, nanos
		// 500000000 shows as 50; with scale 0 the point goes too.
		if (newPos - pos > scale)
			pos = pos + scale;
		else
			pos = newPos;
		if (scale == 0)
			pos--;
		// A scale above nine leaves all nine fraction digits, since only a longer run is cut.
		return new String(charBuffer, 0, pos);
	}

	@Override
	public double getDouble(BaseExceptions exHandler)
    throws SQLException {
		// A null interval reads as 0.0 rather than signalling null.
		if (isNull) return 0.0;
		parseFields();
		
		// The time of day is summed in nanoseconds as a long: 12 hours gives 43200 * 10^9, which
		// divided by nanosPerDay is 0.5, so 1 day 12 hours returns 1.5 and the all-negative form
		// returns -1.5.
		long decimalPart = (((hours * 60) * 60) * nanosPerSecond) + (minutes * 60) * nanosPerSecond + 
			(seconds) * nanosPerSecond +
			nanos;
		return (days + decimalPart / nanosPerDay);		
	}
	
	@Override
	public BigDecimal getBigDecimal(BaseExceptions exHandler) throws SQLException {
		if (isNull) return null;
		if (cachedType == 8)
			return (BigDecimal) cachedValue;
		// Built from the double, so the BigDecimal is the exact binary value of getDouble: 1.5
		// stays 1.5, but a third of a day carries a long binary expansion.
		BigDecimal retVal = new BigDecimal(getDouble(exHandler));
		cachedValue = retVal;
		cachedType = 8;
		return retVal;		
	}
	
	/*
	 * Get the 'display' (default) string of this interval. e.g., '+03 13:10:59.00'
	 */
	 
    @Override
    public String getString(int maxLength, BaseExceptions exHandler) throws SQLException 
	{
		// Same caching rule as OracleDataDate: an unlimited request (maxLength -1 or
		// Integer.MAX_VALUE) fills the String cache, while a limited one only reads it.
		if (isNull) return null;
		int userLength = maxLength & 0x7fffffff;
		String retVal;

		if (userLength == Integer.MAX_VALUE) {
			if (cachedType == 10) {
				retVal = (String) cachedValue;
			} else {
				retVal = formatString();
				cachedValue = retVal;
				cachedType = 10;
			}
		}
		else {
			String string = null;
			if (cachedType == 10) {
				string = (String) cachedValue;   /* Don't cache as we went to display size limit */
			}
			else {
				string = formatString();
			}
			if (userLength < string.length())
				string = string.substring(0, userLength);
			retVal = string;
		}
		return retVal;
    }
}
