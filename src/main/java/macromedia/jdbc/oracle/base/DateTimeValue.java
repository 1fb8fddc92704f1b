package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * A timestamp value held as its fields (year, 0-based month, day, hours, minutes, seconds,
 * nanoseconds) together with the time zone the fields are read in (the default zone when none is
 * given). The driver's internal form of TIMESTAMP values.
 */
public class DateTimeValue
{
	private static String footprint = "$Revision$";

	private final int year;
	private final int month;
	private final int day;
	private final int hours;
	private final int minutes;
	private final int seconds;
	private final int nanos;
	private final TimeZone zone;

	/**
	 * @param month 0-based, as in Calendar
	 * @param cal   the fields are read in this calendar's zone; null for the default zone
	 */
	public DateTimeValue(int year, int month, int day, int hours, int minutes, int seconds,
		int nanos, Calendar cal)
	{
		this.year = year;
		this.month = month;
		this.day = day;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.nanos = nanos;
		this.zone = (cal == null) ? null : cal.getTimeZone();
	}

	/**
	 * @param year the year of the era, as Calendar.YEAR gives it
	 * @param era  GregorianCalendar.AD or BC, as Calendar.ERA gives it
	 */
	public DateTimeValue(int year, int month, int day, int hours, int minutes, int seconds,
		int nanos, int era, Calendar cal)
	{
		this((era == GregorianCalendar.BC) ? 1 - year : year, month, day, hours, minutes, seconds,
			nanos, cal);
	}

	/** The fields the calendar is set to, with the given nanoseconds. */
	public DateTimeValue(Calendar cal, int nanos)
	{
		this(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
			cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
			nanos, cal.get(Calendar.ERA), cal);
	}

	/** The instant of the timestamp, expressed in the calendar's zone (default zone if null). */
	public DateTimeValue(Timestamp ts, Calendar cal)
	{
		this(calendarAt(ts.getTime(), cal), ts.getNanos());
	}

	private static Calendar calendarAt(long millis, Calendar cal)
	{
		Calendar c = new GregorianCalendar(cal == null ? TimeZone.getDefault() : cal.getTimeZone());
		c.setTimeInMillis(millis);
		return c;
	}

	/**
	 * Reads "yyyy-mm-dd hh:mm:ss[.fffffffff]", "yyyy-mm-dd" (midnight) or "hh:mm:ss[.f]"
	 * (on 1970-01-01).
	 *
	 * @throws IllegalArgumentException if the text has none of these forms
	 */
	public static DateTimeValue parse(String text)
	{
		String s = text.trim();
		int space = s.indexOf(' ');
		String datePart = null;
		String timePart = null;
		if (space >= 0)
		{
			datePart = s.substring(0, space);
			timePart = s.substring(space + 1).trim();
		}
		else if (s.indexOf('-', 1) > 0)
		{
			datePart = s;
		}
		else
		{
			timePart = s;
		}

		int y = 1970, mo = 1, d = 1, h = 0, mi = 0, sec = 0, ns = 0;
		if (datePart != null)
		{
			boolean negative = datePart.startsWith("-");
			String[] f = (negative ? datePart.substring(1) : datePart).split("-");
			if (f.length != 3)
			{
				throw new IllegalArgumentException(text);
			}
			y = Integer.parseInt(f[0]) * (negative ? -1 : 1);
			mo = Integer.parseInt(f[1]);
			d = Integer.parseInt(f[2]);
		}
		if (timePart != null)
		{
			int dot = timePart.indexOf('.');
			String hms = (dot >= 0) ? timePart.substring(0, dot) : timePart;
			String[] f = hms.split(":");
			if (f.length != 3)
			{
				throw new IllegalArgumentException(text);
			}
			h = Integer.parseInt(f[0]);
			mi = Integer.parseInt(f[1]);
			sec = Integer.parseInt(f[2]);
			if (dot >= 0)
			{
				String frac = timePart.substring(dot + 1);
				if (frac.length() == 0 || frac.length() > 9)
				{
					throw new IllegalArgumentException(text);
				}
				ns = Integer.parseInt((frac + "000000000").substring(0, 9));
			}
		}
		if (mo < 1 || mo > 12 || d < 1 || d > 31 || h > 23 || mi > 59 || sec > 59
			|| h < 0 || mi < 0 || sec < 0 || ns < 0)
		{
			throw new IllegalArgumentException(text);
		}
		return new DateTimeValue(y, mo - 1, d, h, mi, sec, ns, null);
	}

	/**
	 * As parse(String), but text that is no timestamp gives error 6024 of the connection.
	 */
	public static DateTimeValue parse(String text, BaseConnection connection) throws SQLException
	{
		try
		{
			return parse(text);
		}
		catch (RuntimeException e)
		{
			throw connection.exceptions.createByCode(6024);
		}
	}

	/** The same fields, read in the calendar's zone. */
	public static DateTimeValue withCalendar(DateTimeValue value, Calendar cal)
	{
		if (value == null || cal == null)
		{
			return value;
		}
		return new DateTimeValue(value.year, value.month, value.day, value.hours, value.minutes,
			value.seconds, value.nanos, cal);
	}

	/** The year minus 1900, as java.sql.Date(int, int, int) takes it. */
	public int getYear()
	{
		return year - 1900;
	}

	public int getFullYear()
	{
		return year;
	}

	/** 0-based month. */
	public int getMonth()
	{
		return month;
	}

	/** Day of the month. */
	public int getDay()
	{
		return day;
	}

	public int getHours()
	{
		return hours;
	}

	public int getMinutes()
	{
		return minutes;
	}

	public int getSeconds()
	{
		return seconds;
	}

	public int getNanos()
	{
		return nanos;
	}

	/** GregorianCalendar.AD, or BC for years before 1. */
	public int getEra()
	{
		return (year > 0) ? GregorianCalendar.AD : GregorianCalendar.BC;
	}

	public long getTimeInMillis()
	{
		GregorianCalendar c = new GregorianCalendar(zone == null ? TimeZone.getDefault() : zone);
		c.clear();
		c.set(year, month, day, hours, minutes, seconds);
		return c.getTimeInMillis() + nanos / 1000000;
	}

	public Timestamp toTimestamp()
	{
		Timestamp ts = new Timestamp(getTimeInMillis());
		ts.setNanos(nanos);
		return ts;
	}

	/** "yyyy-mm-dd hh:mm:ss.f", the fraction without trailing zeros but at least one digit. */
	@Override
	public String toString()
	{
		return format(null, -1);
	}

	/** The time of day, "hh:mm:ss". */
	public String toStringValue()
	{
		StringBuilder sb = new StringBuilder(8);
		appendTime(sb);
		return sb.toString();
	}

	/**
	 * "yyyy-mm-dd hh:mm:ss" followed by the fraction: scale digits (none for 0), or for -1 the
	 * digits up to the last nonzero one, at least one. The text is the same in every context.
	 */
	public String format(ConversionContext context, int scale)
	{
		StringBuilder sb = new StringBuilder(29);
		pad(sb, year, 4);
		sb.append('-');
		pad(sb, month + 1, 2);
		sb.append('-');
		pad(sb, day, 2);
		sb.append(' ');
		appendTime(sb);
		String fraction = Integer.toString(nanos + 1000000000).substring(1);
		if (scale < 0)
		{
			int end = 9;
			while (end > 1 && fraction.charAt(end - 1) == '0')
			{
				end--;
			}
			sb.append('.').append(fraction, 0, end);
		}
		else if (scale > 0)
		{
			sb.append('.').append(fraction, 0, Math.min(scale, 9));
		}
		return sb.toString();
	}

	private void appendTime(StringBuilder sb)
	{
		pad(sb, hours, 2);
		sb.append(':');
		pad(sb, minutes, 2);
		sb.append(':');
		pad(sb, seconds, 2);
	}

	private static void pad(StringBuilder sb, int value, int width)
	{
		if (value < 0)
		{
			sb.append('-');
			value = -value;
		}
		String digits = Integer.toString(value);
		for (int i = digits.length(); i < width; i++)
		{
			sb.append('0');
		}
		sb.append(digits);
	}
}
