/*
 * Holds a value as the byte array it arrived in and leaves its meaning to subclasses through
 * toDateTime, which every string, date, time, timestamp and getObject getter goes through. The raw
 * bytes are returned by getBytes and by the binary stream getters, optionally wrapped in a
 * LobInputStream. setNull, reset, setObject and readValue clear the inherited cached flag and
 * params. writeValue and readValue share a length-prefixed format in which -1 marks SQL NULL.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;

import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * This class stores its data in its original byte array form.
 */

public abstract class RawData3 extends BaseData {
	private static String footprint = "$Revision$";

	/**
	 * scale is fixed per subclass and is used only by the two getString methods, which pass it to
	 * DateTimeValue.format.
	 */
	public RawData3(int s) {
		scale = s;
	}

	/**
	 * When false, the binary stream getters return a plain ByteArrayInputStream.
	 */
	@Override
	public void setWrapStreams(boolean value) {
		wrapStreams = value;
	}

	@Override
	public void copyFrom(BaseData b) throws SQLException {
		super.copyFrom(b);
		if (!isNull) {
			// The type check and the array copy run only for a non-null value; a source that is
			// not a RawData3 but holds a value is rejected with SQLState HY000.
			if (!(b instanceof RawData3)) {
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
			}
			data = ((RawData3) b).data;
		}
	}

	@Override
	protected void restoreFromParams() throws SQLException {
		// params[0] must be a byte[] or null, and null marks SQL NULL.
		byte[] loadData = (byte[]) params[0];
		if (loadData == null) {
			isNull = true;
		} else {
			isNull = false;
		}
		data = loadData;
	}

	@Override
	public void setNull(int db2type) throws SQLException {

		// The type is checked before any state changes, so a rejected call leaves the current
		// value intact.
		if (!supportsType(db2type)) {
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
		}
		isNull = true;
		type = db2type;
		data = null;
		// cached and params are cleared on every value change, here and in reset,
		// setObject and readValue.
		cached = false;
		params = null;
	}

	@Override
	public void reset() {
		isNull = true;
		data = null;
		cached = false;
		params = null;
	}

	@Override
	public void setObject(int type, Object obj) throws SQLException {
		this.type = type;
		cached = false;
		params = null;
		// A non-byte[] object fails the cast with ClassCastException after type, cached and params
		// have already been updated; a byte[] is stored as the caller's own array.
		if (obj == null) {
			isNull = true;
			data = null;
		} else {
			isNull = false;
			data = (byte[]) obj;
		}
	}

	@Override
	public void setBytes(byte[] bytes, int offset, int type) throws SQLException {
		setObject(type, bytes);
	}

	@Override
	public Object getObject() throws SQLException {
		// Returns the decoded DateTimeValue, not the raw bytes, using the default calendar.
		if (isNull)
			return null;
		return toDateTime(null);
	}

	@Override
	public byte[] getBytes() throws SQLException {
       // Returns the stored array itself, with no isNull check.
       return data;
    }
	
	@Override
	public byte[] getBytes(int truncate, ConversionContext cc,
			BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		byte ret[];
		try {
			ret = data;
			// A truncate of -1 means no limit. For example, an 8-byte value with truncate 4 yields
			// a new 4-byte copy, while a value no longer than the limit returns the stored array.
			if (truncate != -1 && ret.length > truncate) {
				byte temp[] = new byte[truncate];
				System.arraycopy(ret, 0, temp, 0, truncate);
				ret = temp;
			}
		} catch (Exception e) {
			// Any exception other than SQLException is reported as code 6024; each truncate-taking
			// getter below maps exceptions the same way.
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return ret;
	}

	@Override
	public String getString() throws SQLException {
		// Unlike the variant below, this does not check isNull before decoding.
		DateTimeValue source = toDateTime(null);
		return source.format(connection.conversionContext, scale);
	}

	@Override
	public String getString(int truncate, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		String ret;
		try {
			DateTimeValue source = toDateTime(null);
			ret = source.format(connection.conversionContext, scale);
			// The limit applies to the formatted text, so a 26-character result with truncate 10
			// keeps its first 10 characters.
			if (truncate != -1 && ret.length() > truncate)
				ret = ret.substring(0, truncate);
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return ret;
	}

	@Override
	public java.sql.Date getDate() throws SQLException {
		DateTimeValue source = toDateTime(null);
		// The deprecated year, month, day constructor interprets its fields in the default time
		// zone.
		return new java.sql.Date(source.getYear(), source.getMonth(), source
				.getDay());
	}

	@Override
	public java.sql.Date getDate(int truncate, BaseExceptions exceptions)
			throws SQLException {
		if (isNull)
			return null;
		java.sql.Date ret;
		try {
			DateTimeValue source = toDateTime(null);
			ret = new java.sql.Date(source.getYear(), source.getMonth(), source
					.getDay());
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return ret;
	}

	@Override
	public java.sql.Date getDate(int truncate, Calendar cal,
			BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		java.sql.Date ret;
		try {
			// cal only adjusts the already decoded date. getTimestamp instead passes
			// cal into toDateTime.
			java.sql.Date date = getDate(truncate, exceptions);
			ret = adjustDate(date, cal, false);
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return ret;
	}

	@Override
	public java.sql.Time getTime() throws SQLException {
		DateTimeValue source = toDateTime(null);
		return new java.sql.Time(source.getHours(), source.getMinutes(), source
				.getSeconds());
	}

	@Override
	public java.sql.Time getTime(int truncate, BaseExceptions exceptions)
			throws SQLException {
		if (isNull)
			return null;
		java.sql.Time ret;
		try {
			DateTimeValue source = toDateTime(null);
			ret = new java.sql.Time(source.getHours(), source.getMinutes(), source
					.getSeconds());
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return ret;
	}

	@Override
	public java.sql.Time getTime(int truncate, Calendar cal,
			BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		java.sql.Time ret;
		try {
			java.sql.Time time = getTime(truncate, exceptions);
			ret = adjustTime(time, cal, false);
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return ret;
	}

	@Override
	public DateTimeValue getTimestamp() throws SQLException {
		return toDateTime(null);
	}

	@Override
	public DateTimeValue getTimestamp(int truncate,
			BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		DateTimeValue ret;
		try {
			ret = toDateTime(null);
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return ret;
	}

	@Override
	public DateTimeValue getTimestamp(int truncate, Calendar cal,
			BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		DateTimeValue ret;
		try {
			// cal reaches toDateTime, where the shown subclasses clone it and set the decoded
			// fields on the clone.
			ret = toDateTime(cal);
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return ret;
	}

	@Override
	public InputStream getBinaryStream(int truncate, BaseConnection conn,
			BaseExceptions exceptions, boolean isBin) throws SQLException {
		if (isNull)
			return null;
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(data);
			int len = data.length;
			// Truncation is applied only through the LobInputStream's maxCount, so it has no
			// effect when wrapStreams is false.
			if (is != null && wrapStreams) {
				if (!(is instanceof LobInputStream))
					is = new LobInputStream(is, len, conn, exceptions);
				if (truncate != -1)
					((LobInputStream) is).maxCount = truncate;
			}
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return is;
	}

	@Override
	public InputStream getBinaryStream(int truncate, BaseConnection conn,
			BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		InputStream ret;
		try {
			ret = new ByteArrayInputStream(data);
			int len = data.length;
			if (ret != null && wrapStreams) {
				if (!(ret instanceof LobInputStream))
					ret = new LobInputStream(ret, len, conn, exceptions);
				if (truncate != -1)
					((LobInputStream) ret).maxCount = truncate;
			}
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createByCode(6024);
		}
		return ret;
	}

	@Override
	public void writeValue(DataWriter dw) throws SQLException {
		// The -1 length marks SQL NULL, so an empty array (length 0, no bytes) stays distinct from
		// NULL when readValue reads it back.
		if (isNull)
			dw.writeInt(-1);
		else {
			dw.writeInt(data.length);
			dw.writeBytes(data, 0, data.length);
		}
	}

	@Override
	public void readValue(ValueReader vr) throws SQLException {
		int len = vr.readInt();
		// On -1 only isNull is set; data keeps its previous array.
		if (len == -1)
			isNull = true;
		else {
			// Always a new array, since the current one may be shared with copies.
			data = new byte[len];
			vr.readBytes(data, 0, len);
			isNull = false;
		}
		cached = false;
		params = null;
	}

	/**
	 * cal may be null, in which case the shown implementations build a new GregorianCalendar.
	 */
	protected abstract DateTimeValue toDateTime(Calendar cal) throws SQLException;

	/**
	 * May be the caller's own array or one shared with copies, since setObject and copyFrom store
	 * references and getBytes hands the reference out.
	 */
	protected byte[] data;

	protected final int scale;

	private boolean wrapStreams = true;
}
