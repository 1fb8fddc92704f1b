package macromedia.jdbc.oracle.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * String helpers of the value holders: binary values as hexadecimal text, and strings as ASCII
 * streams (one byte per character, so the byte count equals the character count).
 */
public class StringUtil
{
	private static String footprint = "$Revision$";

	/** Upper-case hexadecimal digits, indexed by nibble value. */
	public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

	/**
	 * Returns the first len bytes as hexadecimal text, two digits per byte: {0x0A, 0xFF} gives
	 * "0AFF".
	 */
	public static String bytesToString(byte[] bytes, int len)
	{
		char[] chars = new char[len * 2];
		for (int i = 0; i < len; i++)
		{
			chars[2 * i] = hexDigits[(bytes[i] >> 4) & 0x0F];
			chars[2 * i + 1] = hexDigits[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * Returns the string as an ASCII stream; characters outside ASCII become '?'.
	 */
	public static InputStream toInputStream(String value)
	{
		return new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
	}
}
