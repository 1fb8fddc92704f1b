/*
 * Holds a value as one byte array, with no separate length, and turns it into dates, times,
 * timestamps and text through readDateTime, dateFromBytes, timeFromBytes and timestampFromBytes.
 * The setters store the caller's array without copying and record the type code. Each getter that
 * takes maxLength returns null for a null value and turns non-SQL failures into the driver's error
 * code 6024. getBytes and getBinaryStream hand out the raw bytes, cut to maxLength where one is
 * given. writeValue and readValue carry the array as its length followed by its bytes, with -1
 * standing for null.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import macromedia.jdbc.oracle.util.ConversionContext;

public class UrlHandler extends BaseData {

	private static String footprint = "$Revision$";

	/**
	 * The whole array is the value; there is no separate length, and writeValue sends all of it.
	 */
	private byte[] data;

	/**
	 * When false, getBinaryStream returns the bare ByteArrayInputStream and ignores maxLength; no
	 * other getter reads this flag.
	 */
	private boolean wrapStreams = true;

	public UrlHandler() {
		type = 103;
	}

	@Override
	public void setWrapStreams(boolean flag) {
		wrapStreams = flag;
	}

	@Override
	public void copyFrom(BaseData other) throws SQLException {
		// The array is shared with other, not cloned; a non-null source that is not a UrlHandler
		// is rejected.
		super.copyFrom(other);
		if (!isNull) {
			if (!(other instanceof UrlHandler))
				throw new SQLException(
						"It is a development-time error to call 'populate' with this BaseData object.",
						"HY000");
			UrlHandler uh = (UrlHandler) other;
			data = uh.data;
		}
		// Set after super.copyFrom so the type code always ends up 103.
		type = 103;
	}

	@Override
	protected void restoreFromParams() throws SQLException {
		// params[0] is cast to byte[], so any other type there throws ClassCastException; the
		// array is kept as is.
		byte bytes[] = (byte[]) params[0];
		if (bytes == null) {
			isNull = true;
		} else {
			isNull = false;
		}
		data = bytes;
	}

	@Override
	public void setNull(int targetType) throws SQLException {
		if (!supportsType(targetType))
			throw new SQLException(
					"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		isNull = true;
		type = targetType;
		data = null;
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
	public void setBytes(byte bytes[], int i) throws SQLException {
		// i is the type code, not a length; the whole array becomes the value.
		type = i;
		cached = false;
		params = null;
		if (bytes == null) {
			isNull = true;
			data = null;
		} else {
			isNull = false;
			data = bytes;
		}
	}

	@Override
	public void setBytes(byte bytes[], int i, int j)
			throws SQLException {
		// j becomes the type code, and the whole array is the value, as in the two-argument form.
		type = j;
		cached = false;
		params = null;
		if (bytes == null) {
			isNull = true;
			data = null;
		} else {
			isNull = false;
			data = bytes;
		}
	}

	@Override
	public void setObject(int targetType, Object obj) throws SQLException {
		type = targetType;
		cached = false;
		params = null;
		if (obj == null) {
			isNull = true;
			data = null;
		} else {
			isNull = false;
			data = (byte[]) obj;
		}
	}

	@Override
	public Object getObject() throws SQLException {
		// Returns the DateTimeValue that readDateTime decodes from the full array.
		if (isNull)
			return null;
		else
			return readDateTime(data);
	}

	@Override
	public byte[] getBytes() throws SQLException {
		// The held array itself, or null once reset or setNull has run.
		return data;
	}

	@Override
	public byte[] getBytes(int maxLength, ConversionContext context,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			byte bytes[] = data;
			// Only maxLength trims: a 7-byte array with maxLength 4 comes back as a new 4-byte
			// copy, and with -1 as the original array.
			if (maxLength != -1 && bytes.length > maxLength) {
				byte truncated[] = new byte[maxLength];
				System.arraycopy(bytes, 0, truncated, 0, maxLength);
				bytes = truncated;
			}
			return bytes;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public String getString() throws SQLException {
		return readDateTime(data).toString();
	}

	@Override
	public String getString(int maxLength, BaseExceptions baseexcp)
			throws SQLException {
		if (isNull)
			return null;
		try {
			String s = readDateTime(data).toString();
			// -1 means no limit; otherwise the text is cut to maxLength characters.
			if (maxLength != -1 && s.length() > maxLength)
				s = s.substring(0, maxLength);
			return s;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Date getDate() throws SQLException {
		DateTimeValue value = readDateTime(data);
		// Only the date fields of the decoded value are used.
		return new Date(value.getYear(), value.getMonth(), value.getDay());
	}

	@Override
	public Date getDate(int maxLength, BaseExceptions baseexcp)
			throws SQLException {
		if (isNull)
			return null;
		try {
			DateTimeValue value = readDateTime(data);
			return new Date(value.getYear(), value.getMonth(), value
					.getDay());
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Date getDate(int maxLength, Calendar calendar,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			// The calendar-aware getters decode straight from the bytes with the caller's calendar
			// rather than adjusting the plain result.
			return dateFromBytes(calendar, data);
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Time getTime() throws SQLException {
		DateTimeValue value = readDateTime(data);
		// Only hour, minute and second are used, so fractional seconds are dropped.
		return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
	}

	@Override
	public Time getTime(int maxLength, BaseExceptions baseexcp)
			throws SQLException {
		if (isNull)
			return null;
		try {
			DateTimeValue value = readDateTime(data);
			return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public Time getTime(int maxLength, Calendar calendar,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			return timeFromBytes(calendar, data);
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public DateTimeValue getTimestamp() throws SQLException {
		return readDateTime(data);
	}

	@Override
	public DateTimeValue getTimestamp(int maxLength, BaseExceptions baseexcp)
			throws SQLException {
		if (isNull)
			return null;
		try {
			return readDateTime(data);
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public DateTimeValue getTimestamp(int maxLength, Calendar calendar,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			return timestampFromBytes(calendar, data);
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection basecon,
			BaseExceptions baseexcp) throws SQLException {
		if (isNull)
			return null;
		try {
			InputStream inputstream = new ByteArrayInputStream(
					data);
			// The stream's declared length is the full array, matching what getBytes returns.
			int j = data.length;
			// When wrapStreams is false, a plain ByteArrayInputStream is returned and the limit maxLength
			// has no effect.
			if (inputstream != null && wrapStreams) {
				if (!(inputstream instanceof LobInputStream))
					inputstream = new LobInputStream(inputstream, j, basecon,
							baseexcp);
				if (maxLength != -1)
					((LobInputStream) inputstream).maxCount = maxLength;
			}
			return inputstream;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection basecon,
			BaseExceptions baseexcp, boolean flag) throws SQLException {
		if (isNull)
			return null;
		try {
			InputStream inputstream = new ByteArrayInputStream(
					data);
			int j = data.length;
			if (inputstream != null && wrapStreams) {
				if (!(inputstream instanceof LobInputStream))
					inputstream = new LobInputStream(inputstream, j, basecon,
							baseexcp);
				if (maxLength != -1)
					((LobInputStream) inputstream).maxCount = maxLength;
			}
			return inputstream;
		} catch (Exception exception) {
			if (exception instanceof SQLException)
				throw (SQLException) exception;
		}
		throw baseexcp.createByCode(6024);
	}

	@Override
	public void writeValue(DataWriter writer) throws SQLException {
		if (isNull) {
			// -1 in place of a length marks null, and readValue relies on it.
			writer.writeInt(-1);
		} else {
			// Writes the full array length, so readValue rebuilds an array of exactly that size.
			writer.writeInt(data.length);
			writer.writeBytes(data, 0, data.length);
		}
	}

	@Override
	public void readValue(ValueReader reader) throws SQLException {
		// On -1 only isNull changes; the old array stays referenced until a setter, reset or
		// setNull replaces it.
		int i = reader.readInt();
		if (i == -1) {
			isNull = true;
		} else {
			// Always a new array, since the current one may be shared with copies; the whole
			// array is later treated as the value.
			data = new byte[i];
			// readBytes fills the new array, whose size is exactly the length that writeValue
			// sent.
			reader.readBytes(data, 0, i);
			isNull = false;
		}
		cached = false;
		params = null;
	}

}
