/*
 * Holds one numeric column or parameter value as a BigNumber with a null flag, and converts it on
 * request to BigDecimal, the primitive types, a string or a serialized form. Every setter and
 * readValue clears cached and params, so restoreFromParams cannot later replace the value with a
 * stale parameter. Getters test isNull first and return null or a zero of their type, so the
 * number field is read only for a non-null value. writeValue and readValue share one field order,
 * so a value written by one instance can be read back into another.
 */
package macromedia.jdbc.oracle.base;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.BigNumber;

public class NumericData extends BaseData {

	private static String footprint = "$Revision$";
	private BigNumber number;

	public NumericData() {
		this.type = 21;
	}

	@Override
	public void copyFrom(BaseData source) throws SQLException {
		super.copyFrom(source);
		// A null copy leaves number untouched. A NumericData source shares its BigNumber instance,
		// and any other source is converted through its own getBigNumber.
		if (!this.isNull) {
			if (source instanceof NumericData) {
				this.number = ((NumericData) source).number;
			} else {
				this.number = source.getBigNumber(this.connection.exceptions);
			}
		}

		// Reassigned after super.copyFrom, so the copy keeps this class's type code 21 whatever
		// type the source had.
		this.type = 21;
	}

	@Override
	protected void restoreFromParams() throws SQLException {
		// Reads only the first parameter, so params must be non-null and non-empty. A null entry
		// marks SQL null.
		Object parameter = this.params[0];
		BigNumber value = (BigNumber) parameter;
		if (value == null) {
			this.isNull = true;
		} else {
			this.isNull = false;
			this.number = value;
		}

	}

	@Override
	public void setNull(int sqlType) throws SQLException {
		// Types rejected by supportsType raise an SQLException with state HY000. An accepted type
		// becomes the type of the null value.
		if (!this.supportsType(sqlType)) {
			throw new SQLException(
					"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		} else {
			this.isNull = true;
			this.type = sqlType;
			this.number = null;
			this.cached = false;
			this.params = null;
		}
	}

	@Override
	public void reset() {
		// Unlike setNull, the type is left as it was.
		this.isNull = true;
		this.number = null;
		this.cached = false;
		this.params = null;
	}

	@Override
	public void setBigNumber(BigNumber value) throws SQLException {
		this.type = 21;
		this.cached = false;
		this.params = null;
		if (value == null) {
			this.isNull = true;
			this.number = null;
		} else {
			this.isNull = false;
			this.number = value;
		}
	}

	@Override
	public void setObject(int sqlType, Object value) throws SQLException {
		// A non-null value that is not a BigNumber fails the cast with ClassCastException. sqlType
		// is ignored and the type is forced back to 21.
		if (value == null) {
			this.isNull = true;
		} else {
			this.number = (BigNumber) value;
			this.isNull = false;
		}

		this.type = 21;
		this.cached = false;
		this.params = null;
	}

	@Override
	public Object getObject() throws SQLException {
		return this.isNull ? null : this.number;
	}

	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				// The byte array is read in BigInteger's big-endian two's-complement form. For
				// example, bytes 0x04 0xD2 with scale 2 give 1234 and then 12.34. Any non-SQL
				// failure becomes the exception for code 6024.
				BigInteger unscaled = new BigInteger(this.number.toByteArray());
				return new BigDecimal(unscaled, this.number.getScale());
			} catch (Exception e) {
				if (e instanceof SQLException) {
					throw (SQLException) e;
				} else {
					throw exceptions.createByCode(6024);
				}
			}
		}
	}

	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		// Any non-zero value is true, so 0.001 gives true and only 0.0 gives false.
		return this.isNull ? false : this.number.doubleValue() != 0.0D;
	}

	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		// The narrowing cast keeps only the low 8 bits, so a value of 300 comes back as 44.
		return this.isNull ? 0 : (byte) ((int) this.number.longValue());
	}

	@Override
	public short getShort(BaseExceptions exceptions) throws SQLException {
		return this.isNull ? 0 : (short) ((int) this.number.longValue());
	}

	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		// Values beyond the int range wrap the same way, keeping only the low 32 bits of
		// longValue.
		return this.isNull ? 0 : (int) this.number.longValue();
	}

	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException {
		return this.isNull ? 0L : this.number.longValue();
	}

	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException {
		// The float is narrowed from doubleValue, so digits beyond float precision are lost.
		return this.isNull ? 0.0F : (float) this.number.doubleValue();
	}

	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		return this.isNull ? 0.0D : this.number.doubleValue();
	}

	@Override
	public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
		return this.isNull ? null : this.number.toString();
	}

	@Override
	public BigNumber getBigNumber(BaseExceptions exceptions) throws SQLException {
		// Returns null when the value is null, even if the field still holds an earlier number.
		return this.isNull ? null : this.number;
	}

	@Override
	public void writeValue(DataWriter writer) throws SQLException {
		// The null flag is written first. Only when it is false are the unscaled long and then the
		// int scale written.
		writer.writeBoolean(this.isNull);
		if (!this.isNull) {
			writer.writeLong(this.number.unscaledValue());
			writer.writeInt(this.number.getScale());
		}

	}

	@Override
	public void readValue(ValueReader reader) throws SQLException {
		this.isNull = reader.readBoolean();
		if (!this.isNull) {
			long unscaled = reader.readLong();
			int scale = reader.readInt();
			// The unscaled long and scale are rebuilt into a new BigNumber, so the result never
			// shares an instance with the writer.
			this.number = new BigNumber(unscaled, scale);
		} else {
			this.number = null;
		}

		this.cached = false;
		this.params = null;
	}

	@Override
	public BaseData copy() throws SQLException {
		NumericData result = new NumericData();
		result.isNull = this.isNull;
		if (!this.isNull) {
			// A fresh BigNumber is built so the copy does not share the instance; the type is the
			// new object's 21.
			result.number = new BigNumber(this.number.unscaledValue(), this.number.getScale());
		}

		return result;
	}
}
