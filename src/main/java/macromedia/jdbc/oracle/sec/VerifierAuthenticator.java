package macromedia.jdbc.oracle.sec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import macromedia.jdbc.oracle.util.StringUtil;

/**
 * Password step of the logon for fieldVersion 3 to 8 (OracleImplConnection.fillAuthData):
 * a salted password verifier, a session key combined from a server half and a client half, and
 * the password encrypted under the combined key.
 * <p>
 * Scheme (the server side must compute the same). Every binary value on the wire is upper-case
 * hex ASCII (lower case is accepted on input). AES-CBC always runs with an IV of 16 zero bytes.
 * <ol>
 * <li>Round-1 reply of the server: AUTH_VFR_DATA = HEX(salt) with the entry flag vfrFlags;
 * AUTH_SESSKEY = HEX(AES-256-CBC/NoPadding(KEK, Ss)), Ss being the server's random half (32
 * bytes; any multiple of 16 works); optionally AUTH_PBKDF2_CSK_SALT = HEX(cskSalt),
 * AUTH_PBKDF2_VGEN_COUNT and AUTH_PBKDF2_SDER_COUNT as decimal text (the request raises them to
 * at least 4096 and 3 when present; a count left at 0 fails the PBKDF2 step).</li>
 * <li>Verifier and key-encryption key, chosen by bit VFR_PBKDF2 (0x02) of vfrFlags:
 * <ul>
 * <li>bit set: P = PBKDF2WithHmacSHA512(password, salt, vgenCount, 64 bytes) (the JDK encodes
 * the password characters as UTF-8); V = SHA-512(P || salt); KEK = V[0..32].</li>
 * <li>bit clear: V = SHA-256(enc(password) || salt), enc being UTF-16BE when wide and UTF-8
 * otherwise; KEK = V.</li>
 * </ul>
 * The password characters are used as given (quotes kept).</li>
 * <li>Ss = AES-256-CBC/NoPadding decrypt(KEK, unhex(AUTH_SESSKEY)). The client draws a half Sc
 * of the same length from the Random and writes tokenOut = HEX(AES-256-CBC/NoPadding(KEK, Sc)),
 * as long as the server's token; the caller sends it as AUTH_SESSKEY.</li>
 * <li>Combined key CK (32 bytes), returned by getCombinedKey:
 * <ul>
 * <li>encrypted mode (constructor argument true; the caller clears it when no cskSalt came):
 * CK = PBKDF2WithHmacSHA512(password = the characters of HEX(Sc || Ss), salt = unhex(cskSalt),
 * sderCount, 32 bytes).</li>
 * <li>otherwise: CK = SHA-256(Sc || Ss).</li>
 * </ul></li>
 * <li>Passwords: pwOut = HEX(AES-256-CBC/PKCS5Padding(CK, R || pwBytes)), R being 16 random
 * bytes and pwBytes the password in the session character set; pwLen[0] is its length (the
 * caller sends it as AUTH_PASSWORD). newPwBytes, when not null, go the same way (fresh R) into
 * newPwOut/newPwLen (AUTH_NEWPASSWORD); otherwise newPwLen[0] = 0. The 256-byte buffers of the
 * caller hold passwords up to 111 bytes.</li>
 * <li>Only with bit VFR_PBKDF2: extraOut = HEX(AES-256-CBC/NoPadding(CK, R || P)), 160 hex
 * digits, sent as AUTH_PBKDF2_SPEEDY_KEY; otherwise extraLen[0] = 0.</li>
 * <li>Server check: Sc = decrypt(KEK, unhex(client AUTH_SESSKEY)); compute CK; decrypt
 * AUTH_PASSWORD under CK (a wrong password gives a wrong Sc, hence a wrong CK, and the padding
 * or the comparison fails), drop R, decode, compare with the password (or recompute V from it
 * and compare). With VFR_PBKDF2 also decrypt the speedy key, drop R and check SHA-512(P || salt)
 * = V.</li>
 * </ol>
 * The user name, the new password characters and the server flag byte take no part in the
 * computation.
 */
public class VerifierAuthenticator
{
	private static String footprint = "$Revision$";

	/** Bit of vfrFlags selecting the PBKDF2 verifier instead of the salted SHA-256 one. */
	private static final int VFR_PBKDF2 = 0x02;

	private final boolean encryptedMode;

	private byte[] combinedKey;

	public VerifierAuthenticator(boolean encryptedMode)
	{
		this.encryptedMode = encryptedMode;
	}

	public void authenticate(int vfrFlags, byte[] vfrData, char[] user, char[] password, char[] newPassword,
			byte[] passwordBytes, byte[] newPasswordBytes, byte[] token, byte[] tokenOut, byte[] passwordOut,
			byte[] newPasswordOut, int[] passwordLength, int[] newPasswordLength, boolean wide, byte flag,
			byte[] cskSalt, int vgenCount, int sderCount, byte[] extraOut, int[] extraLength, Random random)
			throws GeneralSecurityException
	{
		HexFormat hex = HexFormat.of().withUpperCase();
		byte[] salt = hex.parseHex(new String(vfrData, StandardCharsets.US_ASCII));
		boolean pbkdf2 = (vfrFlags & VFR_PBKDF2) != 0;

		byte[] pbkdf2Key = null;
		byte[] kek;
		if (pbkdf2)
		{
			pbkdf2Key = pbkdf2(password, salt, vgenCount, 64);
			MessageDigest sha = MessageDigest.getInstance("SHA-512");
			sha.update(pbkdf2Key);
			sha.update(salt);
			kek = Arrays.copyOf(sha.digest(), 32);
		}
		else
		{
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(LegacyPasswordCipher.encode(password, wide));
			sha.update(salt);
			kek = sha.digest();
		}

		byte[] serverHalf = aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", kek,
				hex.parseHex(new String(token, StandardCharsets.US_ASCII)));
		byte[] clientHalf = new byte[serverHalf.length];
		random.nextBytes(clientHalf);
		StringUtil.toHex(aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", kek, clientHalf), tokenOut);

		byte[] halves = new byte[clientHalf.length + serverHalf.length];
		System.arraycopy(clientHalf, 0, halves, 0, clientHalf.length);
		System.arraycopy(serverHalf, 0, halves, clientHalf.length, serverHalf.length);
		if (encryptedMode)
		{
			combinedKey = pbkdf2(hex.formatHex(halves).toCharArray(),
					hex.parseHex(new String(cskSalt, StandardCharsets.US_ASCII)), sderCount, 32);
		}
		else
		{
			combinedKey = MessageDigest.getInstance("SHA-256").digest(halves);
		}

		passwordLength[0] = encryptPrefixed("AES/CBC/PKCS5Padding", passwordBytes, passwordOut, random);
		if (newPasswordBytes != null)
		{
			newPasswordLength[0] = encryptPrefixed("AES/CBC/PKCS5Padding", newPasswordBytes, newPasswordOut, random);
		}
		else
		{
			newPasswordLength[0] = 0;
		}
		if (pbkdf2)
		{
			extraLength[0] = encryptPrefixed("AES/CBC/NoPadding", pbkdf2Key, extraOut, random);
		}
		else
		{
			extraLength[0] = 0;
		}
	}

	public byte[] getCombinedKey()
	{
		return combinedKey;
	}

	// Encrypts 16 random bytes followed by data under the combined key and writes the hex form
	// into out; returns the number of hex digits written.
	private int encryptPrefixed(String transformation, byte[] data, byte[] out, Random random)
			throws GeneralSecurityException
	{
		byte[] plain = new byte[16 + data.length];
		byte[] prefix = new byte[16];
		random.nextBytes(prefix);
		System.arraycopy(prefix, 0, plain, 0, 16);
		System.arraycopy(data, 0, plain, 16, data.length);
		byte[] encrypted = aes(Cipher.ENCRYPT_MODE, transformation, combinedKey, plain);
		StringUtil.toHex(encrypted, out);
		return 2 * encrypted.length;
	}

	private static byte[] aes(int mode, String transformation, byte[] key, byte[] data) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}

	private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int length)
			throws GeneralSecurityException
	{
		PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, 8 * length);
		try
		{
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512").generateSecret(spec).getEncoded();
		}
		finally
		{
			spec.clearPassword();
		}
	}
}
