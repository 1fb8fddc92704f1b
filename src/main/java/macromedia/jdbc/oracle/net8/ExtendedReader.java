/*
 * Reads server packets into a buffer that grows as needed. copyFrom takes over the unread bytes of
 * a SocketPacketReader, and restoreSaved replays them from offset 0. readPacket makes sure the
 * whole packet at pos is buffered, reading more through readInto, then records the type byte and
 * skips the 8-byte header; nextPacket repeats this until a packet carries data. readInto always
 * appends at limit and enlarges buf on demand, so bytes already held never move. Socket access,
 * encryption settings, header length and error factories all come from the shared Net8Connection.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * This class is a subclass of the Net8Reader. It is used to read TTC
 * streams. The TTC stream is dealt with as if it were an extended SQL*Net
 * streams. The size of the extended packet is specified in the packet header.
 */
public class ExtendedReader extends Net8Reader {
	static private String footprint = "$Revision$";

	/**
	 * Value of remaining at copy time, the bytes left of the packet that was current then;
	 * restoreSaved puts it back.
	 */
	protected int savedPos;
	public boolean hasSaved;
    
	/**
	 * buf is not allocated here; copyFrom allocates it on first use, with allowance bytes of extra
	 * room.
	 */
	public ExtendedReader(Net8Connection connection, boolean useUtf16) {
		super();
		session = connection;
		try {
			stream = connection.socket.getInputStream();

		} catch (Exception e) {
		}
		bufSize = session.packetSize;
		chunked = useUtf16;
	}
    
	/**
	 * reader must be a SocketPacketReader, otherwise the cast throws ClassCastException.
	 */
	public void copyFrom(Net8Reader reader, int allowance) throws OracleException, SQLException {

		SocketPacketReader p = (SocketPacketReader) reader;
		if (buf == null)
			buf = new byte[bufSize + allowance];
		int content = p.limit - p.pos;
		System.arraycopy(p.buf, p.pos, buf, 0, content);
		limit = content;
		remaining = p.remaining;
		// remaining counts the bytes left of the current packet, so when it is below limit a
		// following packet starts at offset remaining; its header is completed first so its length
		// can be read, then the rest of it is read. Example: 100 bytes copied, remaining 40 and a
		// length of 80 at offset 40 give end 120, so 20 more bytes are read.
		if (remaining < limit) {
			while (limit - remaining < session.minHeaderLen) {
				int delta = session.minHeaderLen - (limit - remaining);
				limit += readInto(limit, delta);
			}
			int end = remaining + readIntAt(remaining);
			while (limit < end)
				limit += readInto(limit, end - limit); // read next part
		}
		pos = 0;
		savedPos = remaining;
		count = p.count;

		// Empties the source reader so the moved bytes are not delivered a second time.
		p.limit = 0;
		p.pos = 0;
		p.remaining = 0;

		hasSaved = true;
	}

	/**
	 * Rewinds to the first copied byte.
	 */
	public void restoreSaved() {
		pos = 0;
		remaining = savedPos;
		hasSaved = false;
	}
    
	protected int readInto(int offset, int length) throws OracleException, SQLException {
        
		// The copy keeps only buf[0, limit), so callers always pass offset equal to limit; the new
		// array gets one packet of slack.
		if (buf.length < offset + length) {
			byte[] newBuf = new byte[offset + length + bufSize];
			System.arraycopy(buf, 0, newBuf, 0, limit);
			buf = newBuf;
		}

		int bytesRead = 0;

		// Encrypted traffic goes through readEncryptedPacket and is returned without the zero and
		// end-of-stream checks below.
		if ((session.encryptType != 0) || (session.encryptFlag != 0)) {
			bytesRead = super.readEncryptedPacket(buf, offset, length);
			count += bytesRead;
			return bytesRead;
		}
		try {
			bytesRead = stream.read(buf, offset, length);
		} catch (InterruptedIOException ex) {
			// If the socket timeout differs from the connection's query timeout, the timeout is
			// reported as a socket timeout; if they match, it is handled as a query timeout by
			// sending a marker and waiting again.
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
			// Each pass sends a marker before reading; a failed marker, an I/O error or five
			// passes without data end in throwConnectionError.
			int retryCount = 5;
			while (!readSuccess) {
				if (sendMarker() && retryCount > 0) {
					try {
						bytesRead = stream.read(buf, offset, length);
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
		// Zero bytes raises error 10403, and end of stream (-1) raises a connection error.
		if (bytesRead == 0) {
			throw session.exceptions.createByCode(10403);
		}
        
		if (bytesRead == -1)
			session.implConn.throwConnectionError();
        
		count += bytesRead;
		return bytesRead;
	}

	/*
	 * Try to read at least one packet into the buffer.
	 */
	private void fillBuffer() throws OracleException, SQLException {

		// Called only when pos equals limit, so the new packet starts at start; data before it
		// stays in buf.
		int start = limit;
		limit += readInto(limit, bufSize); // normaly read one packet
		while (limit - start < session.minHeaderLen) {
			int delta = session.minHeaderLen - (limit - start);
			limit += readInto(limit, delta);
		}
        
		int len = readIntAt(start);
		int end = start + len;
		// A read can run past this packet; the next packet is then completed too, so limit never
		// stops inside a header or body. Example: start 0, 50 bytes read, length 30 gives end 30;
		// the header at 30 gives nextEnd, and reading goes on to nextEnd.
		if (limit != end) {
			if (limit > end) {
				while (limit - end < session.minHeaderLen) {
					int delta = session.minHeaderLen - (limit - end);
					limit += readInto(limit, delta);
				}
				int nextEnd = end + readIntAt(end);
                
				while (limit < nextEnd) {
					int delta = nextEnd - limit;
					int biteSize = readInto(limit, delta);
					limit += biteSize;
				}
			} else {
				while (limit < end) { // not all of 'length' is present
					int delta = end - limit;
					int biteSize = readInto(limit, delta);
					limit += biteSize;
				}
			}
		}
		remaining = len;
	}

	/**
	 * Reads the packet header, but does not touch the packet body.
	 */
	@Override
	protected void readPacket() throws OracleException, SQLException {
        
		int content = limit - pos;
		if (content == 0) { // no data available
			fillBuffer();
		} else { // have some data
			while (content < session.minHeaderLen) { // not a complete header
				int delta = session.minHeaderLen - content;
				int bites = readInto(limit, delta);
				limit += bites;
				content = limit - pos;
			}
            
			// The length is read at pos only after at least minHeaderLen bytes are present; the
			// loop then reads until the whole packet is buffered.
			int len = readIntAt(pos); // packet length
			if (len + pos > limit) { // more than we have
				int end = pos + len; // packet end
				while (limit < end) { // not all of the packet is present
					int delta = end - limit;
					int biteSize = readInto(limit, delta);
					limit += biteSize;
				} // end of while
			}
            
			pos += remaining; // move to correct new start
			remaining = len;
		}
        
		// Byte 4 of the 8-byte header is the packet type.
		msgType = buf[pos + 4];
        
		pos += 8; // skip the TNS header
		remaining -= 8;
	} //end readPacket

	/**
	 * Discards current data packet in the Net8 stream and reads packets until
	 * one with data is found. A packet of type 12 ends the read with an error.
	 */
	@Override
	protected void nextPacket() throws OracleException, SQLException {

		do {
			readPacket();
			// With hasSaved set, encryption is set up again and the error carries SQLSTATE HY008;
			// otherwise error 6001 is thrown.
			if (msgType == 12) {
				if (hasSaved) {
					session.setupEncryption();
					throw session.exceptions.createWithState(6078, "HY008");
				} else {
					throw session.exceptions.createByCode(6001);
				}
			} else {
				// Two flag bytes follow the header; a packet with nothing after them is skipped by
				// the loop.
				pos += 2; // skipping the datapacketflags.
				remaining -= 2;
			}
		} while (remaining == 0); // no data, look for next packet
	}
}
