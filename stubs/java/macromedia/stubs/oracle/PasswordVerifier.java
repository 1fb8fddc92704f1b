/*
 * Part of the Oracle database server stand-in (see OracleServerStub): its side of the password
 * verifier logon that the driver makes from TTC field version 3 on (OracleImplConnection's
 * fillAuthData, cases 3 to 8, with sec.VerifierAuthenticator; the reply keys as AuthRequest reads
 * them), written from those as their inverse.
 *
 * The first round answers with the verifier of the PBKDF2 type (the flag 0x02 of AUTH_VFR_DATA):
 * the salt, the stand-in's half of the session key encrypted under the verifier's key
 * (AUTH_SESSKEY), the salt and the two counts of the combined key (AUTH_PBKDF2_CSK_SALT,
 * AUTH_PBKDF2_VGEN_COUNT, AUTH_PBKDF2_SDER_COUNT). The second round gives the client's half
 * (AUTH_SESSKEY), from which the stand-in computes the combined key that the driver keeps as
 * scrambleKey; it checks AUTH_PBKDF2_SPEEDY_KEY against the verifier and decrypts AUTH_PASSWORD
 * and AUTH_NEWPASSWORD under that key. A wrong password gives the stand-in another client half,
 * hence another key, and neither checks.
 */
package macromedia.stubs.oracle;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class PasswordVerifier
{
    /** The verifier type flag that selects PBKDF2 (VerifierAuthenticator.VFR_PBKDF2). */
    private static final int VFR_PBKDF2 = 0x02;
    /** The counts of PBKDF2 for the verifier and for the combined key: the least that AuthRequest takes. */
    private static final int VGEN_COUNT = 4096;
    private static final int SDER_COUNT = 3;
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private final byte[] salt = new byte[16];
    private final byte[] cskSalt = new byte[16];
    private final byte[] serverHalf = new byte[32];
    /** SHA-512 of the password's PBKDF2 key and the salt; its first 32 bytes key the halves. */
    private final byte[] verifier;
    private byte[] clientToken;
    private byte[] speedyKey;
    private byte[] combinedKey;

    /** A verifier of the password under a fresh salt, and the stand-in's half of the session key. */
    PasswordVerifier(String password, SecureRandom random)
    {
        random.nextBytes(salt);
        random.nextBytes(cskSalt);
        random.nextBytes(serverHalf);
        try
        {
            verifier = sha512(pbkdf2(password.toCharArray(), salt, VGEN_COUNT, 64), salt);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The first round's reply keys: their count, then each key, value and flag. */
    void challenge(Ttc.Out o)
    {
        byte[] token;
        try
        {
            token = aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", Arrays.copyOf(verifier, 32), serverHalf);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
        o.num(5);
        entry(o, "AUTH_SESSKEY", hex(token), 0);
        entry(o, "AUTH_VFR_DATA", hex(salt), VFR_PBKDF2);
        entry(o, "AUTH_PBKDF2_CSK_SALT", hex(cskSalt), 0);
        entry(o, "AUTH_PBKDF2_VGEN_COUNT", String.valueOf(VGEN_COUNT).getBytes(StandardCharsets.US_ASCII), 0);
        entry(o, "AUTH_PBKDF2_SDER_COUNT", String.valueOf(SDER_COUNT).getBytes(StandardCharsets.US_ASCII), 0);
    }

    /** Takes the second round's keys that the check needs: the client's half and the speedy key. */
    void take(String key, byte[] value)
    {
        if (key.equals("AUTH_SESSKEY"))
            clientToken = value;
        else if (key.equals("AUTH_PBKDF2_SPEEDY_KEY"))
            speedyKey = value;
    }

    /**
     * The password that AUTH_PASSWORD or AUTH_NEWPASSWORD carries, in the session's character
     * set; null when the client's half, the speedy key or the password does not check.
     */
    String password(byte[] data, Charset charset)
    {
        try
        {
            if (combinedKey == null && clientToken != null)
            {
                byte[] clientHalf = aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", Arrays.copyOf(verifier, 32), unhex(clientToken));
                byte[] halves = Arrays.copyOf(clientHalf, clientHalf.length + serverHalf.length);
                System.arraycopy(serverHalf, 0, halves, clientHalf.length, serverHalf.length);
                combinedKey = pbkdf2(HEX.formatHex(halves).toCharArray(), cskSalt, SDER_COUNT, 32);
            }
            if (combinedKey == null || speedyKey == null)
                return null;
            byte[] speedy = aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", combinedKey, unhex(speedyKey));
            if (!Arrays.equals(verifier, sha512(Arrays.copyOfRange(speedy, 16, speedy.length), salt)))
                return null;
            byte[] plain = aes(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding", combinedKey, unhex(data));
            return new String(plain, 16, plain.length - 16, charset);
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            return null;
        }
    }

    /**
     * The combined key, PBKDF2 of the hex of both halves (the client's first) under the csk salt,
     * as the password's check computed it; null before.
     */
    byte[] combinedKey()
    {
        return combinedKey;
    }

    private static void entry(Ttc.Out o, String key, byte[] value, int flag)
    {
        byte[] k = key.getBytes(StandardCharsets.US_ASCII);
        o.num(k.length).lb(k).num(value.length).lb(value).num(flag);
    }

    private static byte[] hex(byte[] b)
    {
        return HEX.formatHex(b).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] unhex(byte[] b)
    {
        return HEX.parseHex(new String(b, StandardCharsets.US_ASCII));
    }

    private static byte[] sha512(byte[] a, byte[] b) throws GeneralSecurityException
    {
        MessageDigest sha = MessageDigest.getInstance("SHA-512");
        sha.update(a);
        return sha.digest(b);
    }

    /** AES under a zero IV. */
    private static byte[] aes(int mode, String transformation, byte[] key, byte[] data) throws GeneralSecurityException
    {
        Cipher c = Cipher.getInstance(transformation);
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }

    /** PBKDF2 with HMAC-SHA512; the JDK takes the characters as UTF-8, as the driver's does. */
    private static byte[] pbkdf2(char[] password, byte[] salt, int count, int length) throws GeneralSecurityException
    {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512").generateSecret(new PBEKeySpec(password, salt, count, 8 * length))
            .getEncoded();
    }
}
