/*
 * Decodes a timestamp with local time zone like its parent, but parseFields also loads the decoded
 * fields into the connection's shared calendar. The string, Date, Time and Timestamp getters all
 * read the instant from that calendar. Because the calendar belongs to the connection, each getter
 * must run parseFields immediately before reading it. The overloads that take a Calendar ignore it
 * and delegate to the plain getters, so they share the cache tagged 11, 12 and 13.
 */
package macromedia.jdbc.oracle;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.util.DigitFormatter;

public class OracleDataTimestampWithLocalTimeZone extends
		OracleDataTimestampWithTimeZone {

	private static String footprint = "$Revision$";

	public OracleDataTimestampWithLocalTimeZone(OracleImplConnection implconn, DataFormat dataFormat) {
		// Passes 11 bytes rather than 13, since parseFields here reads nothing past index 10.
		super(implconn, TIMESTAMP_WITH_LOCAL_TIME_ZONE, dataFormat, 11);
	}

	public OracleDataTimestampWithLocalTimeZone(OracleDataTimestampWithLocalTimeZone source) {
		super(source);
	}

	@Override
	protected void setFractionDigits(int i, int j, int k) {
		// The digit count is display size minus 20, with no precision adjustment; a display size
		// of 29 gives 9, and anything under 20 gives 0.
		fractionDigits = j - 20;
		if (fractionDigits < 0)
			fractionDigits = 0;
	}

	@Override
	public BaseData copy() throws SQLException {
		return new OracleDataTimestampWithLocalTimeZone(this);
	}

	@Override
	void parseFields() {
		int i = data[0] < 0 ? 256 + data[0] : data[0];
		int	j = data[1] < 0 ? 256 + data[1] : data[1];
		year = (i - 100) * 100 + (j - 100);
		month = data[2] - 1;
		day = data[3];
		hour = data[4] - 1;
		minute = data[5] - 1;
		second = data[6] - 1;
		// Unlike OracleDataTimestampWithTimeZone.parseFields, this one checks the length, so a
		// seven-byte value has zero nanoseconds.
		if (length > 7) {
			int	k = data[7] < 0 ? 256 + data[7] : data[7];
			int l = data[8] < 0 ? 256 + data[8] : data[8];
			int i1 = data[9] < 0 ? 256 + data[9] : data[9];
			int j1 = data[10] < 0 ? 256 + data[10] : data[10];

			fractionNanos = k<<24 | l<<16 | i1<<8 | j1;
		} else {
			fractionNanos = 0;
		}
		// This must come last, so the shared calendar receives the freshly decoded fields.
		loadCalendar();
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
		// Dividing by the divisor keeps fractionDigits digits, so with 3 digits 123000000
		// nanoseconds becomes 123; fractionDigits must stay within 0..9 because it indexes
		// fractionDivisors.
		int i = fractionDivisors[fractionDigits];
		if (fractionNanos != 0)
			fractionNanos /= i;
		char[] ac = implConnection.scratchChars;
		int j = 0;
		// The instant is copied into the connection's localCalendar, so the printed fields are in
		// that calendar's zone rather than the one the value was loaded in.
		Calendar calendar = implConnection.localCalendar;
		calendar.clear();
		calendar.setTimeInMillis(implConnection.calendar.getTimeInMillis());
		// Era 0 marks a year before year 1, which is printed with a leading minus sign.
		if (calendar.get(Calendar.ERA) == 0) {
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
		if (fractionNanos == 0) {
			ac[j++] = '0';
		} else {
			// Trailing zeros are then dropped, so 120 with 3 digits prints as .12.
			j = DigitFormatter.writePadded(ac, j, fractionNanos, fractionDigits);
			for (; ac[j - 1] == '0'; j--)
				;
		}
		// The zone text is appended only when the connection's showTimeZone flag is set.
		if (implConnection.showTimeZone) {
			char timeZoneChars[] = implConnection.timeZoneChars;
			System.arraycopy(timeZoneChars, 0, ac, j, timeZoneChars.length);
			j += timeZoneChars.length;
		}
		return new String(ac, 0, j);
	}

	@Override
	public Timestamp getTimestamp(BaseExceptions ex) {
		if (isNull)
			return null;
		if (cachedType == 13) {
			return (Timestamp) cachedValue;
		}
		parseFields();
		// The instant comes from the connection calendar that parseFields just loaded; nanoseconds
		// are set separately, because only whole seconds were set on that calendar.
		Timestamp timestamp = new Timestamp(
								implConnection.calendar.getTimeInMillis());
		timestamp.setNanos(fractionNanos);
		cachedValue = timestamp;
		cachedType = 13;
		return timestamp;
	}

	@Override
	public Timestamp getTimestamp(Calendar calendar, BaseExceptions ex)
			throws SQLException {
		return getTimestamp(ex);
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
		Date date = new Date(implConnection.calendar.getTimeInMillis());
		cachedValue = date;
		cachedType = 11;
		return date;
	}

	@Override
	public Date getDate(int i, Calendar calendar, BaseExceptions ex)
			throws SQLException {
		return getDate(i, ex);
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
		Time time = new Time(implConnection.calendar.getTimeInMillis());
		cachedValue = time;
		cachedType = 12;
		return time;
	}

	@Override
	public Time getTime(int i, Calendar calendar, BaseExceptions ex)
			throws SQLException {
		return getTime(i, ex);
	}

	/**
	 * Clearing first drops leftover fields from the previous value; a negative year is set as
	 * positive in era 0, because Calendar years cannot be negative.
	 */
	private void loadCalendar() {
		implConnection.calendar.clear();
		int yyy;
		if (year < 0) {
			yyy = 0;
			year = -year;
		} else {
			yyy = 1;
		}
		implConnection.calendar.set(year, month, day, hour, minute, second);
		implConnection.calendar.set(Calendar.ERA, yyy);
	}
}
