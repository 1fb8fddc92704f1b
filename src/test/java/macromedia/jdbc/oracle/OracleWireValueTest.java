package macromedia.jdbc.oracle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * Wire encodings of the holders: NUMBER, BINARY_FLOAT/DOUBLE, DATE/TIMESTAMP and ROWID.
 */
class OracleWireValueTest {

    @Test
    void numberRoundTrip() {
        for (String s : new String[] { "1", "-1", "100", "0.5", "-123.456", "12345678901234567890.123" }) {
            byte[] b = OracleDataAbstractVNU.toNumberBytes(new BigDecimal(s));
            assertEquals(0, new BigDecimal(s).compareTo(OracleDataAbstractVNU.toBigDecimal(b, 0, b.length)), s);
        }
    }

    @Test
    void numberLayout() {
        assertArrayEquals(new byte[] { (byte) 0x80 }, OracleDataAbstractVNU.toNumberBytes(BigDecimal.ZERO));
        assertArrayEquals(new byte[] { (byte) 0xC1, 2 }, OracleDataAbstractVNU.toNumberBytes(BigDecimal.ONE));
        assertArrayEquals(new byte[] { 0x3E, 100, 102 }, OracleDataAbstractVNU.toNumberBytes(BigDecimal.ONE.negate()));
    }

    @Test
    void binaryFloatAndDouble() {
        assertEquals(1.5f, OracleUtility.toFloat(new byte[] { (byte) 0xBF, (byte) 0xC0, 0, 0 }));
        assertEquals(-1.5f, OracleUtility.toFloat(new byte[] { 0x40, 0x3F, (byte) 0xFF, (byte) 0xFF }));
        assertEquals(2.0, OracleUtility.toDouble(new byte[] { (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0 }));
    }

    @Test
    void timestampBytes() {
        java.sql.Timestamp ts = java.sql.Timestamp.valueOf("2024-03-05 06:07:08.000000009");
        assertArrayEquals(new byte[] { 120, 124, 3, 5, 7, 8, 9, 0, 0, 0, 9 },
            OracleDataDate.toDateBytes(ts, ts.getNanos(), true));
    }

    @Test
    void rowIdText() {
        char[] buf = new char[18];
        OracleDataRowId.encode(1, 2, 3, 4, buf, 0);
        assertEquals("AAAAABAACAAAAADAAE", new String(buf));
    }
}
