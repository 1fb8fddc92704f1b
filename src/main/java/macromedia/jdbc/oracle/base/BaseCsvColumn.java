package macromedia.jdbc.oracle.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 *	One column of a bulk load data file. The column holds size row slots; TableStreamReader fills
 *	slot i with the value of a row and the getters read it back. A slot holds its value as the
 *	characters the reader handed over (STATE_RAW, kept by reference), as a copy in a buffer
 *	(STATE_BUFFER), or as the name of an external file that holds the value (STATE_STRING, the
 *	file is opened on first use, relative to the data file's directory, which is the column's
 *	name). Binary values are hex text; an external file holds the raw bytes or the text in the
 *	column's external file code page. CsvColumnBinary is the same for single-byte code pages,
 *	holding bytes.
 */
class BaseCsvColumn {
	private static String footprint="$Revision$";

	static final int STATE_RAW = 0;
	static final int STATE_BUFFER = 1;
	static final int STATE_STRING = 2;

	// Data type codes of the configuration file's datatype names; an unknown name is VARCHAR (1).
	private static final String[] TYPE_NAMES = {
		"CHAR", "VARCHAR", "LONGVARCHAR", "NCHAR", "NVARCHAR", "LONGNVARCHAR", "CLOB", "NCLOB",
		"BINARY", "VARBINARY", "LONGVARBINARY", "BLOB", "BIT", "BOOLEAN", "TINYINT", "SMALLINT",
		"INTEGER", "BIGINT", "REAL", "FLOAT", "DOUBLE", "DECIMAL", "NUMERIC", "DATE", "TIME",
		"TIMESTAMP" };
	private static final int[] SQL_TYPES = {
		Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR,
		Types.LONGNVARCHAR, Types.CLOB, Types.NCLOB, Types.BINARY, Types.VARBINARY,
		Types.LONGVARBINARY, Types.BLOB, Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT,
		Types.INTEGER, Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.DECIMAL,
		Types.NUMERIC, Types.DATE, Types.TIME, Types.TIMESTAMP };

	// Directory of the data file; external file names are resolved against it
	String name;
	BaseConnection connection;
	boolean binaryMode;
	int size;

	String columnName;
	String encoding;
	String defaultEncoding;
	String columnEncoding;
	int typeCode;
	int sqlType = Types.VARCHAR;
	int dataType = 1;
	int length;
	int precision;
	int scale;
	int displaySize;
	boolean searchable;
	boolean nullable = true;
	String codePage;
	String externalFileCodePage;
	String sourceCodePage;
	int ordinal;
	String rawValue;

	// Null state of the last value read by a getter, and of each slot
	boolean wasNull;
	boolean[] nullFlags;

	// Per slot
	int[] states;
	boolean[] closed;
	String[] strings;
	RandomAccessFile[] randomFiles;
	FileDescriptor[] fileDescriptors;
	FileInputStream[] fileStreams;
	BufferedReader[] readers;
	int[] offsets;
	int[] lengths;
	long[] positions;

	private char[][] rawChars;
	private CharBuilder[] builders;

	BaseCsvColumn(String name, BaseConnection connection, int size) {
		this.name = name;
		this.connection = connection;
		init(size);
	}

	BaseCsvColumn() {
	}

	/** The data type code of a configuration file datatype name. */
	static int toDataType(String typeName) {
		if (typeName != null) {
			String t = typeName.trim();
			for (int i = 0; i < TYPE_NAMES.length; i++) {
				if (TYPE_NAMES[i].equalsIgnoreCase(t))
					return i;
			}
		}
		return 1;
	}

	/** The java.sql.Types value of a data type code. */
	static int toSqlType(int dataType) {
		if (dataType < 0 || dataType >= SQL_TYPES.length)
			return Types.VARCHAR;
		return SQL_TYPES[dataType];
	}

	/** Marks whether the value in the slot is NULL. */
	void setNull(int index, boolean isNull) {
		if (nullFlags == null || nullFlags.length < size)
			nullFlags = new boolean[size];
		nullFlags[index] = isNull;
	}

	private boolean checkNull(int index) {
		wasNull = nullFlags != null && nullFlags[index];
		return wasNull;
	}

	//================= Slot storage (overridden for bytes by CsvColumnBinary) =================

	Object getRawBytes(int index) {
		return rawChars[index];
	}

	void clearRawBytes(int index) {
		rawChars[index] = null;
	}

	Object getBuffer(int index) {
		return builders[index];
	}

	void clearBuffer(int index) {
		builders[index] = null;
	}

	void closeBuffer(int index) {
		builders[index].close();
	}

	void init(int size) {
		this.size = size;
		states = new int[size];
		closed = new boolean[size];
		strings = new String[size];
		randomFiles = new RandomAccessFile[size];
		fileDescriptors = new FileDescriptor[size];
		fileStreams = new FileInputStream[size];
		readers = new BufferedReader[size];
		offsets = new int[size];
		lengths = new int[size];
		positions = new long[size];
		rawChars = new char[size][];
		builders = new CharBuilder[size];
	}

	void reset(int index) {
		states[index] = STATE_RAW;
		if (builders[index] != null)
			builders[index].clear();
		rawChars[index] = null;
		offsets[index] = 0;
		lengths[index] = 0;
		closed[index] = false;
		if (nullFlags != null)
			nullFlags[index] = false;
		if (strings[index] != null) {
			closeFile(index);
			strings[index] = null;
		}
	}

	void flushToBuffer(int index) throws SQLException {
		if (closed[index])
			return;
		if (states[index] == STATE_RAW) {
			if (builders[index] == null)
				builders[index] = new CharBuilder(lengths[index]);
			builders[index].append(rawChars[index], offsets[index], lengths[index]);
			states[index] = STATE_BUFFER;
			rawChars[index] = null;
			offsets[index] = 0;
			lengths[index] = 0;
		}
	}

	void setChars(int index, char[] array, int offset, int length) throws SQLException {
		if (states[index] == STATE_RAW && lengths[index] == 0) {
			rawChars[index] = array;
			offsets[index] = offset;
			lengths[index] = length;
		}
		else {
			appendChars(index, array, offset, length);
		}
	}

	void appendChars(int index, char[] array, int offset, int length) throws SQLException {
		if (closed[index])
			return;
		flushToBuffer(index);
		builders[index].append(array, offset, length);
	}

	/** Bytes handed to a character column are decoded in the column's encoding. */
	void setBytes(int index, byte[] array, int offset, int length) throws SQLException {
		char[] c = decode(array, offset, length);
		setChars(index, c, 0, c.length);
	}

	void appendBytes(int index, byte[] array, int offset, int length) throws SQLException {
		char[] c = decode(array, offset, length);
		appendChars(index, c, 0, c.length);
	}

	private char[] decode(byte[] array, int offset, int length) throws SQLException {
		try {
			return new String(array, offset, length, encoding).toCharArray();
		}
		catch (UnsupportedEncodingException exception) {
			throw connection.getExceptions().translate(exception);
		}
	}

	/** The characters offset to offset + length of the value name an external file. */
	void decodeString(int index, int offset, int length) throws SQLException {
		if (states[index] == STATE_RAW)
			strings[index] = new String(rawChars[index], offsets[index] + offset, length);
		else
			strings[index] = new String(builders[index].getBuffer(), offset, length);
		states[index] = STATE_STRING;
	}

	/** Drops length characters from the end of the value. */
	void truncate(int index, int length) {
		if (states[index] == STATE_RAW)
			lengths[index] -= length;
		else
			builders[index].setLength(builders[index].getLength() - length);
	}

	/** Opens the external file named by the slot. */
	void openFile(int index) throws SQLException {
		File file = new File(strings[index]);
		if (!file.isAbsolute())
			file = new File(name, strings[index]);
		try {
			randomFiles[index] = new RandomAccessFile(file, "r");
			fileDescriptors[index] = randomFiles[index].getFD();
			fileStreams[index] = new FileInputStream(fileDescriptors[index]);
			String charset = XmlTableReader.getJavaCharset(externalFileCodePage);
			if (charset == null)
				charset = (externalFileCodePage != null) ? externalFileCodePage : encoding;
			FileInputStream in = new FileInputStream(file);
			try {
				readers[index] = new BufferedReader(new InputStreamReader(in, charset));
			}
			catch (UnsupportedEncodingException exception) {
				in.close();
				throw exception;
			}
			positions[index] = 0;
		}
		catch (IOException exception) {
			closeFile(index);
			throw connection.getExceptions().createWithArgs(6160, new String[] { file.getAbsolutePath() });
		}
	}

	/** Closes the external file of the slot, if open. */
	void closeFile(int index) {
		try {
			if (readers[index] != null)
				readers[index].close();
		}
		catch (IOException e) {
		}
		try {
			if (randomFiles[index] != null)
				randomFiles[index].close();
		}
		catch (IOException e) {
		}
		readers[index] = null;
		fileStreams[index] = null;
		fileDescriptors[index] = null;
		randomFiles[index] = null;
		positions[index] = 0;
	}

	/** The value as text (characters of the data file, or the external file's text). */
	private String text(int index) throws SQLException {
		if (closed[index])
			throw connection.getExceptions().createByCode(6156);
		if (states[index] == STATE_RAW)
			return new String(rawChars[index], offsets[index], lengths[index]);
		if (states[index] == STATE_BUFFER)
			return new String(builders[index].getBuffer(), 0, builders[index].getLength());
		if (readers[index] == null)
			openFile(index);
		StringBuilder b = new StringBuilder();
		char[] c = new char[1024];
		try {
			int n;
			while ((n = readers[index].read(c, 0, c.length)) != -1)
				b.append(c, 0, n);
		}
		catch (IOException exception) {
			throw connection.getExceptions().translate(exception);
		}
		closeFile(index);
		return b.toString();
	}

	long getChars(int index, long position, char[] array, int offset, int length) throws SQLException {
		if (closed[index])
			throw connection.getExceptions().createByCode(6156);
		if (states[index] == STATE_STRING) {
			if (readers[index] == null)
				openFile(index);
			if (array == null) {
				String s = text(index);
				return s.length();
			}
			try {
				if (positions[index] != position) {
					closeFile(index);
					openFile(index);
					readers[index].skip(position);
					positions[index] = position;
				}
				int n = readers[index].read(array, offset, length);
				if (n == -1)
					return 0;
				positions[index] += n;
				return n;
			}
			catch (IOException exception) {
				throw connection.getExceptions().translate(exception);
			}
		}
		String s = text(index);
		if (array == null)
			return s.length();
		if (position > s.length())
			throw connection.getExceptions().createByCode(6157);
		if (length > s.length() - position)
			length = s.length() - (int)position;
		s.getChars((int)position, (int)position + length, array, offset);
		return length;
	}

	/** Bytes decoded from the hex text; from an external file, its bytes as they are. */
	long readBytes(int index, long position, byte[] array, int offset, int length) throws SQLException {
		if (closed[index])
			throw connection.getExceptions().createByCode(6156);
		if (states[index] == STATE_STRING)
			return fileBytes(index, position, array, offset, length);
		byte[] hex = text(index).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		boolean prefixed = BinaryConverter.hasHexPrefix(hex, 0, hex.length);
		int count = hex.length / 2 - (prefixed ? 1 : 0);
		if (array == null)
			return count;
		if (position > count)
			throw connection.getExceptions().createByCode(6157);
		if (length > count - position)
			length = count - (int)position;
		BinaryConverter.hexToBytes(hex, (int)position * 2 + (prefixed ? 2 : 0), length * 2, array, offset);
		return length;
	}

	/** The value's bytes in the column's encoding; from an external file, its bytes. */
	long copyBytes(int index, long position, byte[] array, int offset, int length) throws SQLException {
		if (closed[index])
			throw connection.getExceptions().createByCode(6156);
		if (states[index] == STATE_STRING)
			return fileBytes(index, position, array, offset, length);
		byte[] b;
		try {
			b = text(index).getBytes(encoding);
		}
		catch (UnsupportedEncodingException exception) {
			throw connection.getExceptions().translate(exception);
		}
		if (array == null)
			return b.length;
		if (position > b.length)
			throw connection.getExceptions().createByCode(6157);
		if (length > b.length - position)
			length = b.length - (int)position;
		System.arraycopy(b, (int)position, array, offset, length);
		return length;
	}

	private long fileBytes(int index, long position, byte[] array, int offset, int length) throws SQLException {
		if (fileStreams[index] == null)
			openFile(index);
		try {
			long l = randomFiles[index].length();
			if (array == null)
				return l;
			if (position > l)
				throw connection.getExceptions().createByCode(6157);
			if (length > l - position)
				length = (int)(l - position);
			if (randomFiles[index].getFilePointer() != position)
				randomFiles[index].seek(position);
			int n = fileStreams[index].read(array, offset, length);
			return (n == -1) ? 0 : n;
		}
		catch (IOException exception) {
			throw connection.getExceptions().translate(exception);
		}
	}

	String getString(int index) throws SQLException {
		if (checkNull(index))
			return null;
		return text(index);
	}

	BigDecimal getBigDecimal(int index) throws SQLException {
		if (checkNull(index))
			return null;
		return BinaryConverter.toBigDecimal(text(index));
	}

	double getDouble(int index) throws SQLException {
		if (checkNull(index))
			return 0;
		return BinaryConverter.toDouble(text(index));
	}

	float getFloat(int index) throws SQLException {
		if (checkNull(index))
			return 0;
		return (float) BinaryConverter.toDouble(text(index));
	}

	long getLongValue(int index) throws SQLException {
		return BinaryConverter.toLong(text(index));
	}

	long getLongRaw(int index) throws SQLException {
		return BinaryConverter.toLongRaw(text(index));
	}

	int getIntValue(int index) throws SQLException {
		long v = BinaryConverter.toLong(text(index));
		if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
			throw connection.getExceptions().createWithState(6024, "22018");
		return (int) v;
	}

	int getIntRaw(int index) throws SQLException {
		long v = BinaryConverter.toLongRaw(text(index));
		if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
			throw connection.getExceptions().createWithState(6024, "22018");
		return (int) v;
	}

	short getShortValue(int index) throws SQLException {
		long v = BinaryConverter.toLong(text(index));
		if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
			throw connection.getExceptions().createWithState(6024, "22018");
		return (short) v;
	}

	short getShortRaw(int index) throws SQLException {
		long v = BinaryConverter.toLongRaw(text(index));
		if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
			throw connection.getExceptions().createWithState(6024, "22018");
		return (short) v;
	}

	byte getSignedByte(int index) throws SQLException {
		long v = BinaryConverter.toLong(text(index));
		if (v < Byte.MIN_VALUE || v > Byte.MAX_VALUE)
			throw connection.getExceptions().createWithState(6024, "22018");
		return (byte) v;
	}

	byte getByteValue(int index) throws SQLException {
		return getByte(index);
	}

	/** A value is true when it is a number other than 0 (the export writes 1 and 0). */
	boolean getBoolean(int index) throws SQLException {
		if (checkNull(index))
			return false;
		return BinaryConverter.toByte(text(index)) != 0;
	}

	DateTimeValue getDecoded(int index) throws SQLException {
		return BinaryConverter.toDateTime(text(index));
	}

	byte getByte(int index) throws SQLException {
		if (checkNull(index))
			return 0;
		return BinaryConverter.toByte(text(index));
	}

	char getChar(int index) throws SQLException {
		if (checkNull(index))
			return 0;
		String s = text(index);
		return (s.length() == 0) ? 0 : s.charAt(0);
	}

	//================= Typed access used by XmlTableReader =================

	/** Bytes of a binary value (hex text decoded); with a null array, the byte count. */
	long getBytes(int index, long position, byte[] array, int offset, int length) throws SQLException {
		if (checkNull(index))
			return 0;
		return readBytes(index, position, array, offset, length);
	}

	/** The value's bytes as stored, without hex decoding; with a null array, the byte count. */
	long getBinaryChunk(int index, long position, byte[] array, int offset, int length) throws SQLException {
		if (checkNull(index))
			return 0;
		return copyBytes(index, position, array, offset, length);
	}

	DateTimeValue getDateTimeValue(int index) throws SQLException {
		if (checkNull(index))
			return null;
		return getDecoded(index);
	}

	short getShort(int index) throws SQLException {
		if (checkNull(index))
			return 0;
		return getShortValue(index);
	}

	int getInt(int index) throws SQLException {
		if (checkNull(index))
			return 0;
		return getIntValue(index);
	}

	long getLong(int index) throws SQLException {
		if (checkNull(index))
			return 0;
		return getLongValue(index);
	}

	/** The value as the Java object of the column's SQL type. */
	Object getObject(int index) throws SQLException {
		if (checkNull(index))
			return null;
		switch (sqlType) {
			case Types.BIT:
			case Types.BOOLEAN:
				return Boolean.valueOf(getBoolean(index));
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return Integer.valueOf(getIntValue(index));
			case Types.BIGINT:
				return Long.valueOf(getLongValue(index));
			case Types.REAL:
				return Float.valueOf(getFloat(index));
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.valueOf(getDouble(index));
			case Types.DECIMAL:
			case Types.NUMERIC:
				return getBigDecimal(index);
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return getDecoded(index).toTimestamp();
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB: {
				byte[] b = new byte[(int) readBytes(index, 0, null, 0, 0)];
				int done = 0;
				while (done < b.length) {
					long n = readBytes(index, done, b, done, b.length - done);
					if (n <= 0)
						break;
					done += (int) n;
				}
				return b;
			}
			default:
				return getString(index);
		}
	}
}
