package macromedia.jdbc.oracle.sec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password step of the logon for fieldVersion 0 (OracleImplConnection.fillAuthData, case 0).
 * <p>
 * Scheme (the server side must compute the same):
 * <ul>
 * <li>enc(chars) is UTF-16BE when the session character set is wider than one byte (wide),
 * UTF-8 otherwise.</li>
 * <li>hashCredentials: H = MD5(enc(upper(user)) || enc(password)), 16 bytes. The caller strips
 * surrounding double quotes from both; the user is upper-cased character by character
 * (Character.toUpperCase), the password keeps its case. A null password counts as empty.</li>
 * <li>Server: draws a random 16-byte session key S and sends AUTH_SESSKEY = HEX(E(H, S)),
 * 32 upper-case hex digits.</li>
 * <li>E(k, x) is two-key triple DES, DESede/CBC/NoPadding with an IV of eight zero bytes; the
 * 24-byte DESede key is k[0..8] || k[8..16] || k[0..8]. x must be a multiple of 8 bytes.</li>
 * <li>computeSessionKey(H, token): S = D(H, unhex(token)).</li>
 * <li>encrypt(S, data) = E(S, data). The caller sends AUTH_PASSWORD =
 * HEX(E(S, p || zeros)) followed by one hex digit n, where p is the password in the session
 * character set and n (0-7) the number of zero bytes that pad p to a multiple of 8. A new
 * password, when given, goes the same way under the same S.</li>
 * <li>Server check: decrypt, drop the last n bytes, decode, compare with the password.</li>
 * </ul>
 * A token that is not hex or not a multiple of 8 bytes raises IllegalArgumentException.
 */
public class LegacyPasswordCipher
{
	private static String footprint = "$Revision$";

	public byte[] hashCredentials(char[] user, char[] password, boolean wide)
	{
		char[] upper = new char[user.length];
		for (int i = 0; i < user.length; i++)
		{
			upper[i] = Character.toUpperCase(user[i]);
		}
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(encode(upper, wide));
			if (password != null)
			{
				md5.update(encode(password, wide));
			}
			return md5.digest();
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public byte[] computeSessionKey(byte[] hash, byte[] token)
	{
		byte[] encrypted = HexFormat.of().parseHex(new String(token, StandardCharsets.US_ASCII));
		return crypt(Cipher.DECRYPT_MODE, hash, encrypted);
	}

	public byte[] encrypt(byte[] key, byte[] data)
	{
		return crypt(Cipher.ENCRYPT_MODE, key, data);
	}

	private static byte[] crypt(int mode, byte[] key, byte[] data)
	{
		byte[] desKey = new byte[24];
		System.arraycopy(key, 0, desKey, 0, 16);
		System.arraycopy(key, 0, desKey, 16, 8);
		try
		{
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(desKey, "DESede"), new IvParameterSpec(new byte[8]));
			return cipher.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	static byte[] encode(char[] chars, boolean wide)
	{
		return new String(chars).getBytes(wide ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
	}
}
