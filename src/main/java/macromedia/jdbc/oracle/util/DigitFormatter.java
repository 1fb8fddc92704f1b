package macromedia.jdbc.oracle.util;

/**
 * Writes decimal digits of non-negative ints into a char buffer; each writer returns the position
 * after the last digit written. Also tidies the text of connection settings.
 */
public class DigitFormatter
{
	private static String footprint = "$Revision$";

	/**
	 * Writes value with at least minDigits digits, zero-padded on the left: (7, 4) writes "0007",
	 * (12345, 4) writes "12345".
	 */
	public static int writePadded(char[] buffer, int pos, int value, int minDigits)
	{
		String digits = Integer.toString(value);
		for (int i = digits.length(); i < minDigits; i++)
		{
			buffer[pos++] = '0';
		}
		digits.getChars(0, digits.length(), buffer, pos);
		return pos + digits.length();
	}

	/**
	 * Writes a date or time field with at least two digits: 5 writes "05".
	 */
	public static int writeNumber(char[] buffer, int pos, int value)
	{
		return writePadded(buffer, pos, value, 2);
	}

	/** The characters of the string, to be read from getOffset(value). */
	public static char[] getChars(String value)
	{
		return value.toCharArray();
	}

	/** Where the string's characters start in the array getChars gives. */
	public static int getOffset(String value)
	{
		return 0;
	}

	/** null for a null or empty value, else the value. */
	public static String emptyToNull(String value)
	{
		return (value == null || value.length() == 0) ? null : value;
	}

	/** The value without surrounding blanks; null when nothing is left. */
	public static String normalize(String value)
	{
		return (value == null) ? null : emptyToNull(value.trim());
	}

	/** Is the setting "true", in any case, blanks around it ignored? */
	public static boolean isTrue(String value)
	{
		return value != null && value.trim().equalsIgnoreCase("true");
	}
}
