package macromedia.jdbc.oracle.base;

/**
 * Character classes of SQL text, as the select-list parsing of OracleColumn uses them.
 */
public final class CharClass
{
	private static String footprint = "$Revision$";

	private CharClass()
	{
	}

	/** Blank, tab, carriage return, line feed or form feed. */
	public static boolean isWhitespace(char c)
	{
		return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f';
	}

	/** A character an unquoted identifier may start with: a letter. */
	public static boolean isIdentifierStart(char c)
	{
		return Character.isLetter(c);
	}
}
