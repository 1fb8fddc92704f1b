/*
 * Declares a search of a byte or char array for a pattern from a start index, returning an int and
 * raising OracleException on failure.
 */
package macromedia.jdbc.oracle.util;

public interface UtilSearchStrategy
{
	public static String footprint = "$Revision$";


	public int searchBytes(byte[] text, byte[] pattern, int startIndex)
			  throws OracleException;

	public int searchChars(char[] text, char[] pattern, int startIndex)
			  throws OracleException;
}
