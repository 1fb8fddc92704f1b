package macromedia.jdbc.oracle.sec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password step of the logon for fieldVersion 1 and 2 (OracleImplConnection.fillAuthData).
 * <p>
 * Scheme (the server side must compute the same):
 * <ul>
 * <li>enc(chars) is UTF-16BE when wide (session character set wider than one byte), UTF-8
 * otherwise.</li>
 * <li>The caller passes the user as the server sees it: quotes stripped from a quoted name,
 * an unquoted name upper-cased. The password is taken as given (quotes kept).</li>
 * <li>K = the first 24 bytes of SHA-256(enc(user) || 0x00 || enc(password)).</li>
 * <li>Server: draws a random 24-byte session key S and sends AUTH_SESSKEY = HEX(E(K, S)),
 * 48 upper-case hex digits.</li>
 * <li>E(k, x) is three-key triple DES, DESede/CBC/NoPadding under the 24-byte key k with an IV
 * of eight zero bytes; x must be a multiple of 8 bytes.</li>
 * <li>computeSessionKey(user, password, token): S = D(K, unhex(token)).</li>
 * <li>encrypt(S, data) = E(S, data). The caller sends AUTH_PASSWORD = HEX(E(S, p || zeros))
 * followed by one hex digit n, p being the password in the session character set and n (0-7)
 * the count of zero bytes padding p to a multiple of 8. A new password goes the same way.</li>
 * <li>Server check: decrypt, drop the last n bytes, decode, compare with the password.</li>
 * </ul>
 * A token that is not hex or not a multiple of 8 bytes raises IllegalArgumentException.
 */
public class SessionKeyCipher
{
	private static String footprint = "$Revision$";

	private final boolean wide;

	public SessionKeyCipher(boolean wide)
	{
		this.wide = wide;
	}

	public byte[] computeSessionKey(char[] user, char[] password, byte[] token)
	{
		byte[] key;
		try
		{
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(LegacyPasswordCipher.encode(user, wide));
			sha.update((byte) 0);
			sha.update(LegacyPasswordCipher.encode(password, wide));
			key = Arrays.copyOf(sha.digest(), 24);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
		byte[] encrypted = HexFormat.of().parseHex(new String(token, StandardCharsets.US_ASCII));
		return crypt(Cipher.DECRYPT_MODE, key, encrypted);
	}

	public byte[] encrypt(byte[] key, byte[] data)
	{
		return crypt(Cipher.ENCRYPT_MODE, key, data);
	}

	private static byte[] crypt(int mode, byte[] key, byte[] data)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
			return cipher.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
