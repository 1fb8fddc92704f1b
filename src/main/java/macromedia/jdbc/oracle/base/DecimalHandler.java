/*
 * Turns an eight-byte microsecond count, decoded by BitHandler.decodeMicros, into a timestamp
 * counted from the start of 1970 in the default time zone.
 */
package macromedia.jdbc.oracle.base;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DecimalHandler extends BytesData3 {
	DecimalHandler(int type){
		this.type = type;		
		useTimestamp = (type == 120);		
	}

	@Override
	DateTimeValue createDateTime(){
		long dt = BitHandler.decodeMicros((byte[]) data);
		int secs = 0;
		int days = 0;
		int nanos = 0;
		if (dt != 0)
		{
			// Example: 90,061,000,250 gives totalSecs 90,061, days 1, secs 3,661 and nanos
			// 250,000, which lands on day 2 of January at 01:01:01.
			long totalSecs = dt / BitHandler.MICROS_PER_SECOND;
			days = (int) (totalSecs / 86400L);
			secs = (int) (totalSecs % 86400L);
			nanos = (int) (dt % BitHandler.MICROS_PER_SECOND) * 1000;
		}
		GregorianCalendar gc = new GregorianCalendar();
		gc.clear();
		gc.set(Calendar.YEAR, 1970);
		gc.set(Calendar.DATE, 1 + days);
		gc.set(Calendar.SECOND, secs);
		return new DateTimeValue(gc, nanos);
	}	
}
