/*
 * Holds one SQL floating value as a Java double with a null flag and converts it for each JDBC
 * getter. The value comes from setDouble, setObject, readValue, copyFrom or, in restoreFromParams,
 * from params[0]; the two setters, setNull and readValue clear cached and params. Narrowing
 * getters throw error 6104 when the value lies outside the target type, and the getters that take
 * a BaseExceptions read NULL as zero, false or null. writeValue and readValue must stay in step: a
 * boolean flag, then the double only when non-null.
 */
package macromedia.jdbc.oracle.base;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class BaseDoubleData extends BaseData {

    private static String footprint = "$Revision$";

    /**
     * No arguments go to the superclass; type and connection are set directly, and connection is
     * needed later by copyFrom and getString.
     */
    public BaseDoubleData(BaseConnection con, int defaultType) {
        this.type = defaultType;
        this.connection = con;
    }

    @Override
    public void copyFrom(BaseData other) throws SQLException {
        // isNull is tested after the base copy, so a NULL result leaves doubleValue as it was.
        super.copyFrom(other);

        if (isNull) {
            return;
        }
        // A double holder is copied field to field with no rounding; any other holder converts
        // through its own getDouble, which may throw its own error.
        if (other instanceof BaseDoubleData) {
            this.doubleValue = ((BaseDoubleData) other).doubleValue;
        } else {
            this.doubleValue = other.getDouble(connection.exceptions);
        }
    }

    @Override
    protected void restoreFromParams() throws SQLException {

        // The cast expects params[0] to be a Double or null; any other type throws
        // ClassCastException.
        Double obj = (Double) params[0]; // Produces a Double object

        if (obj == null) {
            isNull = true;
        } else {
            isNull = false;
            doubleValue = obj.doubleValue();
        }
    }

    /**
     * Setting a value also forces type 7 and drops any pending row params, so restoreFromParams is not
     * used afterwards.
     */
    @Override
    public void setDouble(double value) throws SQLException {
        doubleValue = value;
        this.type = 7;
        isNull = false;
        cached = false;
        params = null;
    }

    @Override
    public void setObject(int type, Object value) throws SQLException {
        if (value == null) {
            isNull = true;
        } else {
            // The type argument is ignored and value must be a Double, so a Float or Integer
            // throws ClassCastException; unlike setDouble, the type field keeps its value.
            doubleValue = ((Double) value).doubleValue();
            isNull = false;
        }
        cached = false;
        params = null;
    }
    
    @Override
    public void setNull(int type) throws SQLException {
        // Only types accepted by supportsType may mark this holder NULL.
        if (!supportsType(type)) {
            throw new SQLException("It is a development-time error to specify this type " + 
            "to 'setNull' on this BaseData object.", "HY000");
        }
        isNull = true;
        cached = false;
        params = null;
    }

    @Override
    public Object getObject() throws SQLException {
        if (isNull) {
            return null;
        }

        return new Double(doubleValue);
    }

    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return null;
                }

                try {
                        // Going through the decimal text means 0.1 becomes BigDecimal 0.1, not the
                        // long exact binary expansion new BigDecimal(0.1) would give.
                        return new BigDecimal(String.valueOf(doubleValue));
                } catch (Exception e) {
                        if (e instanceof SQLException) {
                                throw (SQLException) e;
                        }

                        throw exceptionSource.createByCode(6024);
                }
    }

    @Override
    public boolean getBoolean(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return false;
        }
                // Any non-zero value, even -0.5, is true; both 0.0 and -0.0 compare equal to 0 and
                // give false.
                return (doubleValue == 0) ? false : true;
    }

    @Override
    public byte getByte(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return (byte) 0;
        }

                // Range check
                if ((doubleValue > Byte.MAX_VALUE) || (doubleValue < Byte.MIN_VALUE)) {
                        throw exceptionSource.createByCode(6104);
                }

                // In-range fractions are truncated toward zero, e.g. 127.9 passes the check and
                // returns 127, while 128.0 is rejected.
                return (byte) doubleValue;
    }

    @Override
    public short getShort(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return (short) 0;
        }

                // Range check
                if ((doubleValue > Short.MAX_VALUE) || (doubleValue < Short.MIN_VALUE)) {
                        throw exceptionSource.createByCode(6104);
                }

                return (short) doubleValue;
    }

    @Override
    public double getDouble() throws SQLException {
        // Returns the field without consulting isNull, so it yields whatever doubleValue last
        // held.
        return doubleValue;
    }

    @Override
    public int getInt(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return 0;
        }

                // Range check
                if ((doubleValue > Integer.MAX_VALUE) || (doubleValue < Integer.MIN_VALUE)) {
                        // Integer bounds are exact in double, so 2147483647.0 passes while
                        // 2147483647.5 and 2147483648.0 are rejected.
                        throw exceptionSource.createByCode(6104);
                }

                return (int) doubleValue;
    }

    @Override
    public long getLong(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return 0;
        }
                // Range check
                if ((doubleValue >= Long.MAX_VALUE) || (doubleValue < Long.MIN_VALUE)) {
                        // (double) Long.MAX_VALUE rounds up to 2^63, which a long cannot hold, so
                        // >= is needed to reject it; Long.MIN_VALUE is exactly -2^63 and stays
                        // allowed.
                        throw exceptionSource.createByCode(6104);
                }

        return (long) doubleValue;
    }

    @Override
    public float getFloat(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0F;
                }

        // No range check: magnitudes beyond float range become infinity and others round to the
        // nearest float.
        return (float) doubleValue;
    }

    @Override
    public double getDouble(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0D;
                }

                return doubleValue;
    }

    @Override
    public String getString(int sourceType, BaseExceptions exceptionSource) throws SQLException {
            if (isNull) {
                return null;
            }

                 // Without a connection the useValueOf option cannot be read, so the call fails
                 // with 6024.
                 if (connection == null) {
                        throw exceptionSource.createByCode(6024);
                 }

                 // With useValueOf set, Java's own double text is returned, e.g. 1.0E10 for 1e10;
                 // otherwise formatDouble writes into buf.
                 if (connection.useValueOf) {
                        return String.valueOf(doubleValue);
                 }

                 if (buf == null) {
                        // reusable formatting buffer
                        buf = new char[32];
                 }

                 return formatDouble(doubleValue, buf);
    }

    /**
     * Writes the null flag first and the double only when non-null. readValue reads them back in
     * the same order.
     */
    @Override
    public void writeValue(DataWriter destination) throws SQLException {
        destination.writeBoolean(isNull);

        if (!isNull) {
            destination.writeDouble(doubleValue);
        }
    }

    @Override
    public void readValue(ValueReader source) throws SQLException {
        // Mirrors writeValue. The double is read only when the flag is false, which keeps the stream
        // aligned.
        isNull = source.readBoolean();
        if (!isNull) {
            doubleValue = source.readDouble();
        }
        // Reading replaces the value, so cached and any pending params are cleared just as a
        // setter does.
        cached = false;
        params = null;
    }

    @Override
    public BaseData copy() throws SQLException {
        // The copy is always a RealData on the same connection; a NULL source gives a reset
        // RealData, and setDouble on a non-null one also forces type 7.
        RealData result = new RealData(connection);
        if (isNull) {
            result.reset();
        } else {
            result.setDouble(doubleValue);
        }

        return result;
    }

    /**
     * Meaningful only while isNull is false; the NULL paths leave it holding its previous value.
     */
    protected double doubleValue;

    /**
     * Scratch space for formatDouble, created on the first formatted getString and reused by later
     * calls on this instance.
     */
    char[] buf = null;
}
