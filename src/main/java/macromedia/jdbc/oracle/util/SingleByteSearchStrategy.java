package macromedia.jdbc.oracle.util;

/**
 * Finds a pattern of one element in a text array.
 * The text is indexed by 1-based position (element 0 is not used); the result is the position
 * of the first element equal to pattern[0] at or after startIndex, or -1.
 */
public class SingleByteSearchStrategy implements UtilSearchStrategy
{
	private static String footprint = "$Revision$";

	@Override
	public int searchBytes(byte[] text, byte[] pattern, int startIndex) throws OracleException
	{
		byte b = pattern[0];
		for (int i = startIndex; i < text.length; i++)
		{
			if (text[i] == b)
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public int searchChars(char[] text, char[] pattern, int startIndex) throws OracleException
	{
		char c = pattern[0];
		for (int i = startIndex; i < text.length; i++)
		{
			if (text[i] == c)
			{
				return i;
			}
		}
		return -1;
	}
}
