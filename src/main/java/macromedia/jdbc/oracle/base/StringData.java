/*
 * Holds one character value with a null flag and converts it on request to numbers, booleans,
 * dates, times, timestamps, bytes, streams, a Clob or a serialized form. Most numeric and date
 * getters trim the text, parse it with a standard parser and turn any non-SQL failure into the
 * exception for code 6024. Setters, setNull and readValue clear cached and params so
 * restoreFromParams cannot replace a newer value. wrapReaders decides whether character readers
 * are wrapped with length tracking, and getClob switches it off for the length of one call.
 */
package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.StringUtil;

public class StringData extends BaseData {

	private static String footprint = "$Revision$";
	protected String stringValue;
	/**
	 * True from the constructor on; setWrapStreams and getClob are the only code that changes it.
	 */
	private boolean wrapReaders;

	public StringData() {
		this.wrapReaders = true;
		this.type = 10;
	}

	@Override
	public void setWrapStreams(boolean wrap) {
		this.wrapReaders = wrap;
	}

	@Override
	public void copyFrom(BaseData source) throws SQLException {
		super.copyFrom(source);
		if (!this.isNull) {
			// A StringData source shares its string. Any other source is converted with
			// getString(-1), where -1 asks for no length limit.
			if (source instanceof StringData) {
				this.stringValue = ((StringData) source).stringValue;
			} else {
				this.stringValue = source.getString(-1, this.connection.exceptions);
			}
		}

		// Restored after super.copyFrom, so the copy keeps type 10 whatever type the source had.
		this.type = 10;
	}

	@Override
	protected void restoreFromParams() throws SQLException {
		// Reads only the first parameter, so params must hold at least one element. A null entry
		// marks SQL null.
		Object parameter = this.params[0];
		String text = (String) parameter;
		if (text == null) {
			this.isNull = true;
		} else {
			this.isNull = false;
		}

		this.stringValue = text;
	}

	@Override
	public void setObject(int sqlType, Object value) throws SQLException {
		// Unlike setString, the caller's sqlType is kept. A non-null value that is not a String
		// fails the cast with ClassCastException.
		this.type = sqlType;
		this.cached = false;
		this.params = null;
		if (value == null) {
			this.isNull = true;
			this.stringValue = null;
		} else {
			this.isNull = false;
			this.stringValue = (String) value;
		}

	}

	@Override
	public void setValue(Object value) throws SQLException {
		// The type is derived by getType from the value itself, and setObject then stores both.
		int valueType = getType(value);
		this.setObject(valueType, value);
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
			this.stringValue = null;
			this.cached = false;
			this.params = null;
		}
	}

	@Override
	public void reset() {
		// Unlike setNull, the type is left unchanged.
		this.isNull = true;
		this.stringValue = null;
		this.cached = false;
		this.params = null;
	}

	@Override
	public void setString(String text) throws SQLException {
		this.type = 10;
		this.cached = false;
		this.params = null;
		if (text == null) {
			this.isNull = true;
			this.stringValue = null;
		} else {
			this.isNull = false;
			this.stringValue = text;
		}

	}

	@Override
	public Object getObject() throws SQLException {
		return this.isNull ? null : this.stringValue;
	}

	@Override
	public InputStream getAsciiStream(int maxLength, BaseConnection connection, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			// The ASCII stream is wrapped in LobInputStream whatever wrapReaders is, with the
			// string's char count as its length. A maxLength of -1 leaves it uncapped.
			InputStream stream = StringUtil.toInputStream(this.stringValue);
			int length = this.stringValue.length();
			if (stream != null) {
				if (!(stream instanceof LobInputStream)) {
					stream = new LobInputStream(stream, length, connection, exceptions);
				}

				if (maxLength != -1) {
					((LobInputStream) stream).maxCount = maxLength;
				}
			}

			return stream;
		}
	}

	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions,
			boolean checked) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			// Builds the same stream as getAsciiStream; neither checked nor wrapReaders is read.
			InputStream stream = StringUtil.toInputStream(this.stringValue);
			int length = this.stringValue.length();
			if (stream != null) {
				if (!(stream instanceof LobInputStream)) {
					stream = new LobInputStream(stream, length, connection, exceptions);
				}

				if (maxLength != -1) {
					((LobInputStream) stream).maxCount = maxLength;
				}
			}

			return stream;
		}
	}

	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				// The text is trimmed first, so " 12.5 " parses to 12.5, while text such as "abc"
				// becomes the code 6024 exception.
				return new BigDecimal(this.stringValue.trim());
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
		if (this.isNull) {
			return false;
		}
		String text;
		// For a non-null value, getString(-1) returns the same untruncated text, so both branches
		// trim the same string.
		if (this.type == 10) {
			text = this.stringValue.trim();
		} else {
			text = this.getString(-1, exceptions).trim();
		}
		boolean result;
		// Matching ignores case, so "TRUE", "t" and "1" give true and "False", "F" and "0" give
		// false. Anything else, such as "yes", raises code 6024.
		if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("t") && !text.equalsIgnoreCase("1")) {
			if (!text.equalsIgnoreCase("false") && !text.equalsIgnoreCase("f") && !text.equalsIgnoreCase("0")) {
				throw exceptions.createByCode(6024);
			}
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return 0;
		} else {
			try {
				// Out-of-range text fails as well: "200" is beyond the byte range, so parseByte
				// throws and code 6024 is raised.
				return Byte.parseByte(this.stringValue.trim());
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
	public byte[] getBytes(int maxLength, ConversionContext context, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			// The limit counts encoded bytes rather than characters, so a character encoded in
			// several bytes can be cut partway.
			byte[] bytes = this.encodeString(this.stringValue, context, exceptions);
			if (maxLength != -1 && bytes.length > maxLength) {
				byte[] truncated = new byte[maxLength];
				System.arraycopy(bytes, 0, truncated, 0, maxLength);
				bytes = truncated;
			}

			return bytes;
		}
	}

	@Override
	public Reader getCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			Reader reader = new StringReader(this.stringValue);
			int length = this.stringValue.length();
			// With wrapReaders false, the plain StringReader is returned and maxLength is ignored.
			// Otherwise the reader limit is half of maxLength, so 100 gives 50 characters.
			if (reader != null && this.wrapReaders) {
				if (!(reader instanceof LengthLimitedReader)) {
					reader = new LengthLimitedReader(reader, length, connection, exceptions);
				}

				if (maxLength != -1) {
					((LengthLimitedReader) reader).maxCount = maxLength / 2;
				}
			}

			return reader;
		}
	}

	@Override
	public Reader getCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions,
			boolean checked) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			Reader reader = new StringReader(this.stringValue);
			int length = this.stringValue.length();
			// Same steps as the three-argument overload; checked is not read.
			if (reader != null && this.wrapReaders) {
				if (!(reader instanceof LengthLimitedReader)) {
					reader = new LengthLimitedReader(reader, length, connection, exceptions);
				}

				if (maxLength != -1) {
					((LengthLimitedReader) reader).maxCount = maxLength / 2;
				}
			}

			return reader;
		}
	}

	@Override
	public short getShort(BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return 0;
		} else {
			try {
				// Text outside the short range, such as "40000", fails to parse and raises code
				// 6024.
				return Short.parseShort(this.stringValue.trim());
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
	public int getInt(BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return 0;
		} else {
			try {
				return Integer.parseInt(this.stringValue.trim());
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
	public long getLong(BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return 0L;
		} else {
			try {
				return parseLong(this.stringValue.trim());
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
	public float getFloat(BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return 0.0F;
		} else {
			try {
				return Float.valueOf(this.stringValue.trim()).floatValue();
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
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return 0.0D;
		} else {
			try {
				// Unlike the other numeric getters, the text is handed to parseDouble without
				// trimming.
				return parseDouble(this.stringValue);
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
	public String getString() throws SQLException {
		// Returns the field directly, with no null check or length limit.
		return this.stringValue;
	}

	@Override
	public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			String text = this.stringValue;
			// A maxLength of -1 means no limit; "abcdef" with maxLength 3 gives "abc".
			if (maxLength != -1 && text.length() > maxLength) {
				text = this.stringValue.substring(0, maxLength);
			}

			return text;
		}
	}

	@Override
	public Date getDate(int mode, BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				// Date.valueOf accepts only the year-month-day escape form, so any other layout
				// raises code 6024.
				return Date.valueOf(this.stringValue.trim());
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
	public Time getTime(int mode, BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				// Time.valueOf accepts only hh:mm:ss, so any other layout raises code 6024.
				return Time.valueOf(this.stringValue.trim());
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
	public DateTimeValue getTimestamp(int mode, BaseExceptions exceptions) throws SQLException {
		// Any mode other than -9999 parses the untrimmed text with the connection-aware overload
		// outside the try, so its exceptions pass through unchanged. Only mode -9999 trims the
		// text and maps failures to code 6024. A null value returns null in both cases.
		if (!this.isNull && mode != -9999) {
			return DateTimeValue.parse(this.stringValue, this.connection);
		} else if (this.isNull) {
			return null;
		} else {
			try {
				return DateTimeValue.parse(this.stringValue.trim());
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
	public Clob getClob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			// Turning wrapping off makes getCharacterStream return a bare, unlimited StringReader.
			// Afterwards the flag is set to true, not back to its earlier value.
			this.wrapReaders = false;
			Reader reader = this.getCharacterStream(-1, connection, exceptions);
			this.wrapReaders = true;
			StreamClob streamClob = new StreamClob(exceptions, reader);
			return new BaseClob(streamClob, connection, exceptions);
		}
	}

	@Override
	public void writeValue(DataWriter writer) throws SQLException {
		if (this.isNull) {
			// A null value is written as the int -1, and a non-null one goes through writeString.
			writer.writeInt(-1);
		} else {
			writer.writeString(this.stringValue);
		}

	}

	@Override
	public void readValue(ValueReader reader) throws SQLException {
		String text = reader.readString();
		// A null from readString is taken as SQL null.
		if (text == null) {
			this.isNull = true;
			this.stringValue = null;
		} else {
			this.stringValue = text;
			this.isNull = false;
		}

		this.cached = false;
		this.params = null;
	}
}
