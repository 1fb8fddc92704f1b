package macromedia.sequelink.ctxt.stmt;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import macromedia.sequelink.ssp.CodecPartialBind;
import macromedia.sequelink.ssp.DiagnosticList;
import macromedia.sequelink.ssp.Message;
import macromedia.sequelink.util.BufferManager;
import macromedia.sequelink.variables.StreamVariable;

/**
 * OutputStream implementation to send data for partial binds.
 */
public class SequeLinkOutputStream extends OutputStream {

	/**
	 * Send data in 30K chunks.
	 */
	private static final int CHUNK = 30000;

	/**
	 * DiagnosticList to add returned errors to.
	 */
	private DiagnosticList diagnosticList;

	/**
	 * Statement context associated with partial bind request.
	 */
	private StatementContext stmtCtxt;

	/**
	 * Buffer used to temporarily store data before sending to server.
	 */
	private byte[] data;

	/**
	 * Number of bytes written into current data buffer.
	 */
	private int bytesWritten;

	/**
	 * Total length of all data to send to server.
	 */
	private int totalLength;

	/**
	 * Number of bytes left to send.
	 */
	private int bytesLeft;

	/**
	 * Number of bytes in current batch.
	 */
	private int batchLength;

	/**
	 * Whether we are still on the first packet to the server.
	 */
	private boolean firstPacket;

	/**
	 * Partial bind codec used to send data
	 */
	private CodecPartialBind codec;

	/**
	 * Whether the stream contained NULL data
	 */
	private int indicator;

	/**
	 * Whether this stream has been closed
	 */
	private boolean closed;

	/**
	 * Get output stream for sending data to stream variable.
	 *
	 * @param v StreamVariable to send data to
	 * @param l DiagnosticList to for reporting errors
	 */
	public SequeLinkOutputStream(StreamVariable v, DiagnosticList l)
	throws SQLException {
		diagnosticList = l;

		stmtCtxt = v.getContext();

		if (v.isNull()) {
			indicator = -1;
			totalLength = 0;
		} else {
			indicator = 0;
			totalLength = v.getTotalLength();
		}

		// A stream is sent in chunks of at most 30000 bytes; for example, 70000 bytes go out as
		// 30000, 30000 and 10000.
		batchLength = Math.min(totalLength, CHUNK);

		bytesLeft = totalLength;

		firstPacket = true;

		codec = stmtCtxt.getSsp().getCodecPartialBind(v, stmtCtxt);

		// A NULL or zero-length value is sent right away with no data buffer, so any later write
		// fails because bytesLeft is 0.
		if (totalLength == 0) {
			// If the total size is now zero we need to send something
			// so the server knows what is happening so just send NULL
			send();
		} else {
			data = BufferManager.GetBuffer();
		}
	}


	/**
	 * Writes the specified byte to this output stream.
	 *
	 * @param b The byte to write
	 */
	public void write(int b)
	throws IOException {
		ensureOpen();

		// Make sure we're not trying to write more data than they indicated
		if (bytesLeft == 0)
			throw new IOException();

		data[bytesWritten++] = (byte) b;
		if (bytesWritten == batchLength) {
			try {
				// Send what we received
				send();
			} catch (SQLException e) {
				throw new IOException(e.toString());
			}

			// Once the final chunk is sent the buffer returns to the pool, and bytesLeft 0 blocks
			// any further write.
			bytesLeft -= batchLength;
			if (bytesLeft > 0) {
				batchLength = Math.min(bytesLeft, CHUNK);
				bytesWritten = 0;
			} else {
				// If we're at the end of the stream return the buffer
				BufferManager.ReturnBuffer(data);
				data = null;
			}
		}
	}



	/**
	 * Writes len bytes from the specified byte array starting at offset off
	 * to this output stream.
	 *
	 * @param b Buffer to write from
	 * @param off starting offset within buffer
	 * @param len number of bytes to write
	 */
	public void write(byte[] b, int off, int len)
	throws IOException {
		ensureOpen();

		// Make sure we're not trying to write more data than they indicated
		if (bytesLeft - bytesWritten < len)
			throw new IOException();

		while (len > 0) {
			// Write data into our buffer
			int num = Math.min(batchLength - bytesWritten, len);
			System.arraycopy(b, off, data, bytesWritten, num);

			bytesWritten += num;
			if (bytesWritten == batchLength) {
				try {
					// Send what we received
					send();
				} catch (SQLException e) {
					throw new IOException(e.toString());
				}

				bytesLeft -= batchLength;
				if (bytesLeft > 0) {
					batchLength = Math.min(bytesLeft, CHUNK);
					bytesWritten = 0;
				} else {
					// If we're at the end of the stream return the buffer
					BufferManager.ReturnBuffer(data);
					data = null;
				}
			}

			len -= num;
			off += num;
		}
	}


	/**
	 * Close this stream.
	 */
	public void close()
	throws IOException {
		// This might be called before the stream is fully written.

		// Return buffer to cache
		if (data != null) {
			BufferManager.ReturnBuffer(data);
			data = null;
		}

		closed = true;
	}



	private void ensureOpen() throws IOException {
		if (closed)
			throw new IOException(Message.Gen.getPrefixedMessage("msg.is.closed"));
	}

	/**
	 * Send partial bind request with current buffer.
	 */
	private void send()
	throws SQLException {
		// The total length goes only in the first packet; later packets send 0 for it.
		// Holds the connection's network mutex so that no other request is sent between the add
		// and the send.
		synchronized (stmtCtxt.getNetMutex()) {
			try {

				// Reset cancel state
				stmtCtxt.preCancel();

				// Total size only needed on first packet
				int totSize = (firstPacket) ? totalLength : 0;

				codec.setTotalSize(totSize);
				codec.setBytesToSend(batchLength);
				codec.setIndicator(indicator);
				codec.setData(data);

				stmtCtxt.add(codec);
				stmtCtxt.send(diagnosticList);

				// Set only after a successful send, so a retry after a failure would still send the
				// total size.
				firstPacket = false;
			} finally {
				// Runs even when the send fails, so the cancel state never stays set.
				stmtCtxt.postCancel();
			}
		}
	}

	/**
	 * Make sure we clean-up if user does not close the stream.
	 */
	protected void finalize()
	throws Throwable {
		// Errors from close are ignored so that finalization of the superclass still runs.
		try {
			close();
		} catch (Throwable t) {
		}
		super.finalize();
	}

}
