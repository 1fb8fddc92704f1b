package macromedia.jdbc.oracle;

/**
 * Decoding of the BINARY_FLOAT and BINARY_DOUBLE wire bytes. The server sends the IEEE 754 bits
 * big-endian in a byte-comparable form: a value with the sign bit clear had its sign bit set, a
 * negative value had all its bits inverted.
 */
public class OracleUtility {
    private static String footprint = "$Revision$";

    private OracleUtility() {
    }

    /**
     * The float held in the first 4 bytes.
     */
    public static float toFloat(byte[] bytes) {
        int bits = ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8)
            | (bytes[3] & 0xFF);
        if ((bits & 0x80000000) != 0) {
            bits &= 0x7FFFFFFF;
        }
        else {
            bits = ~bits;
        }
        return Float.intBitsToFloat(bits);
    }

    /**
     * The double held in the first 8 bytes.
     */
    public static double toDouble(byte[] bytes) {
        long bits = 0;
        for (int i = 0; i < 8; i++) {
            bits = (bits << 8) | (bytes[i] & 0xFF);
        }
        if ((bits & 0x8000000000000000L) != 0) {
            bits &= 0x7FFFFFFFFFFFFFFFL;
        }
        else {
            bits = ~bits;
        }
        return Double.longBitsToDouble(bits);
    }
}
