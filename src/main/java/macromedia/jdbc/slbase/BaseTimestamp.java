package macromedia.jdbc.slbase;

import java.util.TimeZone;

/**
 * A timestamp as its fields: the full year, a month from 0, the day, the time and the nanoseconds.
 * The fields are kept as given, in the zone named at construction (null for the default zone).
 */
public class BaseTimestamp {
    private final int year;
    private final int month;
    private final int date;
    private final int hours;
    private final int minutes;
    private final int seconds;
    private final int nanos;

    public BaseTimestamp(int year, int month, int date, int hours, int minutes, int seconds,
                         int nanos, TimeZone timeZone) {
        this.year = year;
        this.month = month;
        this.date = date;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.nanos = nanos;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getNanos() {
        return nanos;
    }
}
