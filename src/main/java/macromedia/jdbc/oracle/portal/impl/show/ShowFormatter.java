package macromedia.jdbc.oracle.portal.impl.show;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;

/**
 * Utilities for cleanly formatting TIME column data and query time stats into something human-readable.
 */
public class ShowFormatter {
	
	private ShowFormatter() {
		// Do nothing.
	}
	
	/**
	 * Returns true when the JDBC type code of the specified column is 92 (TIME) or 94.
	 * @param metaData The meta data whose column will be examined.
	 * @param columnNumber The numeric index of the column whose type will be checked.
	 * @return True if the specified column's type code is 92 or 94.
	 */
	public static boolean isTimeType(ResultSetMetaData metaData, int columnNumber) throws SQLException {
	    boolean result;
	    
	    int columnType = metaData.getColumnType(columnNumber);
        
        switch (columnType) {
        case 92:
        case 94:

            result = true;
            break;

        default:

            result = false;
            break;
        }
	    
	    return result;
	}
	
	/**
     * Returns a human-readable string representation of the value of the specified column in the specified result set,
     * presumably one that is one of the 'TIME' types (see {@link #isTimeType(ResultSetMetaData, int)}.)
     * @param resultSet The result set whose data is being formatted.
     * @param columnNumber The numeric index of the column whose value is being formatted.
     * @return A string representing the specified column's value in a human-readable way, or null for a null value.
     */
    public static String formatTime(ResultSet resultSet, int columnNumber) throws SQLException {
        String result;
        
        Time dtValue = resultSet.getTime(columnNumber);
        if (dtValue == null) result = null;
        else {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
            result = df.format(dtValue);
        }
        
        return result;
    }
    
    /**
     * Prints "<count> row(s) in <duration>" plus a rate. When numMillis is 0 the rate is printed
     * only for 0 rows; a positive count in 0 ms gets no rate, which avoids dividing by zero.
     */
    public static void printRowStats(PrintStream printStream, long numMillis, long numRows) {
        StringBuilder sb = new StringBuilder();
        if (numRows == 1) sb.append("1 row in ");
        else sb.append(numRows).append(" rows in ");
        sb.append(duration(numMillis));
        
        if (numMillis == 0) {
            if (numRows == 0) {
                sb.append(" is 0 rows/second");
            }
        }
        else {
            if (numRows > 0) {
                // Whole rows per second, truncated. For example, 5 rows in 2000 ms gives 5 * 1000
                // / 2000 = 2 rows/second.
                long rate = numRows * 1000 / numMillis;
                // A rate of 2 or more is mapped to the default case. A rate of 0 means under one
                // row per second, so milliseconds per row is printed instead. For example, 3 rows
                // in 10000 ms prints "3333 milliseconds/row".
                switch (rate < 2 ? (int)rate : 3) {
                case 0:
                    sb.append(" is ").append(numMillis / numRows).append(" milliseconds/row");
                    break;
                case 1:
                    sb.append(" is 1 row/second");
                    break;
                default:
                    sb.append(" is ").append(rate).append(" rows/second");
                    break;
                }
            }
        }
        
        printStream.println(sb.toString());
    }
    
    /**
     * Creates a printable string representing the specified number of milliseconds with hours, minutes, and seconds.
     * @param numMillis The numbers of milliseconds whose duration is to be described.
     * @return A printable string representing the duration as H:MM:SS.mmm (mmm is a fraction of a second) followed by
     * the total number of milliseconds.
     */
    public static String duration(long numMillis) {
        // The value is split into ms, s, min and h by repeated remainders. For example, 3723004
        // gives 1:02:03.004 (=3,723,004ms). Negative input gives negative remainders, so the
        // substring padding below does not hold for it.
        long millis = numMillis % 1000;
        long seconds = (numMillis - millis) / 1000;
        long secs = seconds % 60;
        long minutes = (seconds - secs) / 60;
        long mins = minutes % 60;
        long hours = (minutes - mins) / 60;
        // Adding 100 or 1000 and dropping the first digit zero-pads to two or three places. For
        // example, 4 + 1000 = "1004" becomes "004". The fraction part is left out entirely when
        // millis is 0.
        return Long.toString(hours) + ':'
              + Long.toString(mins + 100).substring(1) + ':'
              + Long.toString(secs + 100).substring(1)
              + ((millis > 0) ? ".":"")
              + (millis > 0 ? Long.toString(millis + 1000).substring(1):"")
              + " (=" + formatNumber(numMillis) + "ms)";
    }

    /**
     * Formats the given value with a comma between each group of three digits.
     */
    public static String formatNumber(long value) {
        if (value == 0L) return "0";
        StringBuilder sb = new StringBuilder();
        boolean negative = (value < 0);
        // Long.MIN_VALUE stays negative after negation, so the loop never runs for it and only "-"
        // is returned.
        if (negative) value = -value;
        // Digits are built right to left, and a comma is inserted after every third digit when
        // more digits follow. For example, 1234567 becomes 1,234,567.
        for (int nDigits = 0; value > 0; ++nDigits) {
            int digit = (int)(value % 10);
            sb.insert(0, (char)('0' + digit));
            value = (value - digit) / 10;
            if (value > 0 && (nDigits % 3) == 2) {
                sb.insert(0, ',');
            }
        }
        if (negative) sb.insert(0, '-');
        return sb.toString();
    }
}
