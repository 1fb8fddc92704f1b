/*
 * Declares encryption and decryption of bytes in three forms: whole arrays, an offset and length
 * range of an array, and a count of bytes copied from an InputStream to an OutputStream. Every
 * failure is raised as OracleException.
 */
package macromedia.jdbc.oracle.util;

import java.io.InputStream;
import java.io.OutputStream;

public interface UtilCipher
{
	public static String footprint = "$Revision$";


	public byte[] encrypt(byte [] plaintext)
		throws OracleException;

	/**
	 * Java passes arrays by reference, so the int array arguments here can carry a value back to
	 * the caller.
	 */
	public byte[] encryptRange(byte [] plaintext, int offset, int length,
		int [] newOffset)
		throws OracleException;

	public byte[] decryptRange(byte [] plaintext, int offset, int length,
		int [] newOffset)
		throws OracleException;

	public byte[] decrypt(byte [] ciphertext)
		throws OracleException;

	public byte[] encryptPart(byte [] data, int offset, int length,
		int [] decrypted) throws OracleException;

	public byte[] decryptPart(byte [] data, int offset, int length,
		int [] decrypted)
			   throws OracleException;

	public int encryptStream(InputStream is, int length, OutputStream os)
		throws OracleException;

	public int decryptStream(InputStream cis, int length, OutputStream dos)
		throws OracleException;

	public void clearBuffer(byte [] buf);
}
