/*
 * Reads server packets into a fixed buffer of packetSize bytes and serves as the session's default
 * reader. readPacket checks whether the next header and packet lie fully in buf. If they do, it
 * only moves pos; otherwise it shifts the leftover bytes to offset 0, and fillBuffer reads until
 * the whole packet is there. readBytes2 does the socket reads, with the same timeout, marker and
 * encryption handling as ExtendedReader.readInto.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * This class is a subclass of the Net8Reader. It is used to read TTC streams.
 * TTC stream is dealt with as it were an extended SQL*Net stream. The length
 * of each packet is read from its header.
 */
public class SocketPacketReader extends Net8Reader {
	static private String footprint = "$Revision$";

	public SocketPacketReader(Net8Connection connection, boolean useUtf16) {
		super();
		session = connection;
		try {
			stream = connection.socket.getInputStream();

		} catch (Exception e) {
		}
		bufSize = session.packetSize;
		// fillBuffer rejects any packet longer than this buffer.
		buf = new byte[bufSize];
		chunked = useUtf16;
	}
    
	/**
	 * Returns the bytes read and adds them to count. Zero bytes raises error 10403 and end of
	 * stream a connection error; encrypted sessions use readEncryptedPacket and skip those checks.
	 */
	protected int readBytes2(byte[] b, int offset, int length) throws OracleException, SQLException {
        
		int bytesRead = 0;
		if ((session.encryptType != 0) || (session.encryptFlag != 0)) {
			bytesRead = super.readEncryptedPacket(b, offset, length);
			count += bytesRead;
			return bytesRead;
		}
		try {
			bytesRead = stream.read(b, offset, length);
		} catch (InterruptedIOException ex) {
			int timeout = -1;
			try {
				timeout = session.socket.getSoTimeout();
			} catch (Exception e) {
				//preventing a crash here
			}
			//if user defined SocketTimeout, need to throw SQLException has SocketTimeout msg
			if (timeout != session.implConn.connection.queryTimeout)
				throw new SQLException("SOCKETTIMEOUT");
			
			//if it's query timeout send OOB and read again.
			//till we get some data or no more query timeout
			boolean readSuccess = false;
			int retryCount = 5;
			while (!readSuccess) {              
				if (sendMarker() && retryCount > 0) {
					try {
						bytesRead = stream.read(b, offset, length);
						readSuccess = true;
					} catch (InterruptedIOException ignore2) {
						readSuccess = false;
						//reread, go for another loop iteration
					} catch (IOException ie) {
						session.implConn.throwConnectionError();
					}
				} else {//stop if sending marker itself fails                
					session.implConn.throwConnectionError();
				}
				retryCount--;
			}//end while     
		} catch (IOException ex) {
			session.implConn.throwConnectionError();
		}
		if (bytesRead == 0) {
			throw session.exceptions.createByCode(10403);
		}
        
		if (bytesRead == -1)
			session.implConn.throwConnectionError();
        
		count += bytesRead;
		return bytesRead;
	}

	private void fillBuffer() throws OracleException, SQLException {

		// Expects leftover bytes already at offset 0, with limit set to their count. Each read
		// fills only the free space up to bufSize, and bytes past this packet stay in buf for the
		// next call.
		pos = 0;
		limit += readBytes2(buf, limit, bufSize - limit);
		while (limit < session.minHeaderLen) { // not a complete header 
			limit += readBytes2(buf, limit, bufSize - limit);
		}

		int len = readIntAt(0);
		// Example: bufSize 2048 and a length of 3000 raise 10403 before any further read.
		if (len > bufSize) {
			throw session.exceptions.createByCode(10403);
		}
		while (limit < len) {
			limit += readBytes2(buf, limit, bufSize - limit);
		}
		remaining = len;
	}

	/**
	 * Reads the packet header, but does not touch the packet body.
	 */
	@Override
	protected void readPacket() throws OracleException, SQLException {

		int avail = limit - pos; // checking the next packet info. 
		if (avail < session.minHeaderLen) {
			// no data or not enough.  
			// compact the buffer and read next packet

			int k = 0;
			// Fewer than minHeaderLen bytes are left, so the partial header is shifted to offset 0
			// before refilling.
			while (k < avail) {
				buf[k] = buf[pos + k];
				k++;
			}
			limit = avail;
			fillBuffer();
		} else { // have some data
			int len = readIntAt(pos); // packet length

			// Example: pos 1900, length 300, limit 2048: the 148 buffered bytes move to offset 0,
			// and fillBuffer reads the other 152.
			if (len + pos > limit) { // more than we have
				// not all of 'length' is present

				System.arraycopy(buf, pos, buf, 0, avail);
				limit = avail;
				fillBuffer();
			} else {
				// The whole packet is already buffered, so no socket read happens.
				pos += remaining;
				remaining = len;
			}
		}

		// Byte 4 of the 8-byte header is the packet type, kept in msgType.
		msgType = buf[pos + 4];
                
		pos += 8; // skip the TNS header
		remaining -= 8;
        
	}
}
