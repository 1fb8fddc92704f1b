/*
 * Decodes an eight-byte big-endian microsecond count into a date and time. decodeMicros builds the
 * signed 64-bit value. toDateTime splits it into days, seconds and nanoseconds, lays them on the
 * connection's shared calendar from the start of year 0, and copies the result into the caller's
 * calendar or a new default one.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BitHandler extends RawData3 {
	private static String footprint = "$Revision$";

	static final int MICROS_PER_SECOND = 1000000;
	/**
	 * The 24L forces long arithmetic, since 86,400,000,000 would overflow an int.
	 */
	static final long MICROS_PER_DAY = 24L * 60 * 60 * MICROS_PER_SECOND;
	/**
	 * Used as the Gregorian cutover, so the calendar applies Gregorian rules to every date.
	 */
	static final Date MIN_DATE = new Date(Long.MIN_VALUE);

	BitHandler() {
		super(6);
		type = 118;
	}

	@Override
	protected DateTimeValue toDateTime(Calendar calendar) throws SQLException {
		long msecs = decodeMicros((byte[]) data);
		// Example: 86,401,500,000 gives days 1, micros 1,500,000, secs 1 and nanos 500,000,000;
		// negative input gives zero or negative parts because division truncates toward zero.
		int days = (int) (msecs / MICROS_PER_DAY);
		long micros = msecs % MICROS_PER_DAY;
		int secs = (int) (micros / MICROS_PER_SECOND);
		int nanos = (int) (micros % MICROS_PER_SECOND) * 1000;

		GregorianCalendar gc = (GregorianCalendar) connection.calendar;
		// The connection's calendar is reused, so clearing drops the fields left from its last
		// use.
		gc.clear();
		gc.setGregorianChange(MIN_DATE);
		// Month 0 is January and day-of-month starts at 1, hence days + 1; days past the month end
		// and seconds past the minute are carried into later fields when the calendar normalizes.
		gc.set(0, 0, days + 1, 0, 0, secs);
		
		Calendar tempCal;
		if (calendar == null)
			tempCal = new GregorianCalendar();
		else
			tempCal = (Calendar) calendar.clone();
		tempCal.clear();
		tempCal.set(Calendar.YEAR, gc.get(Calendar.YEAR));
		tempCal.set(Calendar.MONTH, gc.get(Calendar.MONTH));
		tempCal.set(Calendar.DAY_OF_MONTH, gc.get(Calendar.DATE));
		tempCal.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY));
		tempCal.set(Calendar.MINUTE, gc.get(Calendar.MINUTE));
		tempCal.set(Calendar.SECOND, gc.get(Calendar.SECOND));

		return new DateTimeValue(tempCal, nanos);
	}

	static long decodeMicros(byte data[]) {
		// Full 32 bits for low longword
		long micros = (0xFF & data[7]) + ((0xFF & data[6]) << 8)
				+ ((0xFF & data[5]) << 16) + (data[4] << 24);
		micros &= 0xFFFFFFFFL; // clear higher bits from sign extension
		long upper = (0xFF & data[3]) + ((0xFF & data[2]) << 8)
				+ ((0xFF & data[1]) << 16) + (data[0] << 24);
		micros = (upper << 32) + micros;
		return micros;
	}
}
