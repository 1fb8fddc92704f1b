/*
 * Holds a java.sql.Date value and turns it into strings, dates and midnight timestamps. It is
 * filled from a binding, from setters, from other data objects, or from a written form made of a
 * null flag followed by epoch milliseconds.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

public class DateData extends BaseData {
	private static String footprint = "$Revision$";

	private java.sql.Date dateValue;

	public DateData() {
		type = 11;
	}

	@Override
	public void copyFrom(BaseData from) throws SQLException {
		super.copyFrom(from);

		if (!isNull) {
			// A DateData source shares its Date object; any other source is converted through its
			// own getDate.
			if (from instanceof DateData) {
				dateValue = ((DateData) from).dateValue;
			} else {
				dateValue = from.getDate(-9999,
						connection.exceptions);
			}
		}

		type = 11;
	}

	@Override
	protected void restoreFromParams() throws SQLException {
		// The first binding value must be a java.sql.Date or null; null marks the value null.
		java.sql.Date v = (java.sql.Date) params[0];
		if (v == null) {
			isNull = true;
		} else {
			isNull = false;
		}
		dateValue = v;
	}

	@Override
	public void setNull(int typ) throws SQLException {
		if (!supportsType(typ)) {
			throw new SQLException(
					"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		}
		isNull = true;
		type = typ;
		dateValue = null;
		cached = false;
		params = null;
	}

	/**
	 * Clears value and binding without touching type.
	 */
	@Override
	public void reset() {
		isNull = true;
		dateValue = null;
		cached = false;
		params = null;
	}

	@Override
	public void setObject(int typ, Object val) throws SQLException {
		type = typ;
		cached = false;
		params = null;

		if (val == null) {
			isNull = true;
			dateValue = null;
			return;
		}

		isNull = false;
		dateValue = (java.sql.Date) val;
	}

	@Override
	public void setDate(java.sql.Date val) throws SQLException {
		type = 11;
		cached = false;
		params = null;

		if (val == null) {
			isNull = true;
			dateValue = null;
			return;
		}

		isNull = false;
		dateValue = val;
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		}

		return dateValue;
	}

	// **********************************************************************
	//  Values
	// **********************************************************************

	@Override
	public String getString(int maxSize, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		// Date.toString gives the yyyy-mm-dd form, which is then cut to maxSize; e.g. maxSize 4
		// leaves only the year.
		String retVal = dateValue.toString();
		if (maxSize != -1 && retVal.length() > maxSize) {
			retVal = retVal.substring(0, maxSize);
		}
		return retVal;
	}

	@Override
	public java.sql.Date getDate() throws SQLException {
		// Returns the stored object even when the value is null.
		return dateValue;
	}

	@Override
	@SuppressWarnings("deprecation")
	public java.sql.Date getDate(int maxSize, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		// When maxSize carries Types.DATE, TIME or TIMESTAMP, a new Date is built from year, month
		// and day, dropping any time of day; any other maxSize returns the stored object itself.
		if (maxSize == Types.DATE
				|| maxSize == Types.TIME
				|| maxSize == Types.TIMESTAMP) {
			java.sql.Date toReturn = dateValue;
			return new java.sql.Date(toReturn.getYear(), toReturn.getMonth(), toReturn.getDate());
		}

		return dateValue;
	}

	@Override
	public java.sql.Date getDate(int maxSize, Calendar c,
			BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}

		// get the date and then apply the calendar to it.
		return adjustDate(dateValue, c, false);
	}

	@Override
	public DateTimeValue getTimestamp(int maxSize, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		// Both branches build the same value: the date goes into a default-zone Calendar, its time
		// fields are zeroed, and 0 is passed as the second DateTimeValue argument.
		if (maxSize == Types.DATE
				|| maxSize == Types.TIME
				|| maxSize == Types.TIMESTAMP) {
			Calendar cal = null;
			cal = Calendar.getInstance();
			cal.setTime(dateValue);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return new DateTimeValue(cal, 0);
		}

		try {
			Calendar cal = null;

			cal = Calendar.getInstance();
			cal.setTime(dateValue);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return new DateTimeValue(cal, 0);
		} catch (Exception e) {
			// Non-SQL failures become the exception for code 6024.
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw exceptions.createByCode(6024);
			}
		}
	}

	@Override
	public DateTimeValue getTimestamp(int maxSize, Calendar c,
			BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}

		// Shifts the date by c, then wraps it in a new type-11 data object from the connection's
		// factory and reuses that object's getTimestamp.
		java.sql.Date utilVal = dateValue;
		java.sql.Date retVal = adjustDate(utilVal, c, false);
		return
			connection.implConnection.
			createObjectHandler(11, TypeConstants.INSTANCE, retVal).
			getTimestamp(maxSize, exceptions);
	}

	@Override
	public void writeValue(DataWriter writer) throws SQLException {
		// Writes the null flag first and the epoch milliseconds only for a non-null value,
		// matching what readValue expects.
		writer.writeBoolean(isNull);
		if (!isNull) {
			writer.writeLong(dateValue.getTime());
		}
	}

	@Override
	public void readValue(ValueReader reader) throws SQLException {
		// A null flag leaves the old dateValue in place; only a non-null read replaces it.
		isNull = reader.readBoolean();
		if (!isNull) {
			long time = reader.readLong();
			dateValue = new java.sql.Date(time);
		}

		cached = false;
		params = null;
	}

}
