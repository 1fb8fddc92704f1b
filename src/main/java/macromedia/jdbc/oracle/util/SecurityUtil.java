package macromedia.jdbc.oracle.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Creates the random generator of a connection's authentication and encryption keys.
 */
public final class SecurityUtil
{
	private static String footprint = "$Revision$";

	private SecurityUtil()
	{
	}

	/**
	 * @param randomGenerator the class name of a java.util.Random to use, or null/empty
	 * @param secureRandomAlgorithm the SecureRandom algorithm to use when no class is named,
	 *        or null/empty for the JDK's default SecureRandom
	 */
	public static Random createRandom(String randomGenerator, String secureRandomAlgorithm) throws Exception
	{
		if (randomGenerator != null && randomGenerator.length() > 0)
			return (Random) Class.forName(randomGenerator).getDeclaredConstructor().newInstance();
		if (secureRandomAlgorithm != null && secureRandomAlgorithm.length() > 0)
			return SecureRandom.getInstance(secureRandomAlgorithm);
		return new SecureRandom();
	}
}
