package macromedia.jdbc.oracle.util;

/**
 * The one-element search under the name the Clob layer uses; see SingleByteSearchStrategy,
 * whose searchChars it is.
 */
public class SingleCharSearchStrategy extends SingleByteSearchStrategy
{
	private static String footprint = "$Revision$";
}
