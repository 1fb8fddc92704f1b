package macromedia.jdbc.oracle.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The auto-login wallet key store ("SSO" of the driver's key store provider) on a wallet file
 * the test writes: header, the PKCS #12 password encrypted in the wallet, then the PKCS #12 data.
 */
class WalletKeyStoreTest
{
	private static final char[] PKCS12_PASSWORD = "wallet-password-01".toCharArray();

	private static final byte[] SECRET = "0123456789abcdef".getBytes();

	@TempDir
	Path dir;

	@Test
	void loadsTheWalletWithThePasswordItHolds() throws Exception
	{
		Path wallet = dir.resolve("cwallet.sso");
		Files.write(wallet, wallet('7'));

		KeyStore store = KeyStore.getInstance("SSO", (Provider) SecurityUtil2.getKeyStoreProvider());
		try (InputStream in = new FileInputStream(wallet.toFile()))
		{
			store.load(in, null);
		}
		assertTrue(store.containsAlias("db"));
		assertArrayEquals(SECRET, store.getKey("db", PKCS12_PASSWORD).getEncoded());
	}

	@Test
	void aWalletOfAnUnknownTypeIsRejected() throws Exception
	{
		Path wallet = dir.resolve("other.sso");
		Files.write(wallet, wallet('9'));

		KeyStore store = KeyStore.getInstance("SSO", (Provider) SecurityUtil2.getKeyStoreProvider());
		try (InputStream in = new FileInputStream(wallet.toFile()))
		{
			assertThrows(CertificateException.class, () -> store.load(in, null));
		}
	}

	/**
	 * Header A1 F8 'N', type, 00 00 00 06, three bytes, then 65 hex digits: a leading digit, the
	 * 8-byte DES key and the DES-CBC (zero IV) encrypted password, then the PKCS #12 store.
	 */
	private static byte[] wallet(char type) throws Exception
	{
		byte[] desKey = "k3y-8byt".getBytes();
		Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey, "DES"), new IvParameterSpec(new byte[8]));
		byte[] encrypted = des.doFinal(new String(PKCS12_PASSWORD).getBytes());
		StringBuilder hex = new StringBuilder("1");
		for (byte b : desKey)
			hex.append(String.format("%02x", b & 0xFF));
		for (byte b : encrypted)
			hex.append(String.format("%02x", b & 0xFF));

		KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
		pkcs12.load(null, null);
		pkcs12.setEntry("db", new KeyStore.SecretKeyEntry(new SecretKeySpec(SECRET, "AES")),
				new KeyStore.PasswordProtection(PKCS12_PASSWORD));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0xA1, (byte) 0xF8, 'N', (byte) type, 0, 0, 0, 6, 0, 0, 0, (byte) hex.length() });
		out.write(hex.toString().getBytes());
		pkcs12.store(out, PKCS12_PASSWORD);
		return out.toByteArray();
	}
}
