/*
 * Encodes and decodes single column values in Oracle's wire formats. The fetched helper builds an
 * OracleColumn for a type code with its size, precision and scale, feeds the wire bytes through
 * readBuffer, and returns the filled holder so that its getters can be checked. Static encoders
 * such as toNumberBytes, toDateBytes and OracleDataRowId.encode are checked byte for byte, and
 * NUMBER values also by a round trip.
 */
package macromedia.jdbc.oracle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.net8.ByteArraySource;

import org.junit.jupiter.api.Test;

/**
 * Wire encodings of the holders: NUMBER, BINARY_FLOAT/DOUBLE, DATE/TIMESTAMP, INTERVAL, RAW and
 * ROWID.
 */
class OracleWireValueTest {

    /** The holder a described column gets, filled with a value's wire bytes. */
    private static BaseData fetched(int type, int byteSize, int precision, int scale, byte[] wire)
            throws Exception {
        OracleColumn column = new OracleColumn(type, "C", byteSize, precision, byteSize, scale, 1, 0, 1, 0,
            null, null, new OracleImplConnection(), null);
        ((OracleData) column.data).readBuffer(new ByteArraySource(wire), wire.length);
        return column.data;
    }

    @Test
    void numberRoundTrip() {
        // The values cover sign, fractions and more than 19 significant digits; compareTo ignores
        // scale, so a trailing zero gained on the way back does not fail the check.
        for (String s : new String[] { "1", "-1", "100", "0.5", "-123.456", "12345678901234567890.123" }) {
            byte[] b = OracleDataAbstractVNU.toNumberBytes(new BigDecimal(s));
            assertEquals(0, new BigDecimal(s).compareTo(OracleDataAbstractVNU.toBigDecimal(b, 0, b.length)), s);
        }
    }

    @Test
    void numberLayout() {
        // Zero is the single byte 0x80. One is exponent byte 0xC1 and then 2, the digit plus one.
        // Minus one is exponent byte 0x3E, the bitwise complement of 0xC1, then 100 (101 minus the
        // digit) and the terminating 102.
        assertArrayEquals(new byte[] { (byte) 0x80 }, OracleDataAbstractVNU.toNumberBytes(BigDecimal.ZERO));
        assertArrayEquals(new byte[] { (byte) 0xC1, 2 }, OracleDataAbstractVNU.toNumberBytes(BigDecimal.ONE));
        assertArrayEquals(new byte[] { 0x3E, 100, 102 }, OracleDataAbstractVNU.toNumberBytes(BigDecimal.ONE.negate()));
    }

    @Test
    void negativeNumberOfNineteenDigitPairsIsRead() throws Exception {
        // 21 bytes: the exponent, 19 digits and the terminating 102
        BigDecimal value = new BigDecimal("-12345678901234567890123456789012345678");
        // 38 digits make 19 base-100 pairs; the holder is fetched as type 2 with byte size 22 and
        // precision 38, and must read all 21 bytes.
        byte[] wire = OracleDataAbstractVNU.toNumberBytes(value);
        assertEquals(value, fetched(2, 22, 38, 0, wire).getBigDecimal(null));
    }

    @Test
    void binaryFloatAndDouble() {
        // A positive value has its IEEE sign bit set (1.5f is 0x3FC00000 and is sent as
        // 0xBFC00000). A negative one has every bit inverted (-1.5f is 0xBFC00000 and is sent as
        // 0x403FFFFF). 2.0 as a double is 0x4000000000000000 and is sent with its top bit set.
        assertEquals(1.5f, OracleUtility.toFloat(new byte[] { (byte) 0xBF, (byte) 0xC0, 0, 0 }));
        assertEquals(-1.5f, OracleUtility.toFloat(new byte[] { 0x40, 0x3F, (byte) 0xFF, (byte) 0xFF }));
        assertEquals(2.0, OracleUtility.toDouble(new byte[] { (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0 }));
    }

    @Test
    void nullValuesAreReadWithoutValueBytes() throws Exception {
        // A negative length marks null; no value bytes follow.
        for (int type : new int[] { 100, 101, 12, 182, 183, 208, 112 }) {
            OracleColumn column = new OracleColumn(type, "C", 8, 0, 8, 0, 1, 0, 1, 0,
                null, null, new OracleImplConnection(), null);
            ((OracleData) column.data).readBuffer(new ByteArraySource(new byte[0]), -1);
            assertTrue(column.data.isNull());
        }
    }

    @Test
    void timestampBytes() {
        java.sql.Timestamp ts = java.sql.Timestamp.valueOf("2024-03-05 06:07:08.000000009");
        // 2024 is century 20+100=120 and year 24+100=124, then month 3 and day 5. The hour, minute
        // and second are each stored plus one (7, 8, 9). The last four bytes are the nanoseconds,
        // 9, big-endian.
        assertArrayEquals(new byte[] { 120, 124, 3, 5, 7, 8, 9, 0, 0, 0, 9 },
            OracleDataDate.toDateBytes(ts, ts.getNanos(), true));
    }

    @Test
    void rowIdText() {
        char[] buf = new char[18];
        // Each number is written as letters with A as zero (1 is B, 2 C, 3 D, 4 E), in widths 6,
        // 3, 6 and 3, making 18 characters.
        OracleDataRowId.encode(1, 2, 3, 4, buf, 0);
        assertEquals("AAAAABAACAAAAADAAE", new String(buf));
    }

    @Test
    void intervalDayToSecondText() throws Exception {
        // +3 days 13:10:59.5: days and nanos biased by 2^31, time fields by 60
        byte[] wire = { (byte) 0x80, 0, 0, 3, 73, 70, 119, (byte) 0x9D, (byte) 0xCD, 0x65, 0 };
        assertEquals("+03 13:10:59.500000", fetched(183, 11, 2, 6, wire).getString(-1, null));
        assertEquals("+03 13:10:59", fetched(183, 11, 2, 0, wire).getString(-1, null));
        // -1 day 02:00:00.5: one negative field makes the whole value negative
        byte[] negative = { 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 58, 60, 60, 0x62, 0x32, (byte) 0x9A, 0 };
        assertEquals("-01 02:00:00.500", fetched(183, 11, 2, 3, negative).getString(-1, null));
    }

    @Test
    void intervalDayToSecondAsDays() throws Exception {
        // 1 day plus 72-60=12 hours, with zero minutes, seconds and nanos, is 1.5 days.
        byte[] wire = { (byte) 0x80, 0, 0, 1, 72, 60, 60, (byte) 0x80, 0, 0, 0 };
        assertEquals(1.5, fetched(183, 11, 2, 6, wire).getDouble(null));
    }

    @Test
    void intervalYearToMonth() throws Exception {
        // Years 0x80000002 minus 2^31 is 2, months 63-60 is 3, and getInt gives 2*12+3=27. Below,
        // years -1 and months 57-60=-3 give -15.
        BaseData plus = fetched(182, 5, 2, 0, new byte[] { (byte) 0x80, 0, 0, 2, 63 });
        assertEquals("+02-03", plus.getString(-1, null));
        assertEquals(27, plus.getInt(null));
        BaseData minus = fetched(182, 5, 2, 0, new byte[] { 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 57 });
        assertEquals("-01-03", minus.getString(-1, null));
        assertEquals(-15, minus.getInt(null));
    }

    @Test
    void rawAsHexAndBytes() throws Exception {
        // getString with a length of 3 cuts the hex text to three characters, and getBytes with 2
        // returns the first two bytes.
        BaseData raw = fetched(23, 4, 0, 0, new byte[] { 0x0A, (byte) 0xFF, 0 });
        assertEquals("0AFF00", raw.getString(-1, null));
        assertEquals("0AF", raw.getString(3, null));
        assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, raw.getBytes(2, null, null));
        // An empty RAW is NULL
        assertNull(fetched(23, 4, 0, 0, new byte[0]).getString(-1, null));
    }

    @Test
    void dateRoundTrip() throws Exception {
        Timestamp ts = Timestamp.valueOf("2024-03-05 06:07:08");
        // Without fraction the date is seven bytes, and reading it back gives the same Timestamp,
        // printed with ".0".
        byte[] wire = OracleDataDate.toDateBytes(ts, 0, false);
        assertArrayEquals(new byte[] { 120, 124, 3, 5, 7, 8, 9 }, wire);
        BaseData date = fetched(12, 7, 0, 0, wire);
        assertEquals("2024-03-05 06:07:08.0", date.getString(-1, null));
        assertEquals(ts, date.getTimestamp(null));
    }
}
