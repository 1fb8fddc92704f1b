/*
 * Reads a four-byte big-endian tick count from data and turns it into a time of day on the first
 * day of 1970 in the default time zone.
 */
package macromedia.jdbc.oracle.base;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NumericHandler extends BytesData3 {
	NumericHandler(int type){
		this.type = type;		
		useTimestamp = (type == 121);		
	}

	@Override
	DateTimeValue createDateTime(){
		int sec1 = getEncodedInt();
		int secs = 0;
		int nanos = 0;
		if (sec1 != 0) {
			// Example: 3,757 ticks give secs 12 and remainder 37, and 37 * 10 / 3 is 123 ms, so
			// nanos is 123,000,000.
			secs = sec1 / 300;
			nanos = (sec1 - (secs * 300)) * 10 / 3 * 1000000; // * 10 / 3 turns
																	// the remaining
																	// 1/300 sec. ticks
																	// into milliseconds
		}
		GregorianCalendar gc = new GregorianCalendar();
		gc.clear();
		gc.set(Calendar.YEAR, 1970);
		gc.set(Calendar.DATE, 1);
		gc.set(Calendar.SECOND, secs);
		return new DateTimeValue(gc, nanos);
	}	

	int getEncodedInt(){
		byte data[] = this.data;
		return ((0xFF & data[3]) + ((0xFF & data[2]) << 8)
				+ ((0xFF & data[1]) << 16) + (data[0] << 24));
	}
}
