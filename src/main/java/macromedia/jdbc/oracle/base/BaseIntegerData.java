/*
 * Holds one SQL integer as a Java int with a null flag and converts it for each JDBC getter. The
 * int is set by setInt, setObject, readValue or restoreFromParams from params[0], and copyFrom
 * takes it from another holder; setInt, setObject, setNull and readValue clear cached and params.
 * Widening getters never fail, narrowing ones throw error 6104 outside the target range, and the
 * getters that take a BaseExceptions read NULL as zero, false or null. getString serves common
 * small values from prebuilt NumberStrings tables. writeValue and readValue share a layout of null
 * flag, then the int only when non-null.
 */
package macromedia.jdbc.oracle.base;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class BaseIntegerData extends BaseData {

    private static String footprint = "$Revision$";

    /**
     * Sets type and connection directly; connection is used later by copyFrom to reach its
     * exception source.
     */
    protected BaseIntegerData(BaseConnection con, int defaultType) {
        this.type = defaultType;
        this.connection = con;
    }

    @Override
    public void copyFrom(BaseData other) throws SQLException {
        super.copyFrom(other);
        if (isNull) {
            return;
        }
        if (other instanceof BaseIntegerData) {
            this.intValue = ((BaseIntegerData) other).intValue;
        } else {
            // Non-int holders convert through getInt, so, e.g., a BaseLongData beyond int range
            // throws 6104 instead of wrapping.
            this.intValue = other.getInt(connection.exceptions);
        }
    }

    @Override
    protected void restoreFromParams() throws SQLException {
        // Expects an Integer or null in params[0]; another type throws ClassCastException.
        Integer obj = (Integer) params[0];

        if (obj == null) {
            isNull = true;
        } else {
            isNull = false;
            intValue = obj.intValue();
        }
    }

    @Override
    public void setInt(int value) throws SQLException {
        intValue = value;
        isNull = false;
        cached = false;
        params = null;
    }

    @Override
    public void setObject(int type, Object value) throws SQLException {
        if (value == null) {
            isNull = true;
        } else {
            // value must be an Integer; the type argument is ignored and the type field keeps its
            // value.
            intValue = ((Integer) value).intValue();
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

        return new Integer(intValue);
    }

    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return null;
                }

                try {
                        // Every int converts to double exactly, so the BigDecimal has scale 0,
                        // e.g. 42 gives 42.
                        return new BigDecimal((double) intValue);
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
        // Only 0 is false; any other value, negative included, is true.
        return (intValue == 0) ? false : true;
    }

    @Override
    public byte getByte(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return (byte) 0;
        }

        // Range check
                if ((intValue > Byte.MAX_VALUE) || (intValue < Byte.MIN_VALUE)) {
                        throw exceptionSource.createByCode(6104);
                }

                // Range checks compare ints directly, so 200 is rejected and -128 passes and casts
                // unchanged.
                return (byte) intValue;
    }

    @Override
    public short getShort(BaseExceptions exceptionSource) throws SQLException {
        if (isNull) {
            return (short) 0;
        }

                // Range check
                if ((intValue > Short.MAX_VALUE) || (intValue < Short.MIN_VALUE)) {
                        throw exceptionSource.createByCode(6104);
                }

                return (short) intValue;
    }

    @Override
    public int getInt() throws SQLException {
        // Returns the field without consulting isNull.
        return intValue;
    }

    @Override
    public int getInt(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0;
                }

                return intValue;
    }

    @Override
    public long getLong(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0;
                }

                // Widening to long never fails, so no range check is needed.
                return intValue;
    }

    @Override
    public float getFloat(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0F;
                }

                // Values above 2^24 may round, e.g. 16777217 becomes 16777216.0f.
                return (float) intValue;
    }

    @Override
    public double getDouble(BaseExceptions exceptionSource) throws SQLException {
                if (isNull) {
                        return 0D;
                }

                return (double) intValue;
    }

    @Override
    public String getString(int sourceType, BaseExceptions exceptionSource) throws SQLException {
            if (isNull) {
                return null;
            }

            // Small values come from the cached NumberStrings tables.
            if (intValue >= 0 && intValue <= 7000) {
                // Values 0 through 7000 index positiveStrings directly, e.g. 42 returns
                // positiveStrings[42]; table hits skip the sourceType limit.
                return NumberStrings.positiveStrings[intValue];
            } else if (intValue < 0 && intValue >= -1000) {
                // -1 through -1000 index negativeStrings by magnitude, so -42 reads
                // negativeStrings[42].
                return NumberStrings.negativeStrings[-intValue];
            } else {
                try {
            // Only values outside both tables are formatted and limited, e.g. 123456 with
            // sourceType 3 gives 123.
            String tempString = String.valueOf(intValue);

            // Limit the length
            if (sourceType != -1) {
              if(tempString.length() > sourceType) {
                tempString = tempString.substring(0, sourceType);
              }
            }

            return tempString;
                } catch (Exception e) {
                        if (e instanceof SQLException) {
                                throw (SQLException) e;
                        }

                        throw exceptionSource.createByCode(6024);
                }
            }
    }

    /**
     * The null flag comes first and the int only when non-null. readValue relies on this order.
     */
    @Override
    public void writeValue(DataWriter destination) throws SQLException {
        destination.writeBoolean(isNull);
        if (!isNull) {
            destination.writeInt(intValue);
        }
    }

    @Override
    public void readValue(ValueReader source) throws SQLException {
        isNull = source.readBoolean();
        if (!isNull) {
            intValue = source.readInt();
        }
        // The stream replaced the value, so cached and pending params are cleared as in the
        // setters.
        cached = false;
        params = null;
    }

    @Override
    public BaseData copy() throws SQLException {
        // The copy is always an IntegerData on the same connection, reset when this holder is
        // NULL.
        IntegerData result = new IntegerData(connection);
        if (isNull) {
            result.reset();
        } else {
            result.setInt(intValue);
        }

        return result;
    }

    /**
     * Meaningful only while isNull is false; the NULL paths leave the old number in place.
     */
    protected int intValue;
}
