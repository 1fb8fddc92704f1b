/*
 * Holds one SQL value as a Java long with a null flag and converts it for each JDBC getter. The
 * long is set by setLong, setObject, readValue or restoreFromParams from params[0], and copyFrom
 * takes it from another holder; setLong, setObject, setNull and readValue clear cached and params.
 * Narrowing getters throw error 6104 outside the target range, and the getters that take a
 * BaseExceptions read NULL as zero, false or null. getString uses the NumberStrings tables for
 * small values and longToString otherwise, then applies the sourceType limit. writeValue and
 * readValue share a layout of null flag, then the long only when non-null.
 */
package macromedia.jdbc.oracle.base;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

public abstract class BaseLongData extends BaseData {

    private static String footprint = "$Revision$";

    public BaseLongData(BaseConnection con, int defaultType) {
        this.type = defaultType;
        this.connection = con;
    }

    @Override
    public void copyFrom(BaseData other) throws SQLException {
        super.copyFrom(other);
        if (isNull) {
            return;
        }
        if (other instanceof BaseLongData) {
            this.longValue = ((BaseLongData) other).longValue;
        } else {
            // Other holders convert through getLong, so a double source is range-checked and
            // truncated by its own getter.
            this.longValue = other.getLong(connection.exceptions);
        }
    }

    @Override
    protected void restoreFromParams() throws SQLException {
        // Expects a Long or null in params[0]; another type throws ClassCastException.
        Long obj = (Long) params[0]; // Produces a Long object

        if (obj == null) {
            isNull = true;
        } else {
            isNull = false;
            longValue = obj.longValue();
        }
    }

    @Override
    public void setLong(long value) throws SQLException {
        longValue = value;
        isNull = false;
        cached = false;
        params = null;
    }

    @Override
    public void setObject(int type, Object value) throws SQLException {
        if (value == null) {
            isNull = true;
        } else {
            // value must be a Long; the type argument is ignored and the type field keeps its
            // value.
            longValue = ((Long) value).longValue();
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

        return new Long(longValue);
    }

    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return null;
                }

        // Splits the long into eight big-endian bytes, which BigInteger reads as signed two's
        // complement; e.g. -1 becomes eight 0xFF bytes and decodes back to -1, so the BigDecimal
        // equals longValue with scale 0.
        byte b[] = new byte[8];

        b[0] = (byte) (longValue >>> 56);
        b[1] = (byte) (longValue >>> 48);
        b[2] = (byte) (longValue >>> 40);
        b[3] = (byte) (longValue >>> 32);
        b[4] = (byte) (longValue >>> 24);
        b[5] = (byte) (longValue >>> 16);
        b[6] = (byte) (longValue >>> 8);
        b[7] = (byte) longValue;
        return new BigDecimal(new BigInteger(b));
    }

    @Override
    public boolean getBoolean(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return false;
        }
        // Only 0 is false; any other value, negative included, is true.
        return (longValue == 0) ? false : true;
    }

    @Override
    public byte getByte(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return (byte) 0;
        }

        // Range check
                if ((longValue > Byte.MAX_VALUE) || (longValue < Byte.MIN_VALUE)) {
                        throw exceptionSource.createByCode(6104);
                }

                // Range checks are exact long comparisons, so 128 is rejected and -128 passes
                // unchanged.
                return (byte) longValue;
    }

    @Override
    public short getShort(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return (short) 0;
        }

                // Range check
                if ((longValue > Short.MAX_VALUE) || (longValue < Short.MIN_VALUE)) {
                        throw exceptionSource.createByCode(6104);
                }

                return (short) longValue;
    }

    @Override
    public long getLong() throws SQLException {
        // Returns the field without consulting isNull.
        return longValue;
    }

    @Override
    public int getInt(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0;
                }

                // Range check
                if ((longValue > Integer.MAX_VALUE) || (longValue < Integer.MIN_VALUE)) {
                        throw exceptionSource.createByCode(6104);
                }

                // For example 3000000000 exceeds 2147483647 and is rejected before the cast could
                // wrap it.
                return (int) longValue;
    }

    @Override
    public long getLong(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return 0;
        }
                return longValue;
    }

    @Override
    public float getFloat(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return 0F;
        }

        // No range check; magnitudes above 2^24 may round, e.g. 16777217 becomes 16777216.0f.
        return (float) longValue;
    }

    @Override
    public double getDouble(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0D;
                }

                // Exact only up to 2^53 in magnitude; larger values round to the nearest double.
                return (double) longValue;
    }

    @Override
    public String getString(int sourceType, BaseExceptions exceptionSource) throws SQLException {
            String tempString = null;

            if (isNull) {
                return null;
            }

            // Small values come from the cached NumberStrings tables.
            if (longValue >= 0 && longValue <= 7000) {
                // The index lies within 0 through 7000, so the cast to int cannot overflow.
                tempString = NumberStrings.positiveStrings[(int) longValue];
            } else if (longValue < 0 && longValue >= -1000) {
                // Negating is safe here because the value is at least -1000, e.g. -42 reads
                // negativeStrings[42].
                tempString = NumberStrings.negativeStrings[(int) -longValue];
            } else {
                // Values outside both tables are formatted by BaseData.longToString.
                tempString = BaseData.longToString(longValue);
            }

            // Limit the length
            if ((sourceType != -1) && tempString.length() > sourceType) {
               // Applies to table hits too, e.g. 123456 with sourceType 3 gives 123; -1 means no
               // limit.
               tempString = tempString.substring(0, sourceType);
            }

            return tempString;
    }

    /**
     * The null flag comes first and the long only when non-null. readValue relies on this order.
     */
    @Override
    public void writeValue(DataWriter destination) throws SQLException {
        destination.writeBoolean(isNull);
        if (!isNull) {
            destination.writeLong(longValue);
        }
    }

    @Override
    public void readValue(ValueReader source) throws SQLException {
        isNull = source.readBoolean();
        if (!isNull) {
            longValue = source.readLong();
        }
        // The stream replaced the value, so cached and pending params are cleared as in the
        // setters.
        cached = false;
        params = null;
    }

    @Override
    public BaseData copy() throws SQLException {
        // The copy is built as a SmallIntData on the same connection and filled through setLong,
        // or reset when this holder is NULL.
        SmallIntData result = new SmallIntData(connection);
        if (isNull) {
            result.reset();
        } else {
            result.setLong(longValue);
        }

        return result;
    }

    /**
     * Meaningful only while isNull is false; the NULL paths leave the old number in place.
     */
    protected long longValue;
}
