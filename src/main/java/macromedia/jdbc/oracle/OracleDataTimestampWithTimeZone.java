/*
 * Decodes a 13-byte timestamp with time zone, whose last two bytes hold an hour and a minute
 * offset. parseFields fills the date fields and the offsets. Each getter sets the fields on a
 * calendar and adds the offsets to reach the wall-clock time in the value's own zone. It then
 * either prints those fields with the offset appended, or copies them into a default-zone
 * calendar, or the caller's, to make a Date, Time or Timestamp. fractionDigits comes from the
 * column's display size, sets how many fraction digits the string shows, and travels with the
 * value through copy, copyFrom, writeValue and readValue.
 */
package macromedia.jdbc.oracle;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.DataWriter;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.util.DigitFormatter;

public class OracleDataTimestampWithTimeZone extends
		OracleDataTimestamp {

	private static String footprint = "$Revision$";

	/**
	 * The number of fraction digits the string shows; it must stay within 0..9, since it indexes
	 * fractionDivisors.
	 */
	int fractionDigits;

	/**
	 * The hour offset, decoded from byte 11 minus 20; for example 25 gives +5.
	 */
	int tzHourOffset;

	/**
	 * The minute offset, decoded from byte 12 minus 60; for example 90 gives +30.
	 */
	int tzMinuteOffset;

	/**
	 * A per-instance calendar in the default zone that turns the shifted wall-clock fields into
	 * the milliseconds of the Date, Time and Timestamp results.
	 */
	Calendar localCalendar;

	public OracleDataTimestampWithTimeZone(OracleImplConnection implconn, DataFormat dataFormat) {
		super(implconn, TIMESTAMP_WITH_TIME_ZONE, dataFormat, 13);
		localCalendar = new GregorianCalendar();
        sqlType = dataFormat.getPrecision();
		setFractionDigits(dataFormat.getPrecision(), dataFormat.getDisplaySize(), dataFormat.getScale());
	}

	public OracleDataTimestampWithTimeZone(OracleDataTimestampWithTimeZone source) {
		super(source);
		// A fresh calendar keeps the copy from sharing mutable state with the source.
		localCalendar = new GregorianCalendar();
		fractionDigits = source.fractionDigits;
	}

	public OracleDataTimestampWithTimeZone(OracleImplConnection implconn, int dataType, DataFormat dataFormat, int length){
		super(implconn, dataType, dataFormat, length);
		localCalendar = new GregorianCalendar();
        sqlType = dataFormat.getPrecision();
		// The call is virtual, so a subclass that overrides setFractionDigits has its own rule
		// applied during construction.
		setFractionDigits(dataFormat.getPrecision(), dataFormat.getDisplaySize(), dataFormat.getScale());
	}

	public OracleDataTimestampWithTimeZone(OracleImplConnection implconn, int dataType, DataFormat dataFormat){
		super(implconn, dataType, dataFormat);
		localCalendar = new GregorianCalendar();
        sqlType = dataFormat.getPrecision();
		setFractionDigits(dataFormat.getPrecision(), dataFormat.getDisplaySize(), dataFormat.getScale());
	}

	@Override
	Calendar createCalendar() {
		return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	}

	protected void setFractionDigits(int i, int j, int k) {
		// Unless precision is 93, seven more characters come off the display size, so 36 gives 36
		// - 20 - 7 = 9; with precision 93, a display size of 29 gives 9. Negative results become
		// 0.
		int l = i != 93 ? 7 : 0;
		fractionDigits = j - 20 - l;
		if (fractionDigits < 0) {
			fractionDigits = 0;
		}
	}

	@Override
	public void writeValue(DataWriter out) throws SQLException {
		// fractionDigits goes after the superclass fields, and readValue must read them in the same
		// order.
		super.writeValue(out);
		out.writeInt(fractionDigits);
	}

	@Override
	public void readValue(ValueReader in) throws SQLException {
		super.readValue(in);
		fractionDigits = in.readInt();
	}

	@Override
	public void copyFrom(BaseData source) throws SQLException {
		super.copyFrom(source);
		// The cast requires the source to be this class or a subclass.
		fractionDigits = ((OracleDataTimestampWithTimeZone) source).fractionDigits;
	}

	@Override
	public BaseData copy() throws SQLException {
		return new OracleDataTimestampWithTimeZone(this);
	}

	@Override
	void parseFields() {
		int i = data[0] < 0 ? 256 + data[0] : data[0];
		int j = data[1] < 0 ? 256 + data[1] : data[1];
		year = (i - 100) * 100 + (j - 100);
		month = data[2] - 1;
		day = data[3];
		hour = data[4] - 1;
		minute = data[5] - 1;
		second = data[6] - 1;
		// Unlike the parent, the fraction and offset bytes are read with no length check, so the
		// value must hold all 13 bytes.
		int k = data[7] < 0 ? 256 + data[7] : data[7];
		int l = data[8] < 0 ? 256 + data[8] : data[8];
		int i1 = data[9] < 0 ? 256 + data[9] : data[9];
		int j1 = data[10] < 0 ? 256 + data[10] : data[10];
		fractionNanos = k<<24 | l<<16 | i1<<8 | j1;
		// high bit set: the zone is stored as a region, which the connection converts in place
		if ((data[11] & 0x80) != 0)
			((OracleImplConnection) connection.implConnection).applyTzTransition(data);
		// The offsets are read after the region conversion, so they come from the rewritten bytes.
		tzHourOffset = data[11] - 20;
		tzMinuteOffset = data[12] - 60;
	}

	@Override
	public String getString(int i, BaseExceptions ex)
			throws SQLException {
		if (isNull)
			return null;
		String s;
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
		Calendar calendar = getCalendar();
		calendar.clear();
		// A negative year goes in as positive in era 0, because Calendar years cannot be negative.
		if (year < 0) {
			calendar.set(Calendar.ERA, 0);
			calendar.set(-year, month, day, hour, minute, second);
		} else {
			calendar.set(year, month, day, hour, minute, second);
		}
		// Adding the offsets moves the time into the value's own zone; for example, 23:30 with
		// offsets +1 and 0 becomes 00:30 on the next day.
		calendar.add(Calendar.HOUR, tzHourOffset);
		calendar.add(Calendar.MINUTE, tzMinuteOffset);
		int i = fractionDivisors[fractionDigits];
		if (fractionNanos != 0)
			fractionNanos /= i;
		char[] ac = implConnection.scratchChars;
		int j = 0;
		// The sign comes from the decoded year, not from the shifted calendar.
		if (year < 0) {
			ac[j++] = '-';
		}
		j = DigitFormatter.writePadded(ac, j, calendar.get(Calendar.YEAR), 4);
		ac[j++] = '-';
		j = DigitFormatter.writePadded(ac, j, calendar.get(Calendar.MONTH) + 1, 2);
		ac[j++] = '-';
		j = DigitFormatter.writePadded(ac, j, calendar.get(Calendar.DAY_OF_MONTH), 2);
		ac[j++] = ' ';
		j = DigitFormatter.writePadded(ac, j, calendar.get(Calendar.HOUR_OF_DAY), 2);
		ac[j++] = ':';
		j = DigitFormatter.writePadded(ac, j, calendar.get(Calendar.MINUTE), 2);
		ac[j++] = ':';
		j = DigitFormatter.writePadded(ac, j, calendar.get(Calendar.SECOND), 2);
		ac[j++] = '.';
		// Unlike the other timestamp types, the fraction is padded to fractionDigits and not
		// trimmed, so 3 digits and 5000000 nanoseconds print as 005.
		j = DigitFormatter.writePadded(ac, j, fractionNanos, fractionDigits);
		ac[j++] = ' ';
		// A negative hour offset prints a minus sign and a positive one a plus sign, but zero
		// prints no sign; for example, -5 and 30 give -05:30. Making tzHourOffset positive here is
		// undone by the next parseFields.
		if (tzHourOffset < 0) {
			ac[j++] = '-';
			tzHourOffset = Math.abs(tzHourOffset);
		} else
			if (tzHourOffset > 0)
				ac[j++] = '+';
		j = DigitFormatter.writePadded(ac, j, tzHourOffset, 2);
		ac[j++] = ':';
		// The minute offset is printed without a sign of its own.
		j = DigitFormatter.writePadded(ac, j, Math.abs(tzMinuteOffset), 2);
		return new String(ac, 0, j);
	}

	@Override
	public Date getDate(int i, BaseExceptions ex)
			throws SQLException {
		if (isNull)
			return null;
		if (cachedType == 11) {
			return (Date) cachedValue;
		}
		parseFields();
		Calendar calendar = getCalendar();
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		calendar.add(Calendar.HOUR, tzHourOffset);
		calendar.add(Calendar.MINUTE, tzMinuteOffset);
		// The shifted wall-clock fields are reread in the default zone, so the Date shows the
		// value's own clock time, interpreted in the JVM's zone.
		localCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		Date date = new Date(localCalendar.getTimeInMillis());
		cachedValue = date;
		cachedType = 11;
		return date;
	}

	@Override
	public Date getDate(int i, Calendar param, BaseExceptions ex)
			throws SQLException {
		if (isNull)
			return null;
		parseFields();
		Calendar calendar = getCalendar();
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		calendar.add(Calendar.HOUR, tzHourOffset);
		calendar.add(Calendar.MINUTE, tzMinuteOffset);
		// The shift is the same, but the fields go into the caller's calendar, whose zone then
		// decides the instant; nothing is cached.
		param.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		return new Date(param.getTimeInMillis());
	}

	@Override
	public Time getTime(int i, BaseExceptions ex)
			throws SQLException {
		if (isNull)
			return null;
		if (cachedType == 12) {
			return (Time) cachedValue;
		}
		parseFields();
		Calendar calendar = getCalendar();
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		calendar.add(Calendar.HOUR, tzHourOffset);
		calendar.add(Calendar.MINUTE, tzMinuteOffset);
		// Built the same way as getDate; only the result type and the cache tag differ.
		localCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		Time time = new Time(localCalendar.getTimeInMillis());
		cachedValue = time;
		cachedType = 12;
		return time;
	}

	@Override
	public Time getTime(int i, Calendar param, BaseExceptions ex)
			throws SQLException {
		if (isNull)
			return null;
		parseFields();
		Calendar calendar = getCalendar();
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		calendar.add(Calendar.HOUR, tzHourOffset);
		calendar.add(Calendar.MINUTE, tzMinuteOffset);
		param.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		return new Time(param.getTimeInMillis());
	}

	@Override
	public Timestamp getTimestamp(BaseExceptions ex) {
		if (isNull)
			return null;
		if (cachedType == 13) {
			return (Timestamp) cachedValue;
		}
		parseFields();
		Calendar calendar = getCalendar();
		calendar.clear();
		int yyy;
		// Only this getter carries the era through, first into the working calendar and then onto
		// localCalendar.
		if (year < 0) {
			yyy = 0;
			year = -year;
		} else {
			yyy = 1;
		}
		calendar.set(year, month, day, hour, minute, second);
		calendar.set(Calendar.ERA, yyy);
		calendar.add(Calendar.HOUR, tzHourOffset);
		calendar.add(Calendar.MINUTE, tzMinuteOffset);
		localCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		localCalendar.set(Calendar.ERA, calendar.get(Calendar.ERA));
		Timestamp ts = new Timestamp(localCalendar.getTimeInMillis());
		ts.setNanos(fractionNanos);
		cachedValue = ts;
		cachedType = 13;
		return ts;
	}

	@Override
	public Timestamp getTimestamp(Calendar param, BaseExceptions ex)
			throws SQLException {
		if (isNull)
			return null;
		parseFields();
		Calendar calendar = getCalendar();
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		calendar.add(Calendar.HOUR, tzHourOffset);
		calendar.add(Calendar.MINUTE, tzMinuteOffset);
		// The caller's calendar decides the instant; there is no era handling and no caching.
		param.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		Timestamp ts = new Timestamp(param.getTimeInMillis());
		ts.setNanos(fractionNanos);
		return ts;
	}

	@Override
	public Object getObject(int i, int j, int k, BaseConnection conn, BaseExceptions ex)
			throws SQLException {
		// With sqlType 93 the value comes back as a Timestamp, and with 12 as a string cut to k
		// characters; all other types use the parent's mapping.
		if (sqlType == 93)
			return getTimestamp(ex);
		if (sqlType == 12)
			return getString(k, ex);
		else
			return super.getObject(i, j, k, conn, ex);
	}

	// divisors that scale nanoseconds down to the given number of fraction digits
	static int fractionDivisors[] = { 1000000000, 100000000, 10000000, 1000000, 100000, 10000, 1000, 100, 10, 1 };

}
