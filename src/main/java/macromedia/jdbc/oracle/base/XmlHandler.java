/*
 * Decodes eight bytes as two big-endian signed ints, a day count and a 1/300-second tick count.
 * The result is a date and time measured from the start of 1900 in the caller's calendar or a new
 * default one.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class XmlHandler extends RawData3 {
	private static String footprint = "$Revision$";

	XmlHandler() {
		super(3);
		type = 104;
	}

	@Override
	protected DateTimeValue toDateTime(Calendar calendar) throws SQLException {
		byte data[] = this.data;
		int days = (0xFF & data[3]) + ((0xFF & data[2]) << 8)
				+ ((0xFF & data[1]) << 16) + (data[0] << 24);
		int ticks = (0xFF & data[7]) + ((0xFF & data[6]) << 8)
				+ ((0xFF & data[5]) << 16) + (data[4] << 24); // 1/300 sec.
		// Example: days 2 and ticks 950 give secs 3 and remainder 50, so nanos is 166,000,000, set
		// on day 3 of January 1900 at 00:00:03.
		int secs = ticks / 300;
		int nanos = (ticks - (secs * 300)) * 10 / 3 * 1000000; // * 10 / 3 turns
																// the remaining
																// 1/300 sec. ticks
																// into milliseconds

		
		Calendar tempCal;
		if (calendar == null)
			tempCal = new GregorianCalendar();
		else
			tempCal = (Calendar) calendar.clone();
		tempCal.clear();
		tempCal.set(Calendar.YEAR, 1900);
		// Month stays cleared to January, and days past the month end are carried into later
		// months when the calendar normalizes.
		tempCal.set(Calendar.DAY_OF_MONTH, days + 1);
		tempCal.set(Calendar.SECOND, secs);

		return new DateTimeValue(tempCal, nanos);
	}

}
