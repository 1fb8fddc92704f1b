package macromedia.jdbc.oracle.base;

/**
 * The decimal text of small integers, made once so the integer holders need not format them:
 * positiveStrings[n] is "n" for 0..7000 and negativeStrings[n] is "-n" for 0..1000.
 */
public class NumberStrings
{
	private static String footprint = "$Revision$";

	public static final String[] positiveStrings = new String[7001];
	public static final String[] negativeStrings = new String[1001];

	static
	{
		for (int i = 0; i < positiveStrings.length; i++)
		{
			positiveStrings[i] = Integer.toString(i);
		}
		for (int i = 0; i < negativeStrings.length; i++)
		{
			negativeStrings[i] = Integer.toString(-i);
		}
	}
}
