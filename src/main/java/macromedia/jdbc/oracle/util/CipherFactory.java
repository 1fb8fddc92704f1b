package macromedia.jdbc.oracle.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Creates the ciphers of the network encryption (RC4, AES, DES, triple DES) from the JDK's
 * providers.
 */
public final class CipherFactory
{
	private static String footprint = "$Revision$";

	private CipherFactory()
	{
	}

	/**
	 * @param transformation the algorithm, or algorithm/mode/padding, as in Cipher.getInstance
	 */
	public static Cipher getCipher(String transformation)
			throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		return Cipher.getInstance(transformation);
	}
}
