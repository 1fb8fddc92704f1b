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
	 * Writes src as ASCII hexadecimal digits into dest, two per byte, from the start of dest.
	 */
	public static void toHex(byte[] src, byte[] dest)
	{
		for (int i = 0; i < src.length; i++)
		{
			dest[2 * i] = (byte) hexDigits[(src[i] >> 4) & 0x0F];
			dest[2 * i + 1] = (byte) hexDigits[src[i] & 0x0F];
		}
	}

	/**
	 * Returns the string as an ASCII stream; characters outside ASCII become '?'.
	 */
	public static InputStream toInputStream(String value)
	{
		return new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Returns len ASCII bytes of b, starting at off, as characters; bytes outside ASCII become
	 * '?'.
	 */
	public static char[] toChars(byte[] b, int off, int len)
	{
		char[] chars = new char[len];
		for (int i = 0; i < len; i++)
		{
			int c = b[off + i] & 0xFF;
			chars[i] = (c < 0x80) ? (char) c : '?';
		}
		return chars;
	}

	/**
	 * Copies len characters of chars, starting at charOff, into bytes at byteOff as ASCII, one
	 * byte per character; characters outside ASCII become '?'.
	 */
	public static void copyCharsToBytes(char[] chars, int charOff, byte[] bytes, int byteOff, int len)
	{
		for (int i = 0; i < len; i++)
		{
			char c = chars[charOff + i];
			bytes[byteOff + i] = (byte) ((c < 0x80) ? c : '?');
		}
	}

	/**
	 * Returns len characters of chars, starting at off, as two bytes each, high byte first.
	 */
	public static byte[] charsToBytes(char[] chars, int off, int len)
	{
		byte[] bytes = new byte[len * 2];
		for (int i = 0; i < len; i++)
		{
			char c = chars[off + i];
			bytes[2 * i] = (byte) (c >>> 8);
			bytes[2 * i + 1] = (byte) c;
		}
		return bytes;
	}
}
