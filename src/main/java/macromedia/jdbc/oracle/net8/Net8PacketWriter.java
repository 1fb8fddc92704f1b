/*
 * Assembles outgoing packets in one byte array whose leading bytes form a header, and sends each
 * full packet to the connection's socket stream. Callers append values through the write methods;
 * a write that would pass bufferLimit fills the packet to the limit, marks it as not last, sends
 * it through flushPacket and resets the header so writing goes on in a fresh continuation packet.
 * Integers go out as a length byte followed by big-endian value bytes, built in shared scratch
 * arrays, while long byte, char and stream data are framed as a -2 marker, length-prefixed chunks
 * and a zero terminator. With protocol version 6 every sent packet first passes through
 * encryptPacket, which appends checksum, padding and trailer bytes before the length is stamped
 * into the header. flushWithReset or flushRawWithReset ends a message and rearms the first-packet
 * header.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import macromedia.jdbc.oracle.OracleDataBuffer;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

public class Net8PacketWriter {
	private static String footprint = "$Revision$";

	private Net8Connection connection;
	/**
	 * Taken from the connection's socket in the constructor; flushPacket and flushPacketRaw write
	 * whole packets to it and flush after each one.
	 */
	public OutputStream outputStream;

	private byte[] buffer; // includes the packet header
	/**
	 * Index one past the last byte a packet may fill; it starts at the connection's packet size
	 * and adjustMaxPayload may lower it without shrinking buffer, so the bytes above it stay free
	 * for checksum, padding and trailer.
	 */
	private int bufferLimit;
	private static final int DEFAULT_CHUNK_SIZE = 64;	// Can be set to up to 32767 (Short.MAX_VALUE)
    private static final int MAX_CHUNK_SIZE = 32767;
	/**
	 * Largest number of data bytes, or of chars before encoding, that the chunked writers put into
	 * one chunk.
	 */
	private int chunkSize;
	/**
	 * These four constants only supply true or false to resetHeader and setDataFlags; true means
	 * first packet or last packet.
	 */
	private static final boolean flagEnabledFirst = true;
	private static final boolean flagDisabledSecond = false;
	private static final boolean flagEnabledThird = true;
	private static final boolean flagDisabledFourth = false;
	/**
	 * Next free index in buffer: 0 right after a send, 8 after resetHeader for most packets, 10
	 * for version 6 continuation packets.
	 */
	private int position; // depends on protocolVersion

	/**
	 * Copied into header byte 4 on every reset; the value 6 switches on encryptPacket in
	 * flushPacket and the two cleared data-flag bytes on continuation packets.
	 */
	private int protocolVersion;

	// Length-prefixed scratch arrays, indexed by the number of value bytes.
	private byte[][] lengthPrefixes;
	
	// Encoded string buffer.
	private byte[] encodedBuffer = null;

	// Buffer for writing readers.
	private char[] charBuffer = null;

    /**
     * Reads the packet size and output stream from the connection, so the connection's socket must
     * be in place before this runs.
     */
    public Net8PacketWriter(Net8Connection connection) 
    {
		this.connection = connection;
		
		// Set some defaults.
		this.chunkSize = DEFAULT_CHUNK_SIZE;
		
		try{
			this.outputStream = this.connection.socket.getOutputStream();
		}
		catch(IOException e){}
		
		this.bufferLimit = this.connection.packetSize;
		this.buffer = new byte[this.bufferLimit];
		this.position = 0;
		
		// protocolVersion is still 0 here, so header byte 4 is 0 and position becomes 8;
		// setProtocolVersion later rewrites byte 4.
		this.resetHeader(flagEnabledFirst); // Note that this.protocolVersion is not set yet.
		
		// Index 0 stays null; entry n has n+1 bytes with n stored first, so after the value bytes
		// are filled the whole array is one ready-made field, for example lengthPrefixes[2]
		// becomes {2, high, low}.
		lengthPrefixes = new byte[9][];
		lengthPrefixes[1] = new byte[2];
		lengthPrefixes[1][0] = (byte)1;
		lengthPrefixes[2] = new byte[3];
		lengthPrefixes[2][0] = (byte)2;
		lengthPrefixes[3] = new byte[4];
		lengthPrefixes[3][0] = (byte)3; 
		lengthPrefixes[4] = new byte[5];
		lengthPrefixes[4][0] = (byte)4; 
		lengthPrefixes[5] = new byte[6];
		lengthPrefixes[5][0] = (byte)5; 
		lengthPrefixes[6] = new byte[7];
		lengthPrefixes[6][0] = (byte)6; 
		lengthPrefixes[7] = new byte[8];
		lengthPrefixes[7][0] = (byte)7; 
		lengthPrefixes[8] = new byte[9];
		lengthPrefixes[8][0] = (byte)8;
    }

	/** Increase chunk size to MAX_CHUNK_SIZE. */
	public void useMaxChunkSize()
	{ 
		// Takes effect for the next chunked write; encodedBuffer is regrown there when too small,
		// but a charBuffer already allocated by writeReader keeps its earlier length.
		this.chunkSize = MAX_CHUNK_SIZE;
	}

	/**
	 * A changed limit replaces buffer with a new zero-filled array of exactly that size, so header
	 * bytes written before are gone and position is left as it was; an unchanged limit keeps the
	 * current array and its contents.
	 */
	public void setBufferLimit(int bufferLimit)
	{
	    if (bufferLimit != this.bufferLimit) {
	        this.bufferLimit = bufferLimit;
	        this.buffer = new byte[this.bufferLimit];
	    }
	}
	
	/**
	 * Bytes 0 and 1 are not touched here because the flush methods stamp the packet length there
	 * just before sending.
	 */
	protected void resetHeader(boolean isFirst)
	{
		// Clear the header fields; the data flags are cleared only for
		// continuation packets of protocol version 6.
		buffer[2] = 0;
		buffer[3] = 0;
		
		buffer[4] = (byte)this.protocolVersion;
		buffer[5] = 0;
		buffer[6] = 0;
		buffer[7] = 0;
		
		// Only version 6 continuation packets reserve bytes 8 and 9 ahead of the payload; a first
		// packet starts its payload at 8, so whatever the caller writes there occupies those
		// bytes.
		if (this.protocolVersion == 6 && !isFirst )
		{
			buffer[8] = 0;
			buffer[9] = 0;
			position = 10;
		}
		else
			position = 8;
	}
	
	// Pass <tt>false</tt> for non-ending packets to mark that more data follows.
	public final void setDataFlags(boolean isLast)
	{
		// When isLast is true nothing is written, so bytes 8 and 9 keep what resetHeader or the
		// caller's own data left there.
		if( !isLast)
		{
			// Stores the 16-bit value 0x0020 high byte first.
			buffer[8] = 0x00;
			buffer[9] = 0x20;
		}
	
	}
	
	/**
	 * Only header byte 4 changes now; position and the 8-or-10 payload start follow the new
	 * version from the next resetHeader on.
	 */
	public void setProtocolVersion(int protocolVersion)
	{
		this.protocolVersion = protocolVersion;
		buffer[4] = (byte)protocolVersion;
	}
	
	/**
	 * One plain byte, 1 or 0, with no length prefix.
	 */
	public void writeBoolean(boolean b) throws OracleException
	{
		if (b)
			writeByte((byte)1);
		else
			writeByte((byte)0);
	}

	/**
	 * Zero becomes a single 0 byte; otherwise a length byte precedes the big-endian value bytes,
	 * for example 300 (0x012C) is sent as 02 01 2C.
	 */
	public void writeShort(final short data) throws OracleException
	{
			if (data == 0)
			{
				writeZeroByte();
				return;
			}
			if (data < 0x100)
			{
				lengthPrefixes[1][1] = (byte)data;
				writeBytes(lengthPrefixes[1], 0, 2);
				return;
			}
				lengthPrefixes[2][1] = (byte)(data >> 8);
				lengthPrefixes[2][2] = (byte)(data);
				writeBytes(lengthPrefixes[2], 0, 3);
				return;
	}
	
	/**
	 * Picks the smallest of one to four value bytes, for example 70000 (0x011170) fails the first
	 * two tests and goes out as 03 01 11 70.
	 */
	public void writeIntCompact(final int data) throws OracleException
	{
			if (data == 0)
			{
				writeZeroByte();
				return;
			}
            if (data < 0x100)
                {
                    lengthPrefixes[1][1] = (byte)data;
                    writeBytes(lengthPrefixes[1], 0, 2);
                    return;
                }
                if (data < 0x10000)
                {
                    lengthPrefixes[2][1] = (byte)(data >> 8);
                    lengthPrefixes[2][2] = (byte)(data);
                    writeBytes(lengthPrefixes[2], 0, 3);
                    return;
                }
                if (data < 0x1000000)
                {
                    lengthPrefixes[3][1] = (byte)(data >> 16);
                    lengthPrefixes[3][2] = (byte)(data >> 8);
                    lengthPrefixes[3][3] = (byte)(data);
                    writeBytes(lengthPrefixes[3], 0, 4);
                    return;
                }
            lengthPrefixes[4][1] = (byte)(data >> 24);
            lengthPrefixes[4][2] = (byte)(data >> 16);
            lengthPrefixes[4][3] = (byte)(data >> 8);
            lengthPrefixes[4][4] = (byte)data;
            writeBytes(lengthPrefixes[4], 0, 5);
				return;
	}
	
	/**
	 * Same layout as writeIntCompact for a long, for example 4294967295 is sent as 04 FF FF FF FF;
	 * any value from 2^32 upward is rejected with IllegalArgumentException.
	 */
	public void writeNumber(final long data) throws OracleException
	{
			if (data == 0)
			{
				writeZeroByte();
				return;
			}
			if (data < 256)
			{
				lengthPrefixes[1][1] = (byte)data;
				writeBytes(lengthPrefixes[1], 0, 2);
				return;
			}
			
			if (data < 65536)
			{
				lengthPrefixes[2][1] = (byte)(data >> 8);
				lengthPrefixes[2][2] = (byte)(data);
				writeBytes(lengthPrefixes[2], 0, 3);
				return;
			}
			
			if (data < 16777216)
			{
				lengthPrefixes[3][1] = (byte)(data >> 16);
				lengthPrefixes[3][2] = (byte)(data >> 8);
				lengthPrefixes[3][3] = (byte)(data);
				writeBytes(lengthPrefixes[3], 0, 4);
				return;
			}
			
				if (data < 0x100000000L)
				{
					lengthPrefixes[4][1] = (byte)(data >> 24);
					lengthPrefixes[4][2] = (byte)(data >> 16);
					lengthPrefixes[4][3] = (byte)(data >> 8);
					lengthPrefixes[4][4] = (byte)data;
					writeBytes(lengthPrefixes[4], 0, 5);
					return;
				}
				throw new IllegalArgumentException("Value does not fit in four bytes: " + data);
	}
	
	/**
	 * Extends the same layout to eight value bytes, for example 4294967296 (0x100000000) passes
	 * the 2^32 test and is sent as 05 01 00 00 00 00.
	 */
	public void writeLong(final long data) throws OracleException
	{
			if (data == 0)
			{
				writeZeroByte();
				return;
			}
			if (data < 256)
			{
				lengthPrefixes[1][1] = (byte)data;
				writeBytes(lengthPrefixes[1], 0, 2);
				return;
			}
			if (data < 65536)
			{
				lengthPrefixes[2][1] = (byte)(data >> 8);
				lengthPrefixes[2][2] = (byte)(data);
				writeBytes(lengthPrefixes[2], 0, 3);
				return;
			}
			else if (data < 16777216)
			{
				lengthPrefixes[3][1] = (byte)(data >> 16);
				lengthPrefixes[3][2] = (byte)(data >> 8);
				lengthPrefixes[3][3] = (byte)(data);
				writeBytes(lengthPrefixes[3], 0, 4);
				return;
			}
			else if (data < 0x100000000L)
			{
				lengthPrefixes[4][1] = (byte)(data >> 24);
				lengthPrefixes[4][2] = (byte)(data >> 16);
				lengthPrefixes[4][3] = (byte)(data >> 8);
				lengthPrefixes[4][4] = (byte)data;
				writeBytes(lengthPrefixes[4], 0, 5);
				return;
			}
			else if (data < 0x10000000000L)
			{
				lengthPrefixes[5][1] = (byte)(data >> 32);
				lengthPrefixes[5][2] = (byte)(data >> 24);
				lengthPrefixes[5][3] = (byte)(data >> 16);
				lengthPrefixes[5][4] = (byte)(data >> 8);
				lengthPrefixes[5][5] = (byte)data;
				writeBytes(lengthPrefixes[5], 0, 6);
				return;
			}
			else if (data < 0x1000000000000L)
			{
				lengthPrefixes[6][1] = (byte)(data >> 40);
				lengthPrefixes[6][2] = (byte)(data >> 32);
				lengthPrefixes[6][3] = (byte)(data >> 24);
				lengthPrefixes[6][4] = (byte)(data >> 16);
				lengthPrefixes[6][5] = (byte)(data >> 8);
				lengthPrefixes[6][6] = (byte)data;
				writeBytes(lengthPrefixes[6], 0, 7);
				return;
			}
			else if (data < 0x100000000000000L)
			{
				lengthPrefixes[7][1] = (byte)(data >> 48);
				lengthPrefixes[7][2] = (byte)(data >> 40);
				lengthPrefixes[7][3] = (byte)(data >> 32);
				lengthPrefixes[7][4] = (byte)(data >> 24);
				lengthPrefixes[7][5] = (byte)(data >> 16);
				lengthPrefixes[7][6] = (byte)(data >> 8);
				lengthPrefixes[7][7] = (byte)data;
				writeBytes(lengthPrefixes[7], 0, 8);
				return;
			}
			else
			{
				// Reached by values of 2^56 and above, which need all eight bytes.
				lengthPrefixes[8][1] = (byte)(data >> 56);
				lengthPrefixes[8][2] = (byte)(data >> 48);
				lengthPrefixes[8][3] = (byte)(data >> 40);
				lengthPrefixes[8][4] = (byte)(data >> 32);
				lengthPrefixes[8][5] = (byte)(data >> 24);
				lengthPrefixes[8][6] = (byte)(data >> 16);
				lengthPrefixes[8][7] = (byte)(data >> 8);
				lengthPrefixes[8][8] = (byte)data;
				writeBytes(lengthPrefixes[8], 0, 9);
			}
	}

	// Writes the stream in chunked format and returns the number of bytes sent.
	public int writeStream(final InputStream ascii) throws OracleException {

		int numSentBytes = 0;
		try {
			final byte[] contents = new byte[this.chunkSize];
			int read = ascii.read(contents);

			// The -2 marker goes out even when the stream is empty, which then yields just FE 00.
			writeByte((byte) -2);
			while (read > 0) {
                // Once the connection's cipherReady is set, chunk lengths use the compact integer
                // form instead of one raw byte.
                if (connection.cipherReady) {
				writeIntCompact(read);
                } else {
                writeByte((byte) read);
                }
				writeBytes(contents, 0, read);
				numSentBytes = numSentBytes + read;
				read = ascii.read(contents);
			}
			writeByte((byte) 0x00);

			return numSentBytes;
		}
		catch (final IOException e) {
			// A close error is recognized only by this text in the message; any other read failure
			// resets the header to the first-packet layout, discarding the partly built packet,
			// before error 1030 is thrown.
			if (e.getMessage() != null && e.getMessage().indexOf("Object has been closed") != -1) {
				throw new OracleException(1017);
			}

			resetHeader(flagEnabledFirst);
			throw new OracleException(1030);
		}

	}


	/**
	 * Encodes up to chunkSize chars at a time into encodedBuffer, which is sized chunkSize times
	 * the charset's maximum bytes per char and only ever grows; an empty range writes no marker
	 * but still writes the 0 terminator, so it produces a single 0 byte.
	 */
	public void writeChars(final char[] value, int startIndex,
			int numChars, final ConversionContext charset) throws OracleException {

		byte[] sChunk = encodedBuffer;
		final int numEncodedBytes = this.chunkSize * charset.maxBytesPerChar();

		// Allocate if needed.
		if (encodedBuffer == null || encodedBuffer.length < numEncodedBytes) {
			encodedBuffer = new byte[numEncodedBytes];
			sChunk = encodedBuffer;
		}

		boolean allSent = false;
		if (numChars > 0) {
			writeByte((byte) -2);
		}
		
		while (!allSent) {
			int thisSendSize = numChars < this.chunkSize ? numChars
					: this.chunkSize;
			if (thisSendSize > 0) {
				int actualSize = charset.encode(value,
						startIndex, thisSendSize, sChunk, 0);
				// When encoding expands a chunk past chunkSize bytes it is split into several
				// length-prefixed parts; for example chunkSize 64 and 64 chars that encode to 100
				// bytes give parts of 64 and 36.
				if (actualSize <= this.chunkSize) {

                    if (connection.cipherReady) {
					writeIntCompact(actualSize);
                    } else {
                    writeByte((byte) actualSize);
                    }
					writeBytes(sChunk, 0, actualSize);
				}
				else {
					int start = 0;
					int partSize = 0;
					while (start < actualSize) {
						partSize = actualSize - start > this.chunkSize ? this.chunkSize
								: actualSize - start;
                        if (connection.cipherReady) {
						writeIntCompact(partSize);
                        } else {
                        writeByte((byte) partSize);
                        }
						writeBytes(sChunk, start, partSize);
						start = start + partSize;
					}
				}
				// Advances by chars, not encoded bytes, since startIndex and numChars count
				// positions in value.
				startIndex = startIndex + thisSendSize;
				numChars = numChars - thisSendSize;
			} else 
				allSent = true;
		}
		writeByte((byte) 0x00);
	}

	/**
	 * Works like writeChars but pulls chars from the reader until it returns 0 or less; the -2
	 * marker is written only once data arrives, so an empty reader yields a single 0 byte.
	 */
	public void writeReader(final Reader reader, final ConversionContext conv) throws OracleException {

		boolean firstBuffer = true;

		try {
			byte[] sChunk = encodedBuffer;
			final int numEncodedBytes = this.chunkSize * conv.maxBytesPerChar();

			// Allocate if needed.
			if (encodedBuffer == null || encodedBuffer.length < numEncodedBytes) {
				encodedBuffer = new byte[numEncodedBytes];
				sChunk = encodedBuffer;
			}

			if (charBuffer == null) {
				// Allocated once at the chunk size in effect and reused by later calls.
				charBuffer = new char[this.chunkSize];
			}
			final char[] ia = charBuffer;

			boolean allSent = false;
			while (!allSent) {
				final int numChars = reader.read(charBuffer);

				if (numChars > 0) {
					// Encoding always starts at index 0 of both arrays, overwriting the previous
					// chunk's bytes.
					int actualSize = conv.encode(ia, 0, numChars, sChunk, 0);

					if (firstBuffer) {
						writeByte((byte) -2);
						firstBuffer = false;
					}

					if (actualSize <= this.chunkSize) {

                        if (connection.cipherReady) {
						writeIntCompact(actualSize);
                        } else {
                        writeByte((byte) actualSize);
                        }
						writeBytes(sChunk, 0, actualSize);
					}
					else {
						int start = 0;
						int partSize = 0;
						while (start < actualSize) {
							partSize = actualSize - start > this.chunkSize ? this.chunkSize
									: actualSize - start;
                            if (connection.cipherReady) {
							writeIntCompact(partSize);
                            } else {
                            writeByte((byte) partSize);
                            }
							writeBytes(sChunk, start, partSize);
							start = start + partSize;
						}
					}
				}
				else
					allSent = true;

			}

			writeByte((byte) 0x00);
		}
		catch (final IOException e) {
			
			// Resets to the first-packet layout, dropping buffered bytes, before reporting error
			// 1030.
			resetHeader(flagEnabledFirst);
			throw new OracleException(1030);
		}

	}

	/**
	 * Always returns numBytes; a count of 0 writes one 0 length byte and no data.
	 */
	public int writeRawBytes(final byte[] bytes, final int startIndex, final int numBytes) throws OracleException
	{
		// Support for chunked writing.
		if (numBytes > 252) {
			// Data longer than 252 bytes is sent in chunks, each with its own length prefix.
	
			boolean allSent = false;
			int numLeft = 0;
			int numBytesSent = 0;
	
			// For example 300 bytes with chunkSize 64 become FE, four 64-byte chunks, one 44-byte
			// chunk and 00.
			writeByte((byte) -2); // Chunked header
	
			while (!allSent) {
				numLeft = (numBytes - numBytesSent);
				// Full chunks are taken until the remainder is chunkSize or less, which becomes
				// the last chunk.
				final int numToWrite = (numLeft <= this.chunkSize) ? numLeft
						: this.chunkSize;
                if (connection.cipherReady) {
				writeIntCompact(numToWrite);
                } else {
                writeByte((byte) numToWrite);
                }
				writeBytes(bytes, startIndex + numBytesSent, numToWrite);
				numBytesSent += numToWrite;
	
				allSent = numBytesSent >= numBytes;
			}
	
			// End chunked data.
			writeByte((byte) 0x00);
		}
		else {
			// Unchunked write; one byte-long header.
			writeByte((byte) numBytes);
			// For example 252 bytes go out as FC followed by the data.
			writeBytes(bytes, startIndex, numBytes);
		}
	
		return numBytes;
	} // writeRawBytes(byte[], int, int)

	// Most significant byte first.

	public final void writeShortBE(final int data) throws OracleException
	{
		// When both bytes fit they are stored directly; otherwise each goes through writeByte so
		// the value may be split across two packets.
		if ( (position+2) <= bufferLimit )
		{

			buffer[position++] = (byte)( data >> 8);
			buffer[position++] = (byte)data;
		}
		else
		{
			writeByte((byte)(data >> 8));
			writeByte((byte)data);
		}
	}

	// Least significant byte first
	public final void writeShortLE(final int data) throws OracleException
	{

	// Unlike writeShortBE, this method and the three below store straight into buffer with no
	// bufferLimit check, so the caller must know the bytes fit before the limit.
	buffer[position++] = (byte)(data);
	buffer[position++] = (byte)(data >> 8);
	}

	// Most significant byte first
	public final void writeIntBE(final int data) throws OracleException
	{
		buffer[position++] = (byte)(data >> 24);
		buffer[position++] = (byte)(data >> 16);
		buffer[position++] = (byte)(data >> 8);
		buffer[position++] = (byte)data;
	} // writeIntBE(int)

	// Most significant byte first
	public final void writeLongBE(final long data) throws OracleException
	{
		buffer[position++] = (byte)(data >> 56);
		buffer[position++] = (byte)(data >> 48);
		buffer[position++] = (byte)(data >> 40);
		buffer[position++] = (byte)(data >> 32);
		buffer[position++] = (byte)(data >> 24);
		buffer[position++] = (byte)(data >> 16);
		buffer[position++] = (byte)(data >> 8);
		buffer[position++] = (byte)data;
	} // writeLongBE(long)

	// Least significant byte first
	public final void writeIntLE(final int data) throws OracleException
	{
		buffer[position++] = (byte)(data);
		buffer[position++] = (byte)(data >> 8);
		buffer[position++] = (byte)(data >> 16);
		buffer[position++] = (byte)(data >> 24);
	} // writeIntLE(int)

	
	/**
	 * The encoded bytes are written raw, with no length prefix and no terminator.
	 */
	public final void writeString(final String str) throws OracleException {
		byte[] bytes;
		// Encode as Cp1252, falling back to the platform's default charset.

		try {
			bytes = str.getBytes("Cp1252");
		}
		catch (final UnsupportedEncodingException e) {
			bytes = str.getBytes();
		}
		writeBytes(bytes, 0, bytes.length);
	} // writeString(String)

	
	// Writes one byte, sending the current packet first when it is full.
	public final void writeByte(final byte b) throws OracleException
	{
		// When the packet is full it is marked not last, sent, and restarted as a continuation
		// packet before the byte is stored.
		if (position < bufferLimit)
			buffer[position++] = b;
		else // flush and write
		{
			setDataFlags(flagDisabledSecond); // next is not last
			flushPacket();
			resetHeader(flagDisabledFourth);
			buffer[position++] = b;

		}
	} // writeByte(byte)

	/**
	 * Bytes that fit are copied in place; otherwise the packet is filled to the limit, sent, and
	 * the rest is written by a recursive call into the new packet, for example bufferLimit 2048,
	 * position 2040 and 20 bytes puts 8 in this packet and 12 in the next.
	 */
	public final void writeBytes(final byte[] bytes, int startIndex, int numBytes) throws OracleException
	{
		if ((position + numBytes) <= bufferLimit)
		{
			// Fewer than 15 bytes are copied one by one, larger runs with System.arraycopy; both
			// paths advance position by numBytes.
			if (numBytes < 15)
                while (numBytes > 0)
                {
                    buffer[position++] = bytes[startIndex++];
                    numBytes--;
                }
			else
			{
				System.arraycopy(bytes, startIndex, buffer, position, numBytes);
				position += numBytes;
			}
		}
		else
		{
			final int numTo = bufferLimit - position;
			if (numTo < 15)
             
				for (int i = numTo; i > 0; i--)
                    buffer[position++] = bytes[startIndex++]; 
			else
            {
                System.arraycopy(bytes, startIndex, buffer, position, numTo);
                position += numTo;
                startIndex += numTo;
            }
			setDataFlags(flagDisabledSecond);
			flushPacket();
			resetHeader(flagDisabledFourth);
			// The new packet starts at 8 or 10, so the remainder may split again if it still
			// exceeds the space left.
			writeBytes(bytes, startIndex, numBytes - numTo);
		}
	} // writeBytes(byte[])
	
	// Copies bytes straight from the data buffer into the packet, sending full packets on the way.
	public void writeBuffer(OracleDataBuffer oracleDataBuffer,int startIndex, int numBytes) throws OracleException {
		
		// Each pass fills the packet to bufferLimit from the data buffer and sends it, until the
		// remainder fits in the current packet.
		while ((position + numBytes) > bufferLimit){	
			// Determine number of bytes to fill current packet.
			int numCurrentPacketBytes = bufferLimit - position;
			oracleDataBuffer.copyTo(startIndex, buffer, position, numCurrentPacketBytes);
			position += numCurrentPacketBytes;
			//Send current packet.
			setDataFlags(flagDisabledSecond); // next is not last
			flushPacket();
			resetHeader(flagDisabledFourth);
			//Loop for remaining number of bytes.
			numBytes -= numCurrentPacketBytes;
			startIndex += numCurrentPacketBytes;	
		}
		
		// A remainder of 0 means the data ended exactly at a packet boundary and nothing more is
		// copied.
		if (numBytes != 0){
			oracleDataBuffer.copyTo(startIndex, buffer, position, numBytes);
			position += numBytes;
		}
	} // writeBuffer(OracleDataBuffer, int, int)
	
	// See writeByte()
	
	public final void writeZeroByte() throws OracleException
	{
		if (position < bufferLimit)
			buffer[position++] = 0;
		else // flush and write
		{
			setDataFlags(flagDisabledSecond); // next is not last
			flushPacket();
			resetHeader(flagDisabledFourth);
			buffer[position++] = 0;
		}
	} // writeZeroByte()
	
	/**
	 * Same fill, send and recurse scheme as writeBytes, with zeros instead of copied data.
	 */
	public final void writeZeros(int numZeros) throws OracleException
	{
		if ((position + numZeros) <= bufferLimit)
		{
			while (numZeros > 0)
			{
				buffer[position++] = 0;
				numZeros--;
			}
		}
		else
		{
			final int numTo = bufferLimit - position;
			for (int i = numTo; i > 0; i--)
			    buffer[position++] = 0;
			setDataFlags(flagDisabledSecond);
			flushPacket();
			resetHeader(flagDisabledFourth);
			writeZeros(numZeros - numTo);
		}
	} // writeZeros(int)


	// Shrinks the buffer limit to leave room for the checksum, padding and trailer bytes.
	public void adjustMaxPayload()
	{
		// Returns at once when neither checksum nor encryption is enabled, leaving bufferLimit as
		// set.
		byte checksumAlgorithm = connection.encryptFlag;
		byte encryptionAlgorithm = connection.encryptType;
		if (checksumAlgorithm == 0 && encryptionAlgorithm == 0) return;

		// Works on the payload after the 10-byte header, then adds the header back at the end.
		int maxPayload = bufferLimit - 10;
		
		// Subtract one byte for the trailer byte.
		maxPayload--;
		
		// Subtract for the padding length and round down to the block size.
		if (encryptionAlgorithm != 0)
		{
			maxPayload --;	// Length of padding
	    	final int blockSize = connection.rc4Encrypt.getBlockSize();
	    	// For example bufferLimit 2048 with block size 8 and checksum case 1: 2038, minus 1
	    	// and 1 gives 2036, rounded down to 2032, minus 16 gives 2016, plus 10 gives 2026,
	    	// leaving 22 bytes of headroom in buffer.
	    	if (blockSize > 0) maxPayload -= maxPayload%blockSize;  // multiple of block size	    		
		}

		// Subtract the checksum length.
		if (checksumAlgorithm != 0) {
			// Each case subtracts the byte count that checksum takes; values other than 1, 3, 4, 5
			// and 6 subtract nothing.
			switch (checksumAlgorithm) {
			case 1: maxPayload -= 16; break;
		    case 3: maxPayload -= 20; break;		    		
		    case 4: maxPayload -= 64; break;		    		
		    case 5: maxPayload -= 32; break;		    		
		    case 6: maxPayload -= 48; break;							    		
			}
		}
		
		maxPayload += 10;
		this.bufferLimit = maxPayload;
	}
	
	void encryptPacket() throws OracleException
	{
		// The length is stamped here only so the logged copy shows a complete header; flushPacket
		// stamps it again after encryption changes position.
		if (connection.loggingSocket != null)
		{
			if (connection.legacyProtocol) { // 16-bit packet length
				buffer[0] = (byte)(position >> 8);
				buffer[1] = (byte)position;
			}
			else { // 32-bit packet length
				buffer[0] = (byte)(position >> 24);
				buffer[1] = (byte)(position >> 16);
				buffer[2] = (byte)(position >> 8);
				buffer[3] = (byte)position;
			}	
			connection.logBytes("Unencrypted bytes BEFORE OAS encryption:\n", 1, buffer, 0, position);
		}
		
		// The checksum is calculated on the bytes after the header. 
		if (connection.encryptFlag != 0)	{
			try {
				// Allocated once with connection.sequence bytes, which is also the length of the
				// checksum field written below.
				if (connection.salt2 == null) connection.salt2 = new byte[connection.sequence];
				// Fills connection.sequence bytes at position from salt2 when chainMacKey is set,
				// otherwise from ZERO_BLOCK; with chaining these bytes are saved back into salt2
				// as input for the next packet.
				connection.rc4KeyOut.update(connection.chainMacKey ? connection.salt2 : Net8Connection.ZERO_BLOCK, 0, connection.sequence, buffer, position);
				if(connection.chainMacKey) System.arraycopy(buffer, position, connection.salt2, 0, connection.sequence);
				connection.md5Send.reset();
				// The digest covers the payload from byte 10 through the bytes just placed at
				// position, and its first connection.sequence bytes then overwrite them.
				connection.md5Send.update(buffer, 10, position - 10 + connection.sequence);
				System.arraycopy(connection.md5Send.digest(), 0, buffer, position, connection.sequence);
			}
			catch (Exception e)
			{
				String message[] = new String[1];
				message[0] = e.getMessage();
				throw new OracleException(10486, message);
			}
			position += connection.sequence;
		}
			
		if (connection.encryptType != 0) {
			byte packetLength = 0;
			int currentPosition = position;
			int blockSize = connection.rc4Encrypt.getBlockSize();
			
			if (blockSize > 0) { // Block cipher
				// Add padding bytes.
				packetLength = (byte)((blockSize - (position - 10) % blockSize) % blockSize);
				
				if (packetLength > 0) {
					int maxPosition = currentPosition + packetLength;
					while (currentPosition < maxPosition) buffer[currentPosition++] = 0;
				}
				
				switch(connection.encryptType) {
					case 12:
					case 11:
					case 2:
						// Encrypt block-by-block in CBC mode 
						for (int i = 10; i < currentPosition; i += 8) {
							for (int j = 0; j < 8; j++)
								buffer[i + j] ^= connection.sendIv[j];
							try {
								// Both arrays can be the same and represent the same array portions.
								connection.rc4Encrypt.doFinal(buffer, i, 8, buffer, i);
							}
							catch (Exception e) {
								String message[] = new String[1];
								message[0] = e.getMessage();
								throw new OracleException(1041, message);
							}
							for (int j = 0; j < 8; j++)
								connection.sendIv[j] = buffer[i + j];
						} // for (int i = 10; i < currentPosition; i += 8)
						break;
					default: // All others
						// Encrypt all of the block 
						try {
							connection.rc4Encrypt.doFinal(buffer, 10, currentPosition - 10, buffer, 10);
						}
						catch (Exception e) {
							String message[] = new String[1];
							message[0] = e.getMessage();
							throw new OracleException(1041, message);
						}
						break;
				}
				
				// Padding length plus one, followed by the trailer byte.
				buffer[currentPosition++] = (byte)(packetLength + 1);
				buffer[currentPosition] = connection.flags;
				// Compute the packet length
				position = 1 + currentPosition; 
			}
			else { // Stream cipher
				try	{
					connection.rc4Encrypt.update(buffer, 10, currentPosition - 10, buffer, 10);
				}
				catch (Exception e)	{
					String message[] = new String[1];
					message[0] = e.getMessage();
					throw new OracleException(1041, message);
				}
				// A stream cipher needs no padding, so a 0 pad byte and the flags byte follow the
				// encrypted payload and position grows by 2.
				buffer[currentPosition] = 0;
				buffer[1 + currentPosition] = connection.flags;
				position = 2 + currentPosition;
			}
		}
		else if (connection.encryptFlag != 0) {
			// With a checksum but no encryption only the flags byte is appended.
			buffer[position++] = connection.flags;
		}
	}

    private final void flushPacket() throws OracleException
	{
		try 
		{
            // Any exception from this pre-send call is caught and the packet is still sent.
            connection.flushResultset();
		}
		catch (Exception e) 
		{} // keep going
		
		// Encryption runs before the length is stamped because it moves position past the
		// checksum, padding and trailer bytes.
		if (this.protocolVersion == 6)
			encryptPacket();

		// Write the length of this TNS packet.
        if (connection.legacyProtocol) { // 16-bit packet length
            // The 16-bit form leaves bytes 2 and 3 as resetHeader cleared them; the 32-bit form
            // uses all four bytes.
            buffer[0] = (byte)(position >> 8);
            buffer[1] = (byte)position;
        }
        else { // 32-bit packet length
            buffer[0] = (byte)(position >> 24);
            buffer[1] = (byte)(position >> 16);
            buffer[2] = (byte)(position >> 8);
            buffer[3] = (byte)position;
        }
		
		try
		{
			outputStream.write(buffer, 0, position);
			outputStream.flush();

            // In async mode, remember whether data is already waiting on the input stream.
			if (connection.asyncMode) {
                // Only checks for waiting input and raises pendingInput; it never clears the flag.
                if (connection.socket.getInputStream().available() != 0)
                    connection.pendingInput = true;
            }
		
		} catch (InterruptedIOException e)
        {
            // A timed-out write is reported as error 1018 carrying the text of message 1033; other
            // write failures carry their own message.
            String errorStr = OracleException.getMessageText(1033, null);
            throw new OracleException(1018, errorStr);
        } catch (IOException e)
        {
            throw new OracleException(1018, e.getMessage());
        }
		
		// Leaves position at 0, so callers must run resetHeader before writing again or the next
		// bytes would land in the header.
		position = 0; // ready for a new packet
	}

	// Sends the packet without the pre-send step and without encryption.
	private final void flushPacketRaw() throws OracleException
	{
		// Sends buffer up to position as it stands, so the headroom adjustMaxPayload reserved goes
		// unused here.
		if (connection.legacyProtocol) { // 16-bit packet length
			buffer[0] = (byte)(position >> 8);
			buffer[1] = (byte)position;
		}
		else { // 32-bit packet length
			buffer[0] = (byte)(position >> 24);
			buffer[1] = (byte)(position >> 16);
			buffer[2] = (byte)(position >> 8);
			buffer[3] = (byte)position;
		}	
		try
		{
			outputStream.write(buffer, 0, position);
			outputStream.flush();
		} catch (InterruptedIOException e)
        {
            String errorStr = OracleException.getMessageText(1033, null);
            throw new OracleException(1018, errorStr);
        } catch (IOException e)
        {
            throw new OracleException(1018, e.getMessage());
        }
		position = 0; // ready for a new packet
	}
	
	public final void flushWithReset() throws OracleException
	{
		// Passing true writes no data flags, so the final packet keeps bytes 8 and 9 as they were
		// before it is sent and the header is rearmed for a first packet.
		setDataFlags(flagEnabledThird); // this is the last
		flushPacket();
		resetHeader(flagEnabledFirst);
	}
	
	/**
	 * Same sequence as flushWithReset but through flushPacketRaw, so no pre-send call, no
	 * encryption and no async input check.
	 */
	public final void flushRawWithReset() throws OracleException
	{
		setDataFlags(flagEnabledThird); // this is the last
		flushPacketRaw();
		resetHeader(flagEnabledFirst);
	}
	
	public ConversionContext getPrimaryCharset()
	{
		// Returns the connection's config field as the primary conversion context.
		return this.connection.config;
	}
	
	public ConversionContext getSecondaryCharset()
	{
		// Returns the connection's options field as the secondary conversion context.
		return this.connection.options;
	}
	
	public int getPosition2() throws OracleException{
		throw new UnsupportedOperationException("Method getPosition() not implemented.");
	}
	
	public void setPosition2(int position) throws OracleException
	{
		throw new UnsupportedOperationException("Method setPosition() not implemented.");
	}
} // end class Net8PacketWriter
