package macromedia.jdbc.oracle.util;

/**
 * Helpers for SQL identifiers.
 */
public final class IdentifierUtil
{
	private static String footprint = "$Revision$";

	private IdentifierUtil()
	{
	}

	/**
	 * Escapes a name to be written between double quotes: each double quote in the name is
	 * written count times (2 gives the SQL form "a""b").
	 */
	public static String escape(String name, int count)
	{
		if (name == null || name.indexOf('"') < 0)
			return name;
		StringBuilder sb = new StringBuilder(name.length() + 8);
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c == '"')
			{
				for (int j = 0; j < count; j++)
					sb.append('"');
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
