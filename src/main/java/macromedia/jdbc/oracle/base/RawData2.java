/*
 * Keeps a byte array with a null flag and offers it in two views. Binary getters return the bytes,
 * while text getters and getObject render them as a 36-character hyphenated hex string. The text
 * view reads the first 16 bytes, so a shorter array fails: inside the try blocks that failure
 * becomes the code 6024 exception, but getObject and getString() let it propagate. Setters,
 * setNull and readValue clear cached and params so restoreFromParams cannot later replace the
 * value. wrapReaders decides whether character readers and binary streams get the length-tracking
 * wrapper.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.StringUtil;

/**
 * Holds a raw byte value that is exposed as text in GUID form and as bytes unchanged; type code
 * 101 is restored after every copyFrom.
 */
public class RawData2 extends BaseData {

	private static String footprint = "$Revision$";

	private byte[] data;
	/**
	 * True from the constructor on; only setWrapStreams changes it.
	 */
	private boolean wrapReaders;

	public RawData2() {
		this.wrapReaders = true;
		this.type = 101;
	}

	@Override
	public void setWrapStreams(boolean wrap) {
		this.wrapReaders = wrap;
	}

	@Override
	public void copyFrom(BaseData source) throws SQLException {
		super.copyFrom(source);
		if (!this.isNull) {
			// Only another RawData2 can supply a non-null value, and any other source raises an
			// SQLException with state HY000. The array is shared with the source, not copied.
			if (!(source instanceof RawData2)) {
				throw new SQLException(
						"It is a development-time error to call 'populate' with this BaseData object.", "HY000");
			}

			this.data = ((RawData2) source).data;
		}

		// Reset after super.copyFrom, which may have set a different type from the source.
		this.type = 101;
	}

	@Override
	protected void restoreFromParams() throws SQLException {
		// Reads only the first parameter, so params must hold at least one element. A null entry
		// marks SQL null and also clears data.
		Object parameter = this.params[0];
		byte[] bytes = (byte[]) parameter;
		if (bytes == null) {
			this.isNull = true;
		} else {
			this.isNull = false;
		}

		this.data = bytes;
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
			this.data = null;
			this.cached = false;
			this.params = null;
		}
	}

	@Override
	public void reset() {
		// Unlike setNull, the type is kept as it was.
		this.isNull = true;
		this.data = null;
		this.cached = false;
		this.params = null;
	}

	@Override
	public void setBytes(byte[] bytes, int sqlType) throws SQLException {
		// The caller's array is stored without copying, so later changes to it show through every
		// getter.
		this.type = sqlType;
		this.cached = false;
		this.params = null;
		if (bytes == null) {
			this.isNull = true;
			this.data = null;
		} else {
			this.isNull = false;
			this.data = bytes;
		}
	}

	@Override
	public void setObject(int sqlType, Object value) throws SQLException {
		// sqlType is stored as given. A non-null value that is not a byte array fails the cast
		// with ClassCastException.
		this.type = sqlType;
		this.cached = false;
		this.params = null;
		if (value == null) {
			this.isNull = true;
			this.data = null;
		} else {
			this.isNull = false;
			this.data = (byte[]) value;
		}
	}

	@Override
	public Object getObject() throws SQLException {
		return this.isNull ? null : this.formatUuid();
	}

	@Override
	public InputStream getAsciiStream(int maxLength, BaseConnection connection, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				// The ASCII stream is wrapped in LobInputStream whatever wrapReaders says, with
				// the 36-character text length. A maxLength of -1 leaves it uncapped, and any
				// other value caps the bytes read.
				String text = this.formatUuid();
				InputStream stream = StringUtil.toInputStream(text);
				int length = text.length();
				if (stream != null) {
					if (!(stream instanceof LobInputStream)) {
						stream = new LobInputStream(stream, length, connection, exceptions);
					}

					if (maxLength != -1) {
						((LobInputStream) stream).maxCount = maxLength;
					}
				}

				return stream;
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
	public InputStream getAsciiStream(int maxLength, BaseConnection connection, BaseExceptions exceptions,
			boolean checked) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				// Same steps as the three-argument overload; checked is not read.
				String text = this.formatUuid();
				InputStream stream = StringUtil.toInputStream(text);
				int length = text.length();
				if (stream != null) {
					if (!(stream instanceof LobInputStream)) {
						stream = new LobInputStream(stream, length, connection, exceptions);
					}

					if (maxLength != -1) {
						((LobInputStream) stream).maxCount = maxLength;
					}
				}

				return stream;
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
	public byte[] getBytes() throws SQLException {
		// Returns the stored array itself, with no null test, length limit or copy.
		return this.data;
	}

	@Override
	public byte[] getBytes(int maxLength, ConversionContext context, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				byte[] bytes = this.data;
				// Truncation copies only the leading bytes, so 20 bytes with maxLength 16 give the
				// first 16. When no cut is needed, the stored array itself is returned.
				if (maxLength != -1 && bytes.length > maxLength) {
					byte[] truncated = new byte[maxLength];
					System.arraycopy(bytes, 0, truncated, 0, maxLength);
					bytes = truncated;
				}

				return bytes;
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
	public Reader getCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				String text = this.formatUuid();
				Reader reader = new StringReader(text);
				int length = text.length();
				// Wrapping is skipped while wrapReaders is false. When the reader is wrapped, its
				// limit is half of maxLength, so 36 gives 18 characters.
				if (reader != null && this.wrapReaders) {
					if (!(reader instanceof LengthLimitedReader)) {
						reader = new LengthLimitedReader(reader, length, connection, exceptions);
					}

					if (maxLength != -1) {
						((LengthLimitedReader) reader).maxCount = maxLength / 2;
					}
				}

				return reader;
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
	public Reader getCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions,
			boolean checked) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				String text = this.formatUuid();
				Reader reader = new StringReader(text);
				int length = text.length();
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
		return this.isNull ? null : this.formatUuid();
	}

	@Override
	public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				String text = this.formatUuid();
				// Cutting works on the hex text, so maxLength 8 keeps just the eight digits before
				// the first hyphen.
				if (maxLength != -1 && text.length() > maxLength) {
					text = text.substring(0, maxLength);
				}

				return text;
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
	public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				// Streams the raw bytes, not the hex text, and wrapReaders controls the
				// LobInputStream wrapping here too.
				InputStream stream = new ByteArrayInputStream(this.data);
				int length = this.data.length;
				if (stream != null && this.wrapReaders) {
					if (!(stream instanceof LobInputStream)) {
						stream = new LobInputStream(stream, length, connection, exceptions);
					}

					if (maxLength != -1) {
						((LobInputStream) stream).maxCount = maxLength;
					}
				}

				return stream;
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
	public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions,
			boolean checked) throws SQLException {
		if (this.isNull) {
			return null;
		} else {
			try {
				InputStream stream = new ByteArrayInputStream(this.data);
				int length = this.data.length;
				// Same steps as the three-argument overload; checked is not read.
				if (stream != null && this.wrapReaders) {
					if (!(stream instanceof LobInputStream)) {
						stream = new LobInputStream(stream, length, connection, exceptions);
					}

					if (maxLength != -1) {
						((LobInputStream) stream).maxCount = maxLength;
					}
				}

				return stream;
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
	public void writeValue(DataWriter writer) throws SQLException {
		if (this.isNull) {
			// The int -1 marks null. Otherwise the length precedes the bytes, so readValue knows
			// how many to read.
			writer.writeInt(-1);
		} else {
			writer.writeInt(this.data.length);
			writer.writeBytes(this.data, 0, this.data.length);
		}

	}

	@Override
	public void readValue(ValueReader reader) throws SQLException {
		int length = reader.readInt();
		// -1 is the null marker that writeValue emits.
		if (length == -1) {
			this.isNull = true;
		} else {
			// A new buffer is always allocated, so an array shared by copyFrom is never
			// overwritten in place.
			this.data = new byte[length];

			reader.readBytes(this.data, 0, length);
			this.isNull = false;
		}

		// Reading a value discards any pending parameter so restoreFromParams cannot overwrite it.
		this.cached = false;
		this.params = null;
	}

	// Formats 16 bytes as a GUID string; the first three groups are stored little-endian.
	private String formatUuid() {
		byte[] bytes = this.data;
		char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// Each byte yields two digits, high nibble first. The mask after the shift drops sign
		// extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 15 is 10, giving 'A', while -85 &
		// 15 is 11, giving 'B'. Bytes are taken in the order 3, 2, 1, 0, then 5, 4, then 7, 6,
		// then 8 through 15, with hyphens after the 8th, 12th, 16th and 20th digits.
		char[] chars = new char[] { hexDigits[bytes[3] >> 4 & 15], hexDigits[bytes[3] & 15], hexDigits[bytes[2] >> 4 & 15],
				hexDigits[bytes[2] & 15], hexDigits[bytes[1] >> 4 & 15], hexDigits[bytes[1] & 15], hexDigits[bytes[0] >> 4 & 15],
				hexDigits[bytes[0] & 15], '-', hexDigits[bytes[5] >> 4 & 15], hexDigits[bytes[5] & 15], hexDigits[bytes[4] >> 4 & 15],
				hexDigits[bytes[4] & 15], '-', hexDigits[bytes[7] >> 4 & 15], hexDigits[bytes[7] & 15], hexDigits[bytes[6] >> 4 & 15],
				hexDigits[bytes[6] & 15], '-', hexDigits[bytes[8] >> 4 & 15], hexDigits[bytes[8] & 15], hexDigits[bytes[9] >> 4 & 15],
				hexDigits[bytes[9] & 15], '-', hexDigits[bytes[10] >> 4 & 15], hexDigits[bytes[10] & 15], hexDigits[bytes[11] >> 4 & 15],
				hexDigits[bytes[11] & 15], hexDigits[bytes[12] >> 4 & 15], hexDigits[bytes[12] & 15], hexDigits[bytes[13] >> 4 & 15],
				hexDigits[bytes[13] & 15], hexDigits[bytes[14] >> 4 & 15], hexDigits[bytes[14] & 15], hexDigits[bytes[15] >> 4 & 15],
				hexDigits[bytes[15] & 15] };
		// 32 hex digits plus 4 hyphens give 36 characters.
		return new String(chars);
	}
}
