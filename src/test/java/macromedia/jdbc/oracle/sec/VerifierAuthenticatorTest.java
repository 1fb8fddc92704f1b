/*
 * Plays the server against VerifierAuthenticator's client side of the verifier logon. serverRound1
 * derives the stored verifier and encrypts a server half under it. clientLogon passes that token
 * to authenticate, which fills tokenOut, passwordOut and extraOut. The server then decrypts the
 * client half and derives the combined key, which must equal the client's. It then checks the
 * password and extra field encrypted under that key. Calls must follow that order, since each
 * reads fields the one before set.
 */
package macromedia.jdbc.oracle.sec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The server side of the PBKDF2 verifier logon, written from the scheme in the class comment,
 * checks what the client computes.
 */
class VerifierAuthenticatorTest {

	private static final HexFormat HEX = HexFormat.of().withUpperCase();
	private static final byte[] SALT = HEX.parseHex("00112233445566778899AABBCCDDEEFF");
	private static final byte[] CSK_SALT = HEX.parseHex("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
	private static final char[] PASSWORD = "Tiger#1".toCharArray();

	/**
	 * The fixed seed gives the client the same random values on every run.
	 */
	private final Random random = new Random(7);
	/**
	 * 32 bytes is exactly two AES blocks, as NoPadding encryption requires.
	 */
	private final byte[] serverHalf = new byte[32];
	private byte[] verifier;
	private byte[] token;
	private VerifierAuthenticator client;
	private byte[] tokenOut;
	private byte[] passwordOut;
	private int[] passwordLength;
	private byte[] extraOut;
	private int[] extraLength;

	// server: stored verifier and round-1 session key token
	private void serverRound1() throws Exception {
		// 64 bytes of PBKDF2-HMAC-SHA512 output after 4096 iterations; the verifier is the SHA-512
		// of that output followed by SALT.
		byte[] p = pbkdf2(PASSWORD, SALT, 4096, 64);
		verifier = MessageDigest.getInstance("SHA-512").digest(concat(p, SALT));
		// Seed 99 fixes the server half. The token is its AES-256-CBC encryption under the
		// verifier's first 32 bytes, as upper-case hex in ASCII, 64 characters long.
		new Random(99).nextBytes(serverHalf);
		token = HEX.formatHex(aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", Arrays.copyOf(verifier, 32), serverHalf))
				.getBytes(StandardCharsets.US_ASCII);
	}

	private void clientLogon(char[] password) throws Exception {
		client = new VerifierAuthenticator(true);
		// The client's reply token is sized like the server's: 64 hex characters for 32 bytes.
		tokenOut = new byte[token.length];
		// The hex outputs go into 256-byte buffers, and the one-element arrays receive how many
		// bytes were written.
		passwordOut = new byte[256];
		passwordLength = new int[1];
		extraOut = new byte[256];
		extraLength = new int[1];
		// Both salts go in as upper-case hex text. 4096 and 3 match the iteration counts
		// serverRound1 uses for the verifier and serverCombinedKey for the combined key.
		client.authenticate(0x02, HEX.formatHex(SALT).getBytes(StandardCharsets.US_ASCII), "SCOTT".toCharArray(),
				password, null, new String(password).getBytes(StandardCharsets.UTF_8), null, token, tokenOut,
				passwordOut, null, passwordLength, new int[1], false, (byte) 0,
				HEX.formatHex(CSK_SALT).getBytes(StandardCharsets.US_ASCII), 4096, 3, extraOut, extraLength, random);
	}

	// server: decrypts the password under the combined key and compares it with the stored one
	private boolean serverAccepts(byte[] combinedKey) throws Exception {
		byte[] plain;
		try {
			// With PKCS5 padding, a wrong key usually shows as BadPaddingException, which counts
			// as rejection.
			plain = aes(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding", combinedKey,
					HEX.parseHex(new String(passwordOut, 0, passwordLength[0], StandardCharsets.US_ASCII)));
		} catch (BadPaddingException e) {
			return false;
		}
		// The first 16 decrypted bytes are skipped; only the rest is compared with the stored
		// password.
		return new String(plain, 16, plain.length - 16, StandardCharsets.UTF_8).equals(new String(PASSWORD));
	}

	private byte[] serverCombinedKey() throws Exception {
		// Undoes the client's encryption of its half, using the same key the server used for its
		// own half.
		byte[] clientHalf = aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", Arrays.copyOf(verifier, 32),
				HEX.parseHex(new String(tokenOut, StandardCharsets.US_ASCII)));
		// PBKDF2 over the upper-case hex of client half then server half, salted with CSK_SALT, 3
		// iterations, 32 bytes.
		return pbkdf2(HEX.formatHex(concat(clientHalf, serverHalf)).toCharArray(), CSK_SALT, 3, 32);
	}

	@Test
	void serverVerifiesPasswordAndSharesCombinedKey() throws Exception {
		serverRound1();
		clientLogon(PASSWORD);
		byte[] combinedKey = serverCombinedKey();
		// Both sides must arrive at the same 32-byte key.
		assertArrayEquals(combinedKey, client.getCombinedKey());
		assertTrue(serverAccepts(combinedKey));
		// Past its first 16 bytes, the decrypted extra field must be the 64-byte PBKDF2 output,
		// which hashed with SALT rebuilds the verifier.
		byte[] speedy = aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", combinedKey,
				HEX.parseHex(new String(extraOut, 0, extraLength[0], StandardCharsets.US_ASCII)));
		assertArrayEquals(verifier, MessageDigest.getInstance("SHA-512")
				.digest(concat(Arrays.copyOfRange(speedy, 16, speedy.length), SALT)));
	}

	@Test
	void wrongPasswordIsRejected() throws Exception {
		serverRound1();
		// Only the case of one letter differs, yet the keys differ, so decryption fails on padding
		// or gives the wrong text.
		clientLogon("tiger#1".toCharArray());
		assertFalse(serverAccepts(serverCombinedKey()));
	}

	/**
	 * The IV is always 16 zero bytes; with NoPadding the data must be a whole number of 16-byte
	 * blocks.
	 */
	private static byte[] aes(int mode, String transformation, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}

	/**
	 * length is in bytes while PBEKeySpec takes bits, hence 8 * length.
	 */
	private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int length) throws GeneralSecurityException {
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512")
				.generateSecret(new PBEKeySpec(password, salt, iterations, 8 * length)).getEncoded();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
