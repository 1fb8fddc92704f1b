package macromedia.jdbc.slbase;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The value of one bind parameter. The typed getters convert what was bound to the type asked
 * for; the NoConvert getters return the value as stored, once a setter has stored that type.
 */
public class BaseParameter {
    private Object value;

    public BaseParameter(Object value) {
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    public void setNull() {
        value = null;
    }

    /**
     * A Time as it is, the time of day of a Date or Timestamp, or a string in the form hh:mm:ss.
     */
    public Time getTime(BaseExceptions exceptions) throws SQLException {
        if (value == null || value instanceof Time) {
            return (Time)value;
        }
        if (value instanceof java.util.Date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime((java.util.Date)value);
            return new Time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        }
        if (value instanceof String) {
            try {
                return Time.valueOf(((String)value).trim());
            } catch (IllegalArgumentException e) {
                // falls through to the conversion error
            }
        }
        throw exceptions.getConversionException(value, "TIME");
    }

    public void setTime(Time t) {
        value = t;
    }

    public Time getTimeNoConvert() {
        return (Time)value;
    }

    /**
     * A BaseTimestamp as it is, a Date or Timestamp in the default zone, or a string in the form
     * yyyy-mm-dd hh:mm:ss[.f...].
     */
    public BaseTimestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
        if (value == null || value instanceof BaseTimestamp) {
            return (BaseTimestamp)value;
        }
        Object v = value;
        if (v instanceof String) {
            try {
                v = Timestamp.valueOf(((String)v).trim());
            } catch (IllegalArgumentException e) {
                throw exceptions.getConversionException(value, "TIMESTAMP");
            }
        }
        if (v instanceof java.util.Date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime((java.util.Date)v);
            int nanos = (v instanceof Timestamp) ? ((Timestamp)v).getNanos()
                                                 : cal.get(Calendar.MILLISECOND) * 1000000;
            return new BaseTimestamp(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                     cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
                                     cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), nanos, null);
        }
        throw exceptions.getConversionException(value, "TIMESTAMP");
    }

    public void setTimestamp(BaseTimestamp t) {
        value = t;
    }

    public BaseTimestamp getTimestampNoConvert() {
        return (BaseTimestamp)value;
    }

    /**
     * A byte array, cut to its first max bytes when longer.
     */
    public byte[] getBytes(int max, BaseExceptions exceptions) throws SQLException {
        if (value != null && !(value instanceof byte[])) {
            throw exceptions.getConversionException(value, "VARBINARY");
        }
        byte[] b = (byte[])value;
        if (b != null && b.length > max) {
            byte[] cut = new byte[max];
            System.arraycopy(b, 0, cut, 0, max);
            b = cut;
        }
        return b;
    }

    public void setBytes(byte[] b) {
        value = b;
    }

    public byte[] getBytesNoConvert() {
        return (byte[])value;
    }

    /**
     * The value as text, cut to its first max characters when longer.
     */
    public String getString(int max, BaseExceptions exceptions) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            throw exceptions.getConversionException(value, "VARCHAR");
        }
        String s = value.toString();
        return (s.length() > max) ? s.substring(0, max) : s;
    }

    public void setString(String s) {
        value = s;
    }

    public String getStringNoConvert() {
        return (String)value;
    }
}
