/*
 * Decodes a raw Oracle timestamp held in the inherited data array into calendar fields, then
 * renders it as a string or a java.sql.Timestamp. Each getter first runs parseFields to refill
 * year, month, day, hour, minute, second and fractionNanos from the bytes, then builds its result
 * from those fields. The full string and the no-calendar Timestamp are cached in cachedValue,
 * tagged by cachedType 10 and 13.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.util.DigitFormatter;

public class OracleDataTimestamp extends OracleDataDate {

	private static String footprint = "$Revision$";

	/**
	 * The default length of 11 bytes covers seven date bytes plus four fraction bytes.
	 */
	public OracleDataTimestamp(OracleImplConnection implconn, DataFormat dataFormat) {
		super(implconn, TIMESTAMP, dataFormat, 11);
        sqlType = dataFormat.getPrecision();
	}

	public OracleDataTimestamp(OracleImplConnection implconn, int dataType, DataFormat dataFormat, int length) {
        super(implconn, dataType, dataFormat, length);
        sqlType = dataFormat.getPrecision();
	}
	
    public OracleDataTimestamp(OracleImplConnection implconn, int dataType, DataFormat dataFormat){
		super(implconn, dataType, dataFormat);
        sqlType = dataFormat.getPrecision();
    }

	int fractionNanos;

	public OracleDataTimestamp(OracleDataTimestamp source) {
		super(source);
	}

	@Override
	public BaseData copy() throws SQLException {
		return new OracleDataTimestamp(this);
	}

	@Override
	void parseFields() {
		// Java bytes are signed, so adding 256 to negatives reads them as 0..255; for example -56
		// becomes 200.
		int i = data[0] < 0 ? 256 + data[0] : data[0];
		int	j = data[1] < 0 ? 256 + data[1] : data[1];
		// Century and year-of-century are each stored plus 100, so bytes 101 and 102 give 1*100 +
		// 2 = 102.
		year = (i - 100)*100 + (j - 100);
		// Month, hour, minute and second are stored plus one, while day is stored as is; month
		// ends up zero-based, as Calendar expects.
		month = data[2] - 1;
		day = data[3];
		hour = data[4] - 1;
		minute = data[5] - 1;
		second = data[6] - 1;
		// the fractional seconds are only present when the value is longer than a plain date
		if (length > 7) {
			int	k = data[7] < 0 ? 256 + data[7] : data[7];
			int l = data[8] < 0 ? 256 + data[8] : data[8];
			int i1 = data[9] < 0 ? 256 + data[9] : data[9];
			int j1 = data[10] < 0 ? 256 + data[10] : data[10];
			// The four fraction bytes form a big-endian int, so bytes 0, 0, 1, 0 give 256
			// nanoseconds.
			fractionNanos = (k << 24) + (l << 16) + (i1 << 8) + j1;
		} else {
			fractionNanos = 0;
		}
	}

	@Override
	public String getString(int i, BaseExceptions ex)
			throws SQLException {
		if (isNull)
			return null;
		String s;
		// Masking the sign bit gives the length limit; the all-ones value means no limit, and only
		// that case stores the result in the cache.
		int	j = i & 0x7fffffff;
		if (j == 0x7fffffff) {
			if (cachedType == 10)
				return (String) cachedValue;
			s = formatString();
			cachedValue = s;
			cachedType = 10;
			return s;
		} else {
			if (cachedType == 10)
				s = (String) cachedValue;
			else
				s = formatString();
			if (j < s.length())
				s = s.substring(0, j);
			return s;
		}
	}

	@Override
	String formatString() {
		parseFields();
		char[] ac = implConnection.scratchChars;
		int i = 0;

		int j;
		if (year <= 9999)
			j = 4;
		else
			if (year <= 99999)
				j = 5;
			else
				j = 6;
		i = DigitFormatter.writePadded(ac, i, year, j);

		ac[i++] = '-';
		i = DigitFormatter.writeNumber(ac, i, month + 1);

		ac[i++] = '-';
		i = DigitFormatter.writeNumber(ac, i, day);

		ac[i++] = ' ';
		i = DigitFormatter.writeNumber(ac, i, hour);

		ac[i++] = ':';
		i = DigitFormatter.writeNumber(ac, i, minute);

		ac[i++] = ':';
		i = DigitFormatter.writeNumber(ac, i, second);

		ac[i++] = '.';
		// Nine padded digits are written and trailing zeros dropped, so 500000000 shows as .5; the
		// loop always stops because a positive value has a nonzero digit.
		if (fractionNanos > 0) {
			i = DigitFormatter.writePadded(ac, i, fractionNanos, 9);
			for (; ac[i - 1] == '0'; i--)
				;
		} else {
			ac[i++] = '0';
		}
		return new String(ac, 0, i);
	}

	@Override
	public Timestamp getTimestamp(BaseExceptions ex) {
		if (isNull)
			return null;
		if (cachedType == 13) {
			return (Timestamp) cachedValue;
		}
		parseFields();
		Calendar cal = getCalendar();
		cal.clear();
		int yyy;
		// Calendar years cannot be negative, so a negative year is set as its absolute value in
		// era 0; this changes the year field, but the next parseFields restores it.
		if (year < 0) {
			yyy = 0;
			year = -year;
		} else {
			yyy = 1;
		}
		cal.set(year, month, day, hour, minute, second);
		cal.set(Calendar.ERA, yyy);
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		ts.setNanos(fractionNanos);
		cachedValue = ts;
		cachedType = 13;
		return ts;
	}

	/**
	 * The caller's calendar decides the zone; there is no era step and no caching, so each call
	 * builds a new Timestamp.
	 */
	@Override
	public Timestamp getTimestamp(Calendar cal, BaseExceptions ex)
			throws SQLException {
		if (isNull)
			return null;
		parseFields();
		cal.clear();
		cal.set(year, month, day, hour, minute, second);
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		ts.setNanos(fractionNanos);
		return ts;
	}
}
