/*
 * Checks the value holders that the JDBC getters read, each made by the connection's createHandler
 * or createObjectHandler from a type code. A holder is either filled by the factory from a Java
 * object, set later through setInt, setString, setBytes or setValue, or read from a
 * TempFileDataStream. Each test builds a fresh OracleImplConnection linked to a BaseConnection and
 * shares one BaseExceptions between the test and that connection. Several tests check that copy
 * and copyFrom keep their value after the source holder reads the next row from the same stream.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * The conversions the JDBC getters rest on, through holders made by the connection's factory.
 */
class ValueHolderConversionTest
{
	private OracleConnectionBase factory;
	private BaseExceptions exceptions;

	@BeforeEach
	void setUp() throws SQLException
	{
		// The factory and the connection point at each other, so holders can reach the connection
		// and its exceptions.
		factory = new macromedia.jdbc.oracle.OracleImplConnection();
		factory.connection = new BaseConnection();
		factory.connection.implConnection = factory;
		exceptions = new BaseExceptions("Oracle");
		factory.connection.exceptions = exceptions;
	}

	@Test
	void numberHolderConvertsToEveryNumericGetterAndText() throws SQLException
	{
		BaseData data = factory.createObjectHandler(8, TypeConstants.INSTANCE, new BigDecimal("123.45"));
		// 123.45 read as an int gives 123.
		assertEquals(123, data.getInt(exceptions));
		assertEquals("123.45", data.getString(-1, exceptions));
		// Asking for scale 1 turns 123.45 into 123.5, so the trailing 5 rounds up; half-even
		// rounding would give 123.4.
		assertEquals(new BigDecimal("123.5"), data.getBigDecimal(1, exceptions));
	}

	@Test
	void integerOutOfByteRangeFails() throws SQLException
	{
		BaseData data = factory.createObjectHandler(4, TypeConstants.INSTANCE, 300);
		// 300 is above the byte maximum of 127, so getByte throws instead of wrapping.
		assertThrows(SQLException.class, () -> data.getByte(exceptions));
	}

	@Test
	void stringHolderParsesNumbersAndTimestamps() throws SQLException
	{
		BaseData data = factory.createObjectHandler(10, TypeConstants.INSTANCE, "2024-02-29 13:45:10.5");
		// The fields are checked instead of the epoch value, so the result does not depend on the
		// default zone.
		DateTimeValue value = data.getTimestamp(-9999, exceptions);
		assertEquals(2024, value.getFullYear());
		// getYear counts from 1900 (2024 - 1900 = 124) and getMonth counts from zero, so February
		// gives 1; ".5" gives 500000000 nanos.
		assertEquals(124, value.getYear());
		assertEquals(1, value.getMonth());
		assertEquals(500000000, value.getNanos());
		BaseData number = factory.createObjectHandler(10, TypeConstants.INSTANCE, "42");
		assertEquals(42L, number.getLong(exceptions));
	}

	@Test
	void timestampWithCalendarReadsFieldsInThatZone() throws SQLException
	{
		BaseData data = factory.createObjectHandler(13, TypeConstants.INSTANCE,
			DateTimeValue.parse("2024-01-01 00:00:00"));
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Timestamp ts = data.getTimestamp(utc, exceptions);
		// The fields are read as UTC: 19723 days from 1970-01-01 to 2024-01-01, times 86400000 ms,
		// gives 1704067200000.
		assertEquals(1704067200000L, ts.getTime());
	}

	@Test
	void binaryHolderGivesBytesAndHexText() throws SQLException
	{
		BaseData data = factory.createObjectHandler(2, TypeConstants.INSTANCE, new byte[] {0x0A, (byte) 0xFF});
		assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, data.getBytes(-1, null, exceptions));
		// Each byte is written as two uppercase hex digits, so 0x0A and 0xFF become "0AFF".
		assertEquals("0AFF", data.getString(-1, exceptions));
	}

	@Test
	void nullValueReadsAsNullAndZero() throws SQLException
	{
		// A holder made without a value starts as null.
		BaseData data = factory.createHandler(4, TypeConstants.INSTANCE);
		assertTrue(data.isNull());
		// A null reads as 0 from a numeric getter and null from getString, and any set clears the
		// null state.
		assertEquals(0, data.getInt(exceptions));
		assertNull(data.getString(-1, exceptions));
		data.setInt(7);
		assertFalse(data.isNull());
	}

	@Test
	void copyOfNumericHolderKeepsNullState() throws SQLException
	{
		BaseData data = factory.createHandler(21, TypeConstants.INSTANCE);
		// The copy must report null too rather than a zero value.
		assertTrue(data.copy().isNull());
	}

	@Test
	void rawDateBytesReadAsOracleTimestamp() throws SQLException
	{
		BaseData data = factory.createHandler(102, TypeConstants.INSTANCE);
		data.setBytes(new byte[] {120, 124, 2, 29, 14, 46, 11, 0x1D, (byte) 0xCD, 0x65, 0x00}, 102);
		DateTimeValue value = data.getTimestamp(-1, exceptions);
		// The expected text shows the .5 fraction carried through from the raw bytes.
		assertEquals("2024-02-29 13:45:10.5", value.toString());
	}

	@Test
	void packedTimeAndDayCountDecodeWithScale() throws SQLException
	{
		// 13:45:10.123 as milliseconds (scale 3), then day 738944 after 0001-01-01
		BaseData data = factory.createHandler(114, TypeConstants.INSTANCE);
		byte[] bytes = {(byte) 0xEB, 0x76, (byte) 0xF3, 0x02, (byte) 0x80, 0x46, 0x0B};
		data.setBytes(bytes, bytes.length, 3, false, 114);
		assertEquals("2024-02-29 13:45:10.123", data.getTimestamp(-1, exceptions).toString());
	}

	@Test
	void packedTimeAndDayCountGivenWithAShorterLengthReadsOnlyThatLength() throws Exception
	{
		BaseData data = factory.createHandler(114, TypeConstants.INSTANCE);
		// Only the first 6 of the 8 bytes are given as the length, and all three byte getters
		// below must return exactly 6.
		data.setBytes(new byte[] {0x66, (byte) 0xC1, 0x00, (byte) 0x80, 0x46, 0x0B, 0x01, 0x02}, 6, 0, false, 114);
		assertEquals(6, data.getBytes(-1, null, exceptions).length);
		assertEquals(6, data.getBinaryStream(-1, factory.connection, exceptions).readAllBytes().length);
		assertEquals(6, data.getBinaryStream(-1, factory.connection, exceptions, false).readAllBytes().length);
	}

	@Test
	void nullDayCountReadsAsNullWithoutArguments() throws SQLException
	{
		BaseData data = factory.createHandler(112, TypeConstants.INSTANCE);
		// Null bytes with length 0 leave the holder null, and the getters without arguments then
		// return null.
		data.setBytes(null, 0, 0, false, 112);
		assertNull(data.getString());
		assertNull(data.getDate());
		assertNull(data.getTimestamp());
	}

	@Test
	void compareSortsNullFirstThenByValue() throws SQLException
	{
		BaseData none = factory.createHandler(4, TypeConstants.INSTANCE);
		BaseData five = factory.createObjectHandler(4, TypeConstants.INSTANCE, 5);
		BaseData seven = factory.createObjectHandler(4, TypeConstants.INSTANCE, 7);
		// getCompareType maps the java.sql.Types code to the category that compare uses.
		int numbers = BaseData.getCompareType(java.sql.Types.INTEGER);
		// A null holder sorts before any value, and 7 sorts after 5.
		assertTrue(BaseData.compare(none, five, numbers, null, exceptions) < 0);
		assertTrue(BaseData.compare(seven, five, numbers, null, exceptions) > 0);
	}

	@Test
	void microsecondCountAfter2038KeepsItsDate() throws SQLException
	{
		// 2040-01-01 00:00:00 as microseconds after 1970-01-01 (25567 days)
		byte[] micros = ByteBuffer.allocate(8).putLong(25567L * 86400 * 1000000).array();
		// 25567 days times 86400 is 2208988800 seconds, above the signed 32-bit limit of
		// 2147483647. The 25567L literal keeps the product in long arithmetic.
		BaseData data = factory.createObjectHandler(120, TypeConstants.INSTANCE, micros);
		assertEquals("2040-01-01 00:00:00.0", data.getTimestamp(-1, exceptions).toString());
	}

	@Test
	void copyKeepsItsBytesWhenTheNextRowIsRead() throws SQLException
	{
		// Values written to the stream are read back in the same order by readValue, one row per
		// call.
		TempFileDataStream rows = new TempFileDataStream(factory.connection);
		factory.createObjectHandler(2, TypeConstants.INSTANCE, new byte[] {1, 2}).writeValue(rows);
		factory.createObjectHandler(2, TypeConstants.INSTANCE, new byte[] {3, 4}).writeValue(rows);
		BaseData current = factory.createHandler(2, TypeConstants.INSTANCE);
		BaseData copy = factory.createHandler(2, TypeConstants.INSTANCE);
		current.readValue(rows);
		copy.copyFrom(current);
		// Reading the second row overwrites current, so the assertion fails if copy shares storage
		// that this read reuses.
		current.readValue(rows);
		assertArrayEquals(new byte[] {1, 2}, copy.getBytes(-1, null, exceptions));
	}

	@Test
	void timestampHolderTakesAValueGivenAsText() throws SQLException
	{
		BaseData data = factory.createObjectHandler(13, TypeConstants.INSTANCE,
			DateTimeValue.parse("2024-01-01 00:00:00"));
		// setValue parses the text, and toString prints a zero fraction as ".0".
		data.setValue("2024-02-29 13:45:10");
		assertEquals("2024-02-29 13:45:10.0", data.getTimestamp(-1, exceptions).toString());
	}

	@Test
	void booleanHolderRejectsTextThatIsNoBoolean() throws SQLException
	{
		BaseData data = factory.createHandler(9, TypeConstants.INSTANCE);
		// "1" is taken as true.
		data.setString("1");
		assertTrue(data.getBoolean(exceptions));
		// Text that is not a boolean is refused at set time with an SQLException, not when it is
		// read.
		assertThrows(SQLException.class, () -> data.setString("yes"));
	}

	@Test
	void packedTimeAndDayCountGivenAsAnArrayDecodeTheWholeArray() throws SQLException
	{
		// 13:45:10 as seconds (scale 0), then day 738944 after 0001-01-01
		byte[] bytes = {0x66, (byte) 0xC1, 0x00, (byte) 0x80, 0x46, 0x0B};
		BaseData data = factory.createObjectHandler(114, TypeConstants.INSTANCE, bytes);
		assertEquals("2024-02-29 13:45:10.0", data.getTimestamp(-1, exceptions).toString());
		BaseData restored = factory.createHandler(114, TypeConstants.INSTANCE);
		// restoreFromParams rebuilds the value from params[0], so both paths must decode the same
		// six bytes to the same timestamp.
		restored.params = new Object[] {bytes};
		restored.restoreFromParams();
		assertEquals("2024-02-29 13:45:10.0", restored.getTimestamp(-1, exceptions).toString());
	}

	@Test
	void copiesOfPackedTimeAndDayCountKeepTheirValueWhenTheNextRowIsRead() throws SQLException
	{
		TempFileDataStream rows = new TempFileDataStream(factory.connection);
		BaseData row = factory.createHandler(114, TypeConstants.INSTANCE);
		row.setBytes(new byte[] {0x66, (byte) 0xC1, 0x00, (byte) 0x80, 0x46, 0x0B}, 6, 0, false, 114);
		row.writeValue(rows);
		// The second row carries different bytes, so a copy that still reads the first row's value
		// proves it is independent of the holder.
		row.setBytes(new byte[] {0x00, 0x00, 0x00, (byte) 0x81, 0x46, 0x0B}, 6, 0, false, 114);
		row.writeValue(rows);
		BaseData current = factory.createHandler(114, TypeConstants.INSTANCE);
		BaseData copy = factory.createHandler(114, TypeConstants.INSTANCE);
		current.readValue(rows);
		copy.copyFrom(current);
		// copy() is checked alongside copyFrom, since both are taken before the next read.
		BaseData made = current.copy();
		current.readValue(rows);
		assertEquals("2024-02-29 13:45:10.0", copy.getTimestamp(-1, exceptions).toString());
		assertEquals("2024-02-29 13:45:10.0", made.getTimestamp(-1, exceptions).toString());
	}

	@Test
	void copyOfTimestampTextKeepsItsValue() throws Exception
	{
		// The cast relies on createHandler returning BinaryTimestampData for this code.
		BinaryTimestampData data = (BinaryTimestampData) factory.createHandler(116, TypeConstants.INSTANCE);
		data.setData("2024-02-29 13:45:10".getBytes(StandardCharsets.US_ASCII),
			ConversionContext.getConverter("UTF-8", null), 0);
		// The copy must return the same text that was stored through setData with the UTF-8
		// converter.
		assertEquals("2024-02-29 13:45:10", data.copy().getString(-1, exceptions));
	}
}
