/*
 * Holds the per-connection state shared by the packet readers, the writer and the encryption code:
 * socket, packet size, header layout, error factories and cipher objects. The constructor builds
 * one writer and one default SocketPacketReader on the socket; readers from newDataReader use the
 * same socket with their own buffers. setupEncryption derives the data ciphers from keyCipher and
 * the integrity ciphers through initAes or initRc4, so keyCipher, aesKey and the rc4 cipher
 * objects must be set before it is called. Logging writes only when the socket is a LoggingSocket.
 */
package macromedia.jdbc.oracle.net8;

import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleImplResultset;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.ErrorFactory;
import macromedia.jdbc.oracle.snoop.LoggingSocket;
import macromedia.jdbc.oracle.util.CipherFactory;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Contains connection related data that TTC and SQL*Net layers are sharing.
 */
public class Net8Connection {
	static private String footprint = "$Revision$";

	public boolean loggingEnabled = false;

	public boolean loggingBytesEnabled = false;

	/**
	 * Socket connection.
	 */
	public Socket socket;
	public LoggingSocket loggingSocket;
	public OracleImplConnection implConn;
	public OracleImplResultset resultset;

	/**
	 * Special byte input stream that allows to read from the socket.
	 */
	private SocketPacketReader dataReader;

	/**
	 * Special byte oputput stream that allows to write to the socket.
	 */
	private Net8PacketWriter dataWriter;

	/**
	 * Maximum number of bytes per connecion packet
	 */
	public int packetSize;

	/**
	 * Reference to set of exceptions
	 */
	public BaseExceptions exceptions;

	public ConversionContext config;
	public ConversionContext options;

	ErrorFactory connState;

	public boolean cipherReady = false;
	public byte[] IV = new byte[32];

	/**
	 * A set of encryption options (mode, flag, algorithm type) should be used
	 */
	public int encryptMode;
	/**
	 * encryptType selects the key derivation in setupEncryption; a nonzero encryptType or
	 * encryptFlag makes both readers go through readEncryptedPacket.
	 */
	public byte encryptFlag, encryptType;

	/**
	 * Set up in setupEncryption, either with a derived RC4 key or with aesKey, depending on
	 * encryptType.
	 */
	public Cipher rc4Decrypt = null;
	public Cipher rc4Encrypt = null;

	public byte sendIv[] = new byte[8];
	public byte recvIv[] = new byte[8];
	/**
	 * keyCipher yields the RC4 data keys and aesCipher the integrity keys; when aesCipher is null,
	 * setupEncryption sets up no integrity ciphers.
	 */
	public Cipher keyCipher;
	public Cipher aesCipher;

	/**
	 * Created on first use by initAes or initRc4 and reinitialized on later calls.
	 */
	public Cipher rc4KeyIn;
	public Cipher rc4KeyOut;

	public byte keyMaterial[];

	public SecretKeySpec aesKey;

	public MessageDigest md5Send;
	public MessageDigest md5Recv;

	public int sequence;

	public boolean useAes;

	public byte[] challenge;
	public byte[] response;
	public byte salt1[];
	public byte salt2[];

	/**
	 * Constants related to preparing for encryption.
	 */
	public static final byte[] ZERO_BLOCK = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0};

	/**
	 * Only a prefix is fed to the ciphers: keyLength bytes in setupEncryption, and 5 or 16 bytes
	 * in initRc4.
	 */
	public static final byte[] PAD_BLOCK = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 32, 32, 32, 32, 32,
			32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 };

	/**
	 * Copied into sendIv by setupEncryption for encryptType 2, 11 and 12.
	 */
	public static final byte[] IV_SEED = { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef };

	public boolean legacyProtocol = true;
	/**
	 * Number of bytes both readers wait for before reading a packet length from a header.
	 * ServerInfoReader raises it to 4, together with headerStep 3 and legacyProtocol false, for
	 * server version 315 or later.
	 */
	public int minHeaderLen = 2;
	public int headerStep = 1;
	public boolean compressed = false;
	public byte flags = 0;

	/**
	 * When set, the checksum key block of each packet is the previous packet's one run through the
	 * key cipher again (salt1 for received, salt2 for sent packets) instead of ZERO_BLOCK.
	 */
	public boolean chainMacKey = false;

	/**
	 * Scratch block for the hand-made CBC decryption of readEncryptedPacket.
	 */
	public byte[] cipherBlock = new byte[8];

	/**
	 * With asyncMode the writer notes in pendingInput that reply bytes were already waiting after
	 * a send.
	 */
	public boolean asyncMode = false;
	public boolean pendingInput = false;
    
	/**
	 * Creates the session on the given socket together with its packet reader
	 * and writer.
	 * 
	 * @exception SQLException
	 *                if any error occurs.
	 */
	public Net8Connection(Socket socket, OracleImplConnection reference, int packetSize, BaseExceptions exceptions,
			ErrorFactory connState) throws SQLException {
		this.exceptions = exceptions;
		this.connState = connState;
		implConn = reference;
		this.socket = socket;
		this.packetSize = packetSize;
		// packetSize is assigned before this because the reader constructor sizes its buffer from
		// it.
		dataWriter = new Net8PacketWriter(this);
		dataReader = new SocketPacketReader(this, reference.useUtf16);
	}

	/**
	 * For debugging.
	 */
	public void enableLogging() {
		// Only a LoggingSocket can log; for other sockets loggingSocket stays null, and the log
		// methods do nothing.
		if (socket instanceof LoggingSocket) {
			loggingSocket = (LoggingSocket) socket;
			logMessage("BEGIN LOGGING OF UNENCRYPTED BYTES");
		}
	}

	/**
	 * create a message put into a trace
	 * 
	 * @param label
	 *            String - message
	 */
	public void logMessage(String label) {
		if (loggingSocket != null) {
			// Line state is reset before and after, so the label sits on its own line and the next
			// dump starts at column 0.
			loggingSocket.setLineStart(true);
			loggingSocket.column = 0;
			loggingSocket.println(label);
			loggingSocket.setLineStart(true);
			loggingSocket.column = 0;
		}
	}

	/**
	 * For debugging - logs the bytes
	 * 
	 * @param label
	 *            Label for log.
	 * @param rw
	 *            IO direction
	 * @param input
	 *            Array containing bytes.
	 * @param start
	 *            Start position.
	 * @param length
	 *            Number of bytes to log.
	 */
	public void logBytes(String label, int rw, byte[] input, int start, int length) {
		if (loggingSocket != null) {
			loggingSocket.setLineStart(true);
			loggingSocket.column = 0;
			// rw 1 adds a separator line before the label.
			if (rw == 1) {
				loggingSocket.println("---------------------------------------------------------------------------");
			}
			loggingSocket.println(label);
			loggingSocket.logBytes(rw, input, start, length);
			loggingSocket.setLineStart(true);
			loggingSocket.column = 0;
		}
	}

	/**
	 * Answers a break marker (packet type 12) from the server with a reset marker: an 11-byte
	 * packet of type 12 carrying 1, 0, 2. Send failures are ignored; the reader reports the
	 * cancelled call either way.
	 */
	public void handleBreak() {
		byte[] marker = { 0, 0, 0, 0, 12, 0, 0, 0, 1, 0, 2 };
		if (legacyProtocol) {
			marker[1] = (byte) marker.length;
		} else {
			marker[3] = (byte) marker.length;
		}
		try {
			socket.getOutputStream().write(marker);
			socket.getOutputStream().flush();
		} catch (Exception e) {
			// the read that found the break fails anyway
		}
	}

	public void flushResultset() throws SQLException {
		// Nothing is flushed when no result set is registered.
		if (resultset != null) {
			resultset.flushPending();
		}
	}

	/**
	 * Sets packet size for both read and write operations.
	 * 
	 * @param packetSize
	 *            the new packet size.
	 */
	public void setPacketSize(int packetSize) {
		// Changes the writer, the default reader and the field together; readers made earlier by
		// newDataReader keep the bufSize they were built with.
		dataWriter.setBufferLimit(packetSize);
		dataReader.setBufferSize(packetSize);
		this.packetSize = packetSize;
	}

	/**
	 * Returns the data input stream.
	 */
	public SocketPacketReader getDataReader() {
		return dataReader;
	}

	/**
	 * Returns NEW reader sharing the same socket.
	 */
	public SocketPacketReader newDataReader() {
		// Each call builds a new reader with its own buffer, reading from the same socket input
		// stream as the default reader.
		return new SocketPacketReader(this, implConn.useUtf16);
	}

	/**
	 * Returns the data output stream.
	 */
	public Net8PacketWriter getDataWriter() {
		return dataWriter;
	}

	/**
	 * Passes the given value on to the data writer.
	 * 
	 * @param sduLength
	 *            value handed to the writer.
	 */
	public void setWriteSize(int sduLength) {
		dataWriter.setBufferLimit(sduLength);
	}

	/**
	 * Closes connection.
	 * 
	 * @exception SQLException
	 *                if any problem.
	 */
	public void close() throws SQLException {
		try {
			socket.close();
		} catch (Exception e) {
			// Any failure while closing is reported as error 10400 with SQLSTATE 08001.
			throw exceptions.createWithState(10400, "08001");
		}
	}

	/**
	 * Prepares for data encryption/decryption.
	 */
	public void setupEncryption() throws SQLException {
		byte[] tmpKey = new byte[32];
		int keyLength = -1;

		// RC4 key length in bytes; the other algorithms need no key length here
		switch (encryptType) {
		case 1:
			keyLength = 5;
			break;
		case 8:
			keyLength = 7;
			break;
		case 10:
			keyLength = 16;
			break;
		case 6:
			keyLength = 32;
			break;
		default:
			break;
		}
		if (keyLength != -1) {
			try {
				// Example: encryptType 1 gives keyLength 5. Five bytes of PAD_BLOCK run through
				// keyCipher into tmpKey[0..4] to form the decrypt key, and the encrypt key is the
				// same with tmpKey[4] XOR 0xAA. RC4 is a stream cipher, so ENCRYPT_MODE serves
				// both directions.
				keyCipher.update(PAD_BLOCK, 0, keyLength, tmpKey, 0);
				SecretKeySpec spec = new SecretKeySpec(tmpKey, 0, keyLength, "RC4");
				rc4Decrypt.init(Cipher.ENCRYPT_MODE, spec);
				tmpKey[keyLength - 1] ^= (byte) 0xAA;
				SecretKeySpec spec2 = new SecretKeySpec(tmpKey, 0, keyLength, "RC4");
				rc4Encrypt.init(Cipher.ENCRYPT_MODE, spec2);
			} catch (Exception e) {
				// Any failure, including a cipher field that is still null, is wrapped as error
				// 6001 with the exception message.
				String args[] = { e.getMessage() };
				throw exceptions.createWithArgs(6001, args);
			}
		} else if ((encryptType == 2) || (encryptType == 11) || (encryptType == 12)) {
			try {
				// sendIv is reset to IV_SEED, and both ciphers are initialized for decryption
				// under aesKey with a new zero-filled 8-byte IV.
				for (int i = 0; i < sendIv.length; i++)
					sendIv[i] = IV_SEED[i];
				byte[] zidz = new byte[8];
				IvParameterSpec ivSpec = new IvParameterSpec(zidz);
				rc4Encrypt.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
				rc4Decrypt.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
			} catch (Exception e) {
				String args[] = { e.getMessage() };
				throw exceptions.createWithArgs(6001, args);
			}
		}
        
		// prepare the integrity ciphers with the negotiated algorithm
		if (aesCipher == null)
			return;
        
		// tmpKey is passed to initRc4, which overwrites its start with aesCipher output.
		try {
			if (useAes)
				initAes();
			else
				initRc4(tmpKey);
		} catch (Exception e) {
			String args[] = { e.getMessage() };
			throw exceptions.createWithArgs(6001, args);
		}
	}

	public void initAes() throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
		String AES_TRANSFORMATION = "AES/CBC/NoPadding";
		String AES_ALG = "AES";
		byte ivKey[] = new byte[16];
		byte cipherKey[] = new byte[16];
		int ypos;
        
		if (keyMaterial == null)
			keyMaterial = new byte[32];
        
		// ypos picks which cipherKey byte receives the marker value: 5, or 15 when
		// implConn.encrypted2 is set.
		ypos = 5;
		if (implConn.encrypted2)
			ypos = 15;
        
		// run the key material through aesCipher to get the key and the initialization vector
		keyMaterial = aesCipher.doFinal(keyMaterial);
        
		// doFinal must return at least 32 bytes: the first 16 become the AES key and the next 16
		// the IV, and keyMaterial keeps this output for the next call.
		System.arraycopy(keyMaterial, 0, cipherKey, 0, 16);
		System.arraycopy(keyMaterial, 16, ivKey, 0, 16);
        
		SecretKeySpec mySpec = new SecretKeySpec(cipherKey, AES_ALG);
		// aesCipher itself is reinitialized with the derived key and IV, so later calls on it use
		// the new key.
		aesCipher.init(Cipher.ENCRYPT_MODE, mySpec, new IvParameterSpec(ivKey));
        
		// SecretKeySpec copies its key bytes, so changing cipherKey here leaves the aesCipher key
		// as it was; the in and out keys differ only at ypos, 0x5A versus 0xB4.
		cipherKey[ypos] = (byte) 0x5A;
		mySpec = new SecretKeySpec(cipherKey, 0, 16, AES_ALG);
		if (rc4KeyIn == null) {
			rc4KeyIn = CipherFactory.getCipher(AES_TRANSFORMATION);
		}
		rc4KeyIn.init(Cipher.ENCRYPT_MODE, mySpec, new IvParameterSpec(ivKey));
        
		cipherKey[ypos] = (byte) 0xB4;
		mySpec = new SecretKeySpec(cipherKey, 0, 16, AES_ALG);
		if (rc4KeyOut == null) {
			rc4KeyOut = CipherFactory.getCipher(AES_TRANSFORMATION);
		}
		rc4KeyOut.init(Cipher.ENCRYPT_MODE, mySpec, new IvParameterSpec(ivKey));
	}
    
	public void initRc4(byte[] tmpKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			ShortBufferException {
		String RC4_ALG = "RC4";
		SecretKeySpec mySpec = null;
		// hackMode requires encrypted2 together with checksumMode 3.
		boolean hackMode = (implConn.encrypted2 && (implConn.checksumMode == 3)) ? true : false;
		int ypos;
        
		if (hackMode) {
			ypos = 16;
			// 16 bytes of PAD_BLOCK run through aesCipher into tmpKey, and the last of them
			// becomes the marker, giving a 16-byte key.
			aesCipher.update(PAD_BLOCK, 0, ypos, tmpKey);
			tmpKey[ypos - 1] = (byte) 0x5A;
			mySpec = new SecretKeySpec(tmpKey, 0, ypos, RC4_ALG);
		} else {
			ypos = 5;
			// The marker goes to index 5 first; update then writes its output from index 0, and
			// the key is the first 6 bytes, ending in the marker.
			tmpKey[ypos] = (byte) 0x5A;
			aesCipher.update(PAD_BLOCK, 0, 5, tmpKey);
			mySpec = new SecretKeySpec(tmpKey, 0, 6, RC4_ALG);
		}
        
		if (rc4KeyIn == null) {
			rc4KeyIn = CipherFactory.getCipher(RC4_ALG);
		}
		rc4KeyIn.init(Cipher.ENCRYPT_MODE, mySpec);
        
		if (hackMode) {
			// The out key repeats the in key with marker 0xB4; aesCipher is not run again, so both
			// keys share the same cipher bytes.
			tmpKey[ypos - 1] = (byte) 0xB4;
			mySpec = new SecretKeySpec(tmpKey, 0, ypos, RC4_ALG);
		} else {
			tmpKey[ypos] = (byte) 0xB4;
			mySpec = new SecretKeySpec(tmpKey, 0, 6, RC4_ALG);
		}
		if (rc4KeyOut == null) {
			rc4KeyOut = CipherFactory.getCipher(RC4_ALG);
		}
		rc4KeyOut.init(Cipher.ENCRYPT_MODE, mySpec);
	}

}
