package macromedia.jdbc.oracle.portal.impl.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	/**
	 * Returns the upper-case hexadecimal digest of the UTF-8 bytes of the specified string.
	 * @param text The text to be digested.
	 * @throws NoSuchAlgorithmException
	 */
	public static final String digestToHex(String text) throws NoSuchAlgorithmException {
        // The algorithm depends on DigestProvider.newDigest. The output length is twice the
        // digest's byte count.
        MessageDigest hash = DigestProvider.newDigest();
        byte[] digest = hash.digest(text.getBytes(StandardCharsets.UTF_8));
        return new String(toHexString(digest));
    }

    private static final char[] HEX_DIGITS = new char[16];
    static {
        "0123456789ABCDEF".getChars(0, HEX_DIGITS.length, HEX_DIGITS, 0);
    }

    private static final char[] toHexString(byte[] data) {
        char[] result = new char[data.length * 2];
        int i = 0;
        for (byte b : data) {
            // The value is masked after the shift because byte b is sign-extended. For example,
            // 0xAB gives 'A' then 'B'.
            result[i++] = HEX_DIGITS[(b >> 4) & 0xF];
            result[i++] = HEX_DIGITS[b & 0xF];
        }
        return result;
    }
}
