package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import macromedia.jdbc.oracle.util.annotation.SecurityReview;

public class DDOraSSOWalletKeystoreProvider extends DDPKCS12KeyStoreProvider
{
	private static final char[] HEADER = new char[] { 0xA1, 0xF8, 'N'};
	private static final byte[] BYTES_IV_AES = new byte[] { -64, 52, -40, 49, 28, 2, -50, -8, 81, -16, 20, 75, -127, -19, 75, -14 };
	private static IvParameterSpec desIV;
	private static IvParameterSpec aesIV;

	static
	{
		// DES uses an all-zero IV
		byte[] zeroIV = new byte[8];
		for (int i = 0; i < 8; i++)
		{
			zeroIV[i] = 0;
		}
		desIV = new IvParameterSpec(zeroIV);
		aesIV = new IvParameterSpec(BYTES_IV_AES);
	}


	@Override
	public synchronized void engineLoad(InputStream inputStream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException
	{
		password = readSSOPassword(inputStream);
		super.engineLoad(inputStream, password);
	}

	@SecurityReview(reviewer="jdoe", reviewDate="2021-09-23", finding="327:cryptographic-algorithm")
	protected char[] readSSOPassword(InputStream inputStream)
			throws IOException, CertificateException
	{
		int index = 0;
		boolean useLocalPassword = false;

		for (; index < 3; ++index)
		{
			if (inputStream.read() != HEADER[index])
			{
				throw new CertificateException(
						"Inavlid wallet format");
			}
		}
		int encryptionId = inputStream.read();

		switch (encryptionId)
		{
			case (int) '6' :
			case (int) '7' :
				break;
			case (int) '8' :
				useLocalPassword = true;
				break;
			default :
				throw new CertificateException(
						"Invalid wallet format");
		}

		index = 0;
		for (; index < 4; ++index)
		{
			int value = inputStream.read();
			if (index == 3)
			{
				switch (value)
				{
					case '\u0005' :
					case '\u0006' :
						break;
					default :
						throw new CertificateException(
								"Invalid wallet format");
				}
			}
			else
			{
				if (value != 0)
				{
					throw new CertificateException(
							"Invalid wallet format");
				}
			}
		}

		inputStream.read();
		inputStream.read();
		inputStream.read();
		int encrypedLength = inputStream.read();


		char[] encryptedPassword = new char[encrypedLength];

		for (index = 0; index < encryptedPassword.length; ++index)
		{
			encryptedPassword[index] = (char) inputStream.read();
		}

		byte[] bytes = null;
		if (encrypedLength == 65)
		{
			String hexString = new String(encryptedPassword);
			BigInteger bigInteger = new BigInteger(hexString, 16);
			bytes = bigInteger.toByteArray();

		}
		else
		{
			bytes = new byte[encrypedLength];
			for (index = 0; index < encryptedPassword.length; ++index)
			{
				bytes[index] = (byte) encryptedPassword[index];
			}
		}

		Cipher cipher = null;
		int offset = -1;
		try
		{

			if (encrypedLength == 65)
			{

				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				byte[] key = new byte[8];
				System.arraycopy(bytes, 1, key, 0, 8);

				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), desIV);

				offset = 9;

			}

			if (encrypedLength == 33)
			{

				cipher = Cipher.getInstance("AES/CBC/NoPadding");
				byte[] key = new byte[16];
				System.arraycopy(bytes, 1, key, 0, 16);

				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), aesIV);

				offset = 17;

			}
			byte[] decryptedBytes = (cipher == null) ? bytes : cipher.doFinal(bytes, offset,
					bytes.length - offset);

			char[] clearPassword = new char[decryptedBytes.length];
			for (index = 0; index < clearPassword.length; ++index)
			{
				clearPassword[index] = (char) decryptedBytes[index];
			}
			if (useLocalPassword)
			{
				clearPassword = getLocalWalletPassword(clearPassword);
			}

			return clearPassword;
		}
		catch (GeneralSecurityException e)
		{
			throw new CertificateException(e);
		}
	}

	protected char[] getLocalWalletPassword(char[] password)
			throws IOException
	{
		byte[] seedKey = new byte[password.length];
		for (int i = 0; i < seedKey.length; i++)
		{
			seedKey[i] = (byte) password[i];
		}
		try
		{
			byte[] bytes = getHostAndUserName();
			byte[] plainText = getSha1Hash(bytes, seedKey);

			char[] plainPassword = new char[16];
			for (int i = 0; i < plainPassword.length; i++)
			{
				plainPassword[i] = (char) ((((plainText[i] + 128) % 128) % 127) + 1);
			}
			return plainPassword;
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	protected byte[] getHostAndUserName() throws GeneralSecurityException
	{
		InetAddress localAddress = null;
		String canonicalHostName = null;
		try
		{
			localAddress = InetAddress.getLocalHost();

			canonicalHostName = localAddress.getHostName();

			if (canonicalHostName.indexOf(".") != -1)
				canonicalHostName = canonicalHostName.substring(0, canonicalHostName.indexOf("."));

			String userName = System.getProperty("user.name");
			if (canonicalHostName == null || userName == null)
			{
				throw new GeneralSecurityException("Not enough information for wallet creation.");
			}

			return (canonicalHostName + userName).getBytes();
		}
		catch (UnknownHostException e)
		{
			throw new GeneralSecurityException("Not enough information for wallet creation.");
		}
	}

	protected byte[] getSha1Hash(byte[] data, byte[] password) throws GeneralSecurityException
	{
		String sha1Str = "HmacSHA1";
		Mac mac = Mac.getInstance(sha1Str);

		mac.init(new SecretKeySpec(data, sha1Str));

		return mac.doFinal(password);
	}

	@Override
	public synchronized void engineStore(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException
	{

	}
}
