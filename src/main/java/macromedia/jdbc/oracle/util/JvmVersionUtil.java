package macromedia.jdbc.oracle.util;

/**
 * The version of the running Java as a number: the specification version, "1.x" up to Java 8
 * (1.8), then the feature release (9, 11, 17, ...).
 */
public final class JvmVersionUtil
{
	private static String footprint = "$Revision$";

	private static final double javaVersion =
			Double.parseDouble(System.getProperty("java.specification.version"));

	private JvmVersionUtil()
	{
	}

	public static double getJavaVersion()
	{
		return javaVersion;
	}
}
