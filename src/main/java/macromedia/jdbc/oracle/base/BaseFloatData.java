/*
 * Holds one SQL value as a Java float with a null flag and exposes it through the JDBC getters,
 * widening or range-checking as each target type needs. The float is set by setFloat, setObject,
 * readValue or restoreFromParams from params[0], and copyFrom takes it from another holder;
 * setFloat, setObject, setNull and readValue clear cached and params. Narrowing getters throw
 * error 6104 when the value lies outside the target type, and the getters that take a
 * BaseExceptions read NULL as zero, false or null. writeValue and readValue share one layout: a
 * boolean null flag, then the float only if non-null.
 */
package macromedia.jdbc.oracle.base;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class BaseFloatData extends BaseData {

    private static String footprint = "$Revision$";

    public BaseFloatData(BaseConnection con, int defaultType) {
        this.type = defaultType;
        this.connection = con;
    }

    @Override
    public void copyFrom(BaseData other) throws SQLException {
        super.copyFrom(other);
        if (isNull) {
            return;
        }
        if (other instanceof BaseFloatData) {
            // Copy float value.
            this.floatValue = ((BaseFloatData) other).floatValue;
        } else {
            // Other holders convert through getFloat, so a double source is rounded to the nearest
            // float.
            this.floatValue = other.getFloat(connection.exceptions);
        }
    }

    @Override
    protected void restoreFromParams() throws SQLException {
        // The cast expects a Float or null in params[0]; another type throws ClassCastException.
        Float obj = (Float) params[0]; // Produces a Float object

        if (obj == null) {
            isNull = true;
        } else {
            isNull = false;
            floatValue = obj.floatValue();
        }
    }

    /**
     * Setting a value clears cached and drops row params, so the row is not read again. The type
     * field is left as it is.
     */
    @Override
    public void setFloat(float value) throws SQLException {
        floatValue = value;
        isNull = false;
        cached = false;
        params = null;
    }

    @Override
    public void setObject(int type, Object value) throws SQLException {
        if (value == null) {
            isNull = true;
        } else {
            // Requires a Float; the type argument is ignored and the type field keeps its value.
            floatValue = ((Float) value).floatValue();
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

        return new Float(floatValue);
    }

    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return null;
                }

                try {
                        // Float.toString keeps the short text, so 0.1f becomes 0.1 rather than its
                        // exact binary value 0.100000001490116119384765625.
                        return new BigDecimal(Float.toString(floatValue));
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
        // -0.0f equals 0.0f, so it also reads as false.
        return (floatValue == 0.0f) ? false : true;
    }

    @Override
    public byte getByte(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return (byte) 0;
        }
                // Range check
                if ((floatValue > Byte.MAX_VALUE) || (floatValue < Byte.MIN_VALUE)) {
                        throw exceptionSource.createByCode(6104);
                }

        // Byte bounds are exact in float, so 127.5f passes and truncates to 127 while 128f is
        // rejected.
        return (byte) floatValue;
    }

    @Override
    public short getShort(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return (short) 0;
        }
        // Range check
                if ((floatValue > Short.MAX_VALUE) || (floatValue < Short.MIN_VALUE)) {
                        throw exceptionSource.createByCode(6104);
                }

        return (short) floatValue;
    }

    @Override
    public float getFloat() throws SQLException {
        return floatValue;
    }

    @Override
    public int getInt(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return 0;
        }

        // Range check
                if (((double) floatValue > (double) Integer.MAX_VALUE) || (floatValue < Integer.MIN_VALUE)) {
                        // Reached when the float exceeds 2147483647 compared in double; as a float
                        // Integer.MAX_VALUE rounds to 2147483648, so a float comparison would let
                        // 2^31 through.
                        throw exceptionSource.createByCode(6104);
                }

        return (int) floatValue;
    }

    @Override
    public long getLong(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return 0;
        }
                // Range check
                if ((floatValue >= Long.MAX_VALUE) || (floatValue < Long.MIN_VALUE)) {
                        // Long.MAX_VALUE converts to the float 2^63, which a long cannot hold, so
                        // >= rejects it; -2^63 is exact in float and accepted.
                        throw exceptionSource.createByCode(6104);
                }

        // In-range values truncate toward zero, e.g. -3.7f gives -3.
        return (long) floatValue;
    }

    @Override
    public float getFloat(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0F;
                }

        return floatValue;
    }

    @Override
    public double getDouble(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0D;
                }

                // Widening is exact but shows the binary value, so 0.1f reads as
                // 0.10000000149011612.
                return (double) floatValue;
    }

    @Override
    public String getString(int sourceType, BaseExceptions exceptionSource) throws SQLException {
            if (isNull) {
                return null;
            }
            // sourceType is ignored; the text is always Java's float form, e.g. 1.0E10 for 1e10f.
            return String.valueOf(floatValue);
    }

    /**
     * The null flag comes first and the float only when non-null. readValue relies on this order.
     */
    @Override
    public void writeValue(DataWriter destination) throws SQLException {
        destination.writeBoolean(isNull);
        if (!isNull) {
            destination.writeFloat(floatValue);
        }
    }

    @Override
    public void readValue(ValueReader source) throws SQLException {
        isNull = source.readBoolean();
        if (!isNull) {
            floatValue = source.readFloat();
        }
        // The value was replaced from the stream, so cached and pending params are cleared as in
        // the setters.
        cached = false;
        params = null;
    }

    @Override
    public BaseData copy() throws SQLException {
        // The copy is always a FloatData on the same connection, reset when this holder is NULL.
        FloatData result = new FloatData(connection);
        if (isNull) {
            result.reset();
        } else {
            result.setFloat(floatValue);
        }

        return result;
    }

    /**
     * Meaningful only while isNull is false; the NULL paths leave the old number in place.
     */
    protected float floatValue;
}
