package macromedia.jdbc.oracle.util;

/**
 * Text helpers: the words that stand for true and false in settings (case is ignored,
 * surrounding blanks too).
 */
public final class TextUtil
{
	private static String footprint = "$Revision$";

	private static final String[] TRUE_WORDS = { "true", "yes", "on" };

	private static final String[] FALSE_WORDS = { "false", "no", "off" };

	private TextUtil()
	{
	}

	public static boolean isTrueValue(CharSequence text)
	{
		return matches(text, TRUE_WORDS);
	}

	public static boolean isFalseValue(CharSequence text)
	{
		return matches(text, FALSE_WORDS);
	}

	private static boolean matches(CharSequence text, String[] words)
	{
		if (text == null)
			return false;
		String s = text.toString().trim();
		for (String w : words)
		{
			if (w.equalsIgnoreCase(s))
				return true;
		}
		return false;
	}
}
