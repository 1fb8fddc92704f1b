package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.BigNumber;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Root of the value holders: one column or parameter value of one type code, converted on demand
 * for the JDBC getters and setters. A getter a holder does not override is a conversion it does
 * not support and fails with error 6024; a setter or hook it does not override is a
 * development-time error.
 */
public abstract class BaseData
{
	private static String footprint = "$Revision$";

	public static final BigDecimal MAX_BYTE = BigDecimal.valueOf(Byte.MAX_VALUE);
	public static final BigDecimal MIN_BYTE = BigDecimal.valueOf(Byte.MIN_VALUE);
	public static final BigDecimal MAX_SHORT = BigDecimal.valueOf(Short.MAX_VALUE);
	public static final BigDecimal MIN_SHORT = BigDecimal.valueOf(Short.MIN_VALUE);
	public static final BigDecimal MAX_INT = BigDecimal.valueOf(Integer.MAX_VALUE);
	public static final BigDecimal MIN_INT = BigDecimal.valueOf(Integer.MIN_VALUE);
	public static final BigDecimal MAX_LONG = BigDecimal.valueOf(Long.MAX_VALUE);
	public static final BigDecimal MIN_LONG = BigDecimal.valueOf(Long.MIN_VALUE);

	/** SQL NULL; a holder is NULL until a value is set. */
	protected boolean isNull = true;

	/** The holder's type code (4 int, 10 string, 13 timestamp ...). */
	public int type;

	public BaseConnection connection;

	/** Pending parameter values; params[0] is the value restoreFromParams applies. */
	protected Object[] params;

	/** True while params hold a value not yet applied; every setter clears it. */
	protected boolean cached;

	/** Whether streams and readers handed out are wrapped in the length-limiting wrappers. */
	protected boolean wrapStreams = true;

	private SQLException developmentError(String method)
	{
		return new SQLException("It is a development-time error to call '" + method
			+ "' on this BaseData object.", "HY000");
	}

	// ------------------------------ state ---------------------------------

	public boolean isNull()
	{
		return isNull;
	}

	public int getType()
	{
		return type;
	}

	public void setConnection(BaseConnection connection)
	{
		this.connection = connection;
	}

	/** Whether this holder can take values of the given type code; by default only its own. */
	public boolean supportsType(int targetType)
	{
		return targetType == type;
	}

	/** Back to SQL NULL with nothing pending. */
	public void reset()
	{
		isNull = true;
		cached = false;
		params = null;
	}

	/** Applies params[0]; holders that take pending values override it. */
	protected void restoreFromParams() throws SQLException
	{
	}

	/**
	 * Copies the null state of the source; the holders copy their value after calling this.
	 */
	public void copyFrom(BaseData source) throws SQLException
	{
		isNull = source.isNull();
		cached = false;
		params = null;
	}

	/** A new holder of this type with the same value. */
	public BaseData copy() throws SQLException
	{
		BaseData result = connection.implConnection.createHandler(type, TypeConstants.INSTANCE);
		result.copyFrom(this);
		return result;
	}

	public void setWrapStreams(boolean wrap)
	{
		wrapStreams = wrap;
	}

	/** Closes what the value holds open; returns the first failure, or null. */
	protected SQLException releaseResources(BaseExceptions exceptions) throws SQLException
	{
		return null;
	}

	public boolean isLob()
	{
		return false;
	}

	public boolean isClob()
	{
		return type == 20;
	}

	public boolean isBlob()
	{
		return type == 19;
	}

	public boolean isStreamValue()
	{
		return false;
	}

	public boolean hasObjectValue()
	{
		return false;
	}

	/** Per-holder attributes: length and offset of the value bytes, scale, and a flag. */
	public int getLength()
	{
		return 0;
	}

	public void setLength(int length)
	{
	}

	public int getOffset()
	{
		return 0;
	}

	public void setOffset(int offset)
	{
	}

	public int getScale()
	{
		return 0;
	}

	public void setScale(int scale)
	{
	}

	public boolean getFlag()
	{
		return false;
	}

	public void setFlag(boolean flag)
	{
	}

	public long addToChecksum(ColumnDescriptor cd, java.util.zip.Checksum checksum, long value)
	{
		return value;
	}

	// ---------------------------- serialization ----------------------------

	public void writeValue(DataWriter out) throws SQLException
	{
		throw developmentError("writeValue");
	}

	public void readValue(ValueReader in) throws SQLException
	{
		throw developmentError("readValue");
	}

	// ------------------------------- setters --------------------------------

	public void setNull(int targetType) throws SQLException
	{
		throw developmentError("setNull");
	}

	/** SQL NULL under the holder's own type. */
	public void setNull() throws SQLException
	{
		setNull(type);
	}

	public void setObject(int targetType, Object value) throws SQLException
	{
		throw developmentError("setObject");
	}

	/** Stores the value under the type code its Java class maps to. */
	public void setValue(Object value) throws SQLException
	{
		setObject(getType(value), value);
	}

	public void setBoolean(boolean value) throws SQLException
	{
		throw developmentError("setBoolean");
	}

	public void setByte(byte value) throws SQLException
	{
		throw developmentError("setByte");
	}

	public void setShort(short value) throws SQLException
	{
		setInt(value);
	}

	public void setInt(int value) throws SQLException
	{
		throw developmentError("setInt");
	}

	public void setLong(long value) throws SQLException
	{
		throw developmentError("setLong");
	}

	public void setFloat(float value) throws SQLException
	{
		throw developmentError("setFloat");
	}

	public void setDouble(double value) throws SQLException
	{
		throw developmentError("setDouble");
	}

	public void setBigDecimal(BigDecimal value) throws SQLException
	{
		throw developmentError("setBigDecimal");
	}

	public void setBigNumber(BigNumber value) throws SQLException
	{
		throw developmentError("setBigNumber");
	}

	public void setString(String value) throws SQLException
	{
		throw developmentError("setString");
	}

	public void setDate(Date value) throws SQLException
	{
		throw developmentError("setDate");
	}

	public void setTime(Time value) throws SQLException
	{
		throw developmentError("setTime");
	}

	public void setDateTime(DateTimeValue value) throws SQLException
	{
		throw developmentError("setDateTime");
	}

	public void setBytes(byte[] value) throws SQLException
	{
		throw developmentError("setBytes");
	}

	public void setBytes(byte[] value, int scale) throws SQLException
	{
		throw developmentError("setBytes");
	}

	/** The first length bytes from offset; holders give the last argument their own meaning. */
	public void setBytes(byte[] value, int offset, int length) throws SQLException
	{
		throw developmentError("setBytes");
	}

	public void setBytes(byte[] value, int offset, int length, boolean flag, int scale)
	{
	}

	/** The string under the given type code; by default setString(value). */
	public void setString(String value, int targetType) throws SQLException
	{
		setString(value);
	}

	public void setString(String value, boolean flag, int targetType) throws SQLException
	{
		setString(value);
	}

	public void setArray(Object[] elements, int count) throws SQLException
	{
		throw developmentError("setArray");
	}

	/** A unicode stream is UTF-16BE text, stored as a character stream. */
	public void setUnicodeStream(InputStream value) throws SQLException
	{
		setCharacterStream((value == null) ? null
			: new java.io.InputStreamReader(value, java.nio.charset.StandardCharsets.UTF_16BE));
	}

	public void setStream(InputStream value) throws SQLException
	{
		throw developmentError("setStream");
	}

	public void setCharacterStream(Reader value) throws SQLException
	{
		throw developmentError("setCharacterStream");
	}

	public void setLocator(ClobBase value) throws SQLException
	{
		throw developmentError("setLocator");
	}

	public void setLobLocator(BlobBase value) throws SQLException
	{
		throw developmentError("setLobLocator");
	}

	// ------------------------------- getters --------------------------------

	public Object getObject() throws SQLException
	{
		throw developmentError("getObject");
	}

	/** The value as the Java object of the given SQL type; by default getObject(). */
	public Object getObject(int sqlType, int maxLength, int scale, BaseConnection conn,
		BaseExceptions exceptions) throws SQLException
	{
		return getObject();
	}

	public boolean getBoolean(BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public byte getByte(BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public short getShort(BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public int getInt(BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public long getLong(BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public float getFloat(BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public double getDouble(BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	/** getBigDecimal set to the given scale, rounding half up. */
	public BigDecimal getBigDecimal(int scale, BaseExceptions exceptions) throws SQLException
	{
		BigDecimal value = getBigDecimal(exceptions);
		return (value == null) ? null : value.setScale(scale, RoundingMode.HALF_UP);
	}

	public BigNumber getBigNumber(BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	/** The value as text of at most maxLength characters (-1 or -9999: no limit). */
	public String getString(int maxLength, BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public byte[] getBytes(int maxLength, ConversionContext context, BaseExceptions exceptions)
		throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public Date getDate(int maxLength, BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public Date getDate(int maxLength, Calendar cal, BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public Time getTime(int maxLength, BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public Time getTime(int maxLength, Calendar cal, BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public DateTimeValue getTimestamp(int maxLength, BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public DateTimeValue getTimestamp(int maxLength, Calendar cal, BaseExceptions exceptions)
		throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	/** The value as a java.sql.Timestamp, from getTimestamp(-9999, exceptions). */
	public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException
	{
		DateTimeValue value = getTimestamp(-9999, exceptions);
		return (value == null) ? null : value.toTimestamp();
	}

	/** As getTimestamp(exceptions), the stored fields read in the calendar's zone. */
	public Timestamp getTimestamp(Calendar cal, BaseExceptions exceptions) throws SQLException
	{
		DateTimeValue value = getTimestamp(-9999, cal, exceptions);
		return (value == null) ? null : value.toTimestamp();
	}

	public InputStream getAsciiStream(int maxLength, BaseConnection conn, BaseExceptions exceptions)
		throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	/** By default the same stream as the three-argument form. */
	public InputStream getAsciiStream(int maxLength, BaseConnection conn, BaseExceptions exceptions,
		boolean flag) throws SQLException
	{
		return getAsciiStream(maxLength, conn, exceptions);
	}

	public InputStream getBinaryStream(int maxLength, BaseConnection conn, BaseExceptions exceptions)
		throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	/** By default the same stream as the three-argument form. */
	public InputStream getBinaryStream(int maxLength, BaseConnection conn,
		BaseExceptions exceptions, boolean flag) throws SQLException
	{
		return getBinaryStream(maxLength, conn, exceptions);
	}

	public Reader getCharacterStream(int maxLength, BaseConnection conn, BaseExceptions exceptions)
		throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	/** By default the same reader as the three-argument form. */
	public Reader getCharacterStream(int maxLength, BaseConnection conn,
		BaseExceptions exceptions, boolean flag) throws SQLException
	{
		return getCharacterStream(maxLength, conn, exceptions);
	}

	public InputStream getUnicodeStream(int maxLength, BaseConnection conn,
		BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public Blob getBlob(BaseConnection conn, BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public Clob getClob(BaseConnection conn, BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public java.sql.Array getArray(int maxLength, BaseExceptions exceptions) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	public ArrayRowResultSet getRef(int type, OracleStatement statement) throws SQLException
	{
		throw connection.exceptions.createByCode(6024);
	}

	// --------------- plain forms: no limit, the connection's exceptions ---------------

	public boolean getBoolean() throws SQLException
	{
		return getBoolean(connection.exceptions);
	}

	public short getShort() throws SQLException
	{
		return getShort(connection.exceptions);
	}

	public int getInt() throws SQLException
	{
		return getInt(connection.exceptions);
	}

	public long getLong() throws SQLException
	{
		return getLong(connection.exceptions);
	}

	public float getFloat() throws SQLException
	{
		return getFloat(connection.exceptions);
	}

	public double getDouble() throws SQLException
	{
		return getDouble(connection.exceptions);
	}

	public BigDecimal getBigDecimal() throws SQLException
	{
		return getBigDecimal(connection.exceptions);
	}

	public String getString() throws SQLException
	{
		return getString(-1, connection.exceptions);
	}

	public byte[] getBytes() throws SQLException
	{
		return getBytes(-1, null, connection.exceptions);
	}

	public Date getDate() throws SQLException
	{
		return getDate(-9999, connection.exceptions);
	}

	public Time getTime() throws SQLException
	{
		return getTime(-9999, connection.exceptions);
	}

	public DateTimeValue getTimestamp() throws SQLException
	{
		return getTimestamp(-9999, connection.exceptions);
	}

	public InputStream getAsciiStream() throws SQLException
	{
		return getAsciiStream(-1, connection, connection.exceptions);
	}

	public InputStream getBinaryStream() throws SQLException
	{
		return getBinaryStream(-1, connection, connection.exceptions);
	}

	public Reader getCharacterStream() throws SQLException
	{
		return getCharacterStream(-1, connection, connection.exceptions);
	}

	public InputStream getUnicodeStream() throws SQLException
	{
		return getUnicodeStream(-1, connection, connection.exceptions);
	}

	public Blob getBlob() throws SQLException
	{
		return getBlob(connection, connection.exceptions);
	}

	public Clob getClob() throws SQLException
	{
		return getClob(connection, connection.exceptions);
	}

	// ---------------------------- static helpers ----------------------------

	/** The holder type code that stores a value of the given JDBC type. */
	public static int getInternalType(int sqlType)
	{
		switch (sqlType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				return 9;
			case Types.TINYINT:
				return 1;
			case Types.SMALLINT:
				return 3;
			case Types.INTEGER:
				return 4;
			case Types.BIGINT:
				return 5;
			case Types.REAL:
				return 6;
			case Types.FLOAT:
			case Types.DOUBLE:
				return 7;
			case Types.NUMERIC:
			case Types.DECIMAL:
				return 8;
			case Types.DATE:
				return 11;
			case Types.TIME:
				return 12;
			case Types.TIMESTAMP:
				return 13;
			case Types.BINARY:
			case Types.VARBINARY:
				return 2;
			case Types.LONGVARBINARY:
				return 14;
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
				return 18;
			case Types.BLOB:
				return 19;
			case Types.CLOB:
			case Types.NCLOB:
				return 20;
			case Types.ARRAY:
				return 22;
			case Types.STRUCT:
				return 23;
			default:
				return 10;
		}
	}

	/** The type code of a Java value. */
	public static int getType(Object value)
	{
		if (value instanceof Boolean) return 9;
		if (value instanceof Byte) return 1;
		if (value instanceof Short) return 3;
		if (value instanceof Integer) return 4;
		if (value instanceof Long) return 5;
		if (value instanceof Float) return 6;
		if (value instanceof Double) return 7;
		if (value instanceof BigDecimal) return 8;
		if (value instanceof BigNumber) return 21;
		if (value instanceof Date) return 11;
		if (value instanceof Time) return 12;
		if (value instanceof Timestamp || value instanceof DateTimeValue) return 13;
		if (value instanceof byte[]) return 2;
		if (value instanceof InputStream) return 14;
		if (value instanceof Reader) return 18;
		if (value instanceof Blob) return 19;
		if (value instanceof Clob) return 20;
		return 10;
	}

	/** The type code of a Java value; a null value takes the code of the JDBC type. */
	public static int typeOf(Object value, int sqlType)
	{
		return (value == null) ? getInternalType(sqlType) : getType(value);
	}

	/**
	 * Default attributes of a JDBC type: {precision, length, scale, holder type code}; -1 leaves
	 * the current value.
	 */
	public static int[] getTypeAttributes(int sqlType)
	{
		int[] values = getSizeAttributes(sqlType);
		values[3] = getInternalType(sqlType);
		return values;
	}

	private static int[] getSizeAttributes(int sqlType)
	{
		switch (sqlType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				return new int[] {1, 1, 0, -1};
			case Types.TINYINT:
				return new int[] {3, 1, 0, -1};
			case Types.SMALLINT:
				return new int[] {5, 2, 0, -1};
			case Types.INTEGER:
				return new int[] {10, 4, 0, -1};
			case Types.BIGINT:
				return new int[] {19, 8, 0, -1};
			case Types.REAL:
				return new int[] {7, 4, -1, -1};
			case Types.FLOAT:
			case Types.DOUBLE:
				return new int[] {15, 8, -1, -1};
			case Types.DATE:
				return new int[] {10, 10, 0, -1};
			case Types.TIME:
				return new int[] {8, 8, 0, -1};
			case Types.TIMESTAMP:
				return new int[] {29, 29, 9, -1};
			default:
				return new int[] {-1, -1, -1, -1};
		}
	}

	/** The Java class name getObject gives for a JDBC type. */
	public static String getClassNameForType(int sqlType)
	{
		switch (getInternalType(sqlType))
		{
			case 9: return "java.lang.Boolean";
			case 1:
			case 3:
			case 4: return "java.lang.Integer";
			case 5: return "java.lang.Long";
			case 6: return "java.lang.Float";
			case 7: return "java.lang.Double";
			case 8: return "java.math.BigDecimal";
			case 11: return "java.sql.Date";
			case 12: return "java.sql.Time";
			case 13: return "java.sql.Timestamp";
			case 2:
			case 14: return "[B";
			case 19: return "java.sql.Blob";
			case 20: return "java.sql.Clob";
			case 22: return "java.sql.Array";
			case 23: return "java.sql.Struct";
			default: return "java.lang.String";
		}
	}

	public static String longToString(long value)
	{
		return Long.toString(value);
	}

	public static long parseLong(String value)
	{
		return Long.parseLong(value);
	}

	public static double parseDouble(String value)
	{
		return Double.parseDouble(value);
	}

	public static double toDouble(BigDecimal value)
	{
		return value.doubleValue();
	}

	/** The text of a double as Double.toString gives it; buf is scratch space for the caller. */
	public static String formatDouble(double value, char[] buf)
	{
		return Double.toString(value);
	}

	/** The string in the converter's character set, or in UTF-8 when there is no converter. */
	public static byte[] encodeString(String value, ConversionContext context,
		BaseExceptions exceptions) throws SQLException
	{
		try
		{
			return (context != null) ? context.encode(value)
				: value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
		catch (RuntimeException e)
		{
			throw exceptions.createByCode(6024);
		}
	}

	/**
	 * A date made in the default zone, moved so that its fields are read in the calendar's zone
	 * (toDefaultZone false) or back (true). A null calendar leaves the date as it is.
	 */
	public static Date adjustDate(Date value, Calendar cal, boolean toDefaultZone)
	{
		return (value == null || cal == null) ? value
			: new Date(moveZone(value.getTime(), cal, toDefaultZone));
	}

	/** As adjustDate, for a time. */
	public static Time adjustTime(Time value, Calendar cal, boolean toDefaultZone)
	{
		return (value == null || cal == null) ? value
			: new Time(moveZone(value.getTime(), cal, toDefaultZone));
	}

	private static long moveZone(long millis, Calendar cal, boolean toDefaultZone)
	{
		Calendar from = toDefaultZone ? (Calendar) cal.clone() : Calendar.getInstance();
		Calendar to = toDefaultZone ? Calendar.getInstance() : (Calendar) cal.clone();
		from.setTimeInMillis(millis);
		to.clear();
		to.set(Calendar.ERA, from.get(Calendar.ERA));
		to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
			from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
		to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
		return to.getTimeInMillis();
	}

	/** An array that holds count elements of this kind of holder. */
	public static Object[] createArray(int elementSize, int count)
	{
		return new BaseData[count];
	}

	/** How compare orders two values of a JDBC type: as numbers, as date/times, as bytes or as text. */
	public static final int COMPARE_NUMBER = 1;
	public static final int COMPARE_DATETIME = 2;
	public static final int COMPARE_BYTES = 3;
	public static final int COMPARE_STRING = 4;

	public static int getCompareType(int sqlType)
	{
		switch (sqlType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return COMPARE_NUMBER;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return COMPARE_DATETIME;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return COMPARE_BYTES;
			default:
				return COMPARE_STRING;
		}
	}

	/**
	 * Orders two values: negative if first sorts before second, 0 if equal, positive after. NULL
	 * sorts before any value. Text is ordered by the collator, or by char value when it is null.
	 */
	public static int compare(BaseData first, BaseData second, int compareType,
		java.text.Collator collation, BaseExceptions exceptions) throws SQLException
	{
		if (first.isNull() || second.isNull())
		{
			return (first.isNull() ? 0 : 1) - (second.isNull() ? 0 : 1);
		}
		switch (compareType)
		{
			case COMPARE_NUMBER:
				return first.getBigDecimal(exceptions).compareTo(second.getBigDecimal(exceptions));
			case COMPARE_DATETIME:
				return first.getTimestamp(exceptions).compareTo(second.getTimestamp(exceptions));
			case COMPARE_BYTES:
			{
				byte[] a = first.getBytes(-1, null, exceptions);
				byte[] b = second.getBytes(-1, null, exceptions);
				for (int i = 0; i < a.length && i < b.length; i++)
				{
					if (a[i] != b[i])
					{
						return (a[i] & 0xFF) - (b[i] & 0xFF);
					}
				}
				return a.length - b.length;
			}
			default:
			{
				String a = first.getString(-1, exceptions);
				String b = second.getString(-1, exceptions);
				return (collation != null) ? collation.compare(a, b) : a.compareTo(b);
			}
		}
	}

	// --------------- raw date bytes: century+100, year+100, month, day, hour+1, minute+1,
	// second+1, then for a timestamp 4 bytes of nanoseconds, big-endian ---------------

	protected static DateTimeValue readDateTime(byte[] data)
	{
		int nanos = 0;
		if (data.length >= 11)
		{
			nanos = ((data[7] & 0xFF) << 24) | ((data[8] & 0xFF) << 16) | ((data[9] & 0xFF) << 8)
				| (data[10] & 0xFF);
		}
		return new DateTimeValue(((data[0] & 0xFF) - 100) * 100 + ((data[1] & 0xFF) - 100),
			data[2] - 1, data[3], data[4] - 1, data[5] - 1, data[6] - 1, nanos, null);
	}

	/** The date of the bytes, at midnight in the calendar's zone. */
	protected static Date dateFromBytes(Calendar cal, byte[] data)
	{
		DateTimeValue value = readDateTime(data);
		Calendar c = (cal == null) ? Calendar.getInstance() : (Calendar) cal.clone();
		c.clear();
		c.set(value.getFullYear(), value.getMonth(), value.getDay());
		return new Date(c.getTimeInMillis());
	}

	/** The time of day of the bytes, on 1970-01-01 in the calendar's zone. */
	protected static Time timeFromBytes(Calendar cal, byte[] data)
	{
		DateTimeValue value = readDateTime(data);
		Calendar c = (cal == null) ? Calendar.getInstance() : (Calendar) cal.clone();
		c.clear();
		c.set(1970, Calendar.JANUARY, 1, value.getHours(), value.getMinutes(), value.getSeconds());
		return new Time(c.getTimeInMillis());
	}

	/** The fields of the bytes, read in the calendar's zone. */
	protected static DateTimeValue timestampFromBytes(Calendar cal, byte[] data)
	{
		return DateTimeValue.withCalendar(readDateTime(data), cal);
	}

	// --------------- packed date/time: a time of day, then a day count (little-endian) ---------------

	/**
	 * Reads length bytes from start, little-endian, as a count of 10^-scale seconds since
	 * midnight: parts[1] gets the seconds, parts[2] the nanoseconds.
	 */
	protected static void decodeDateParts(int start, int length, int[] parts, int scale, byte[] data)
	{
		long ticks = readLittleEndian(data, start, length);
		long unit = 1;
		for (int i = 0; i < scale; i++)
		{
			unit *= 10;
		}
		parts[1] = (int) (ticks / unit);
		parts[2] = (int) ((ticks % unit) * (1000000000L / unit));
	}

	/**
	 * Reads length bytes from start, little-endian, as days since 0001-01-01: parts[0] gets the
	 * day of January of year 1 (1 for 0001-01-01), for a lenient calendar to roll over.
	 */
	protected static void decodeTimeParts(int start, int length, int[] parts, byte[] data)
	{
		parts[0] = (int) readLittleEndian(data, start, length) + 1;
	}

	private static long readLittleEndian(byte[] data, int start, int length)
	{
		long value = 0;
		for (int i = length - 1; i >= 0; i--)
		{
			value = (value << 8) | (data[start + i] & 0xFF);
		}
		return value;
	}
}
