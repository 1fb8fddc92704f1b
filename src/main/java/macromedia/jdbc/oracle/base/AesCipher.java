package macromedia.jdbc.oracle.base;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the names and values of the connectjdbc.properties resource: AES of the
 * UTF-8 text, written as upper-case hex. The product's own key is one of the strings its code
 * hides; it is not part of this source and no key is made in its place. So the driver's cipher
 * (the no-argument constructor) has no key, and encrypt and decrypt answer null, which
 * BulkLoadUtil takes as "no entry": the bulk load row limit keeps its default, no application
 * key unlocks, and a term expiration reads as missing (6199).
 */
final class AesCipher
{
	private static String footprint = "$Revision$";

	private final SecretKeySpec key;

	AesCipher()
	{
		this(null);
	}

	/**
	 * A cipher with the given AES key (16, 24 or 32 bytes); null for none.
	 */
	AesCipher(byte[] key)
	{
		this.key = (key == null) ? null : new SecretKeySpec(key, "AES");
	}

	/**
	 * The hex form of the encrypted text; null without a key or on any failure.
	 */
	String encrypt(String text)
	{
		if (key == null || text == null)
			return null;
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes)
				sb.append(String.format("%02X", b & 0xFF));
			return sb.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The text of a hex form made by encrypt; null without a key or on any failure.
	 */
	String decrypt(String hex)
	{
		if (key == null || hex == null || (hex.length() % 2) != 0)
			return null;
		try
		{
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
