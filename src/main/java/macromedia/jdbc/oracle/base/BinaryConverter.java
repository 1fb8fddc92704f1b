package macromedia.jdbc.oracle.base;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Converts the text of a bulk load data file value to numbers, dates and bytes. The text is read
 * as single-byte characters (digits, signs, points and hex digits are ASCII in every code page
 * such a file may use). Text that is no value of the requested type gives error 6024 with SQL
 * state 22018.
 */
final class BinaryConverter {
    private static String footprint = "$Revision$";

    private BinaryConverter() {
    }

    /** True when the value starts with the hex prefix "0x" or "0X". */
    static boolean hasHexPrefix(byte[] src, int offset, int length) {
        return length >= 2 && src[offset] == '0' && (src[offset + 1] == 'x' || src[offset + 1] == 'X');
    }

    /**
     * Decodes hexLength hex digits from src into hexLength / 2 bytes of dst; an odd last digit is
     * ignored.
     */
    static void hexToBytes(byte[] src, int offset, int hexLength, byte[] dst, int dstOffset) throws SQLException {
        int count = hexLength / 2;
        for (int i = 0; i < count; i++) {
            int high = hexDigit(src[offset + 2 * i]);
            int low = hexDigit(src[offset + 2 * i + 1]);
            dst[dstOffset + i] = (byte) ((high << 4) | low);
        }
    }

    private static int hexDigit(int c) throws SQLException {
        int d = Character.digit((char) (c & 0xFF), 16);
        if (d < 0) {
            throw conversionError();
        }
        return d;
    }

    static BigDecimal toBigDecimal(byte[] src, int offset, int length) throws SQLException {
        return toBigDecimal(text(src, offset, length));
    }

    static double toDouble(byte[] src, int offset, int length) throws SQLException {
        return toDouble(text(src, offset, length));
    }

    static float toFloat(byte[] src, int offset, int length) throws SQLException {
        return (float) toDouble(text(src, offset, length));
    }

    /** The value, which may have a fraction (dropped), as a long. */
    static long toLong(byte[] src, int offset, int length) throws SQLException {
        return toLong(text(src, offset, length));
    }

    /** The value, which must be an integer, as a long. */
    static long toLongRaw(byte[] src, int offset, int length) throws SQLException {
        return toLongRaw(text(src, offset, length));
    }

    static int toInt(byte[] src, int offset, int length) throws SQLException {
        return (int) inRange(toLong(text(src, offset, length)), Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    static int toIntRaw(byte[] src, int offset, int length) throws SQLException {
        return (int) inRange(toLongRaw(text(src, offset, length)), Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    static short toShort(byte[] src, int offset, int length) throws SQLException {
        return (short) inRange(toLong(text(src, offset, length)), Short.MIN_VALUE, Short.MAX_VALUE);
    }

    static short toShortRaw(byte[] src, int offset, int length) throws SQLException {
        return (short) inRange(toLongRaw(text(src, offset, length)), Short.MIN_VALUE, Short.MAX_VALUE);
    }

    /** A value from -128 to 127. */
    static byte toSignedByte(byte[] src, int offset, int length) throws SQLException {
        return (byte) inRange(toLong(text(src, offset, length)), Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    /** A value from -128 to 255; 128 to 255 are taken as unsigned. */
    static byte toByte(byte[] src, int offset, int length) throws SQLException {
        return toByte(text(src, offset, length));
    }

    /** "yyyy-mm-dd hh:mm:ss[.f]", "yyyy-mm-dd" or "hh:mm:ss[.f]". */
    static DateTimeValue toDateTime(byte[] src, int offset, int length) throws SQLException {
        return toDateTime(text(src, offset, length));
    }

    // The same conversions for text already decoded (character columns).

    static BigDecimal toBigDecimal(String s) throws SQLException {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw conversionError();
        }
    }

    static double toDouble(String s) throws SQLException {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw conversionError();
        }
    }

    static long toLong(String s) throws SQLException {
        BigDecimal d = toBigDecimal(s);
        BigDecimal whole = d.setScale(0, java.math.RoundingMode.DOWN);
        if (whole.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0
                || whole.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0) {
            throw conversionError();
        }
        return whole.longValue();
    }

    static long toLongRaw(String s) throws SQLException {
        String t = s.trim();
        if (t.startsWith("+")) {
            t = t.substring(1);
        }
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            throw conversionError();
        }
    }

    static byte toByte(String s) throws SQLException {
        return (byte) inRange(toLong(s), Byte.MIN_VALUE, 255);
    }

    static DateTimeValue toDateTime(String s) throws SQLException {
        try {
            return DateTimeValue.parse(s);
        } catch (RuntimeException e) {
            throw conversionError();
        }
    }

    private static long inRange(long value, long min, long max) throws SQLException {
        if (value < min || value > max) {
            throw conversionError();
        }
        return value;
    }

    private static String text(byte[] src, int offset, int length) {
        return new String(src, offset, length, StandardCharsets.ISO_8859_1);
    }

    private static SQLException conversionError() {
        return new SQLException(new BaseMessages().formatMessage(6024, null, false), "22018", 6024);
    }
}
