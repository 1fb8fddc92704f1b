package macromedia.jdbc.oracle.util;

/**
 * Finds a pattern in a text array by comparing it at each position in turn.
 * The text is indexed by 1-based position (element 0 is not used); the result is the position
 * of the first match at or after startIndex, or -1.
 */
public class DefaultSearchStrategy implements UtilSearchStrategy
{
	private static String footprint = "$Revision$";

	@Override
	public int searchBytes(byte[] text, byte[] pattern, int startIndex) throws OracleException
	{
		int last = text.length - pattern.length;
		for (int i = startIndex; i <= last; i++)
		{
			int j = 0;
			while (j < pattern.length && text[i + j] == pattern[j])
			{
				j++;
			}
			if (j == pattern.length)
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public int searchChars(char[] text, char[] pattern, int startIndex) throws OracleException
	{
		int last = text.length - pattern.length;
		for (int i = startIndex; i <= last; i++)
		{
			int j = 0;
			while (j < pattern.length && text[i + j] == pattern[j])
			{
				j++;
			}
			if (j == pattern.length)
			{
				return i;
			}
		}
		return -1;
	}
}
