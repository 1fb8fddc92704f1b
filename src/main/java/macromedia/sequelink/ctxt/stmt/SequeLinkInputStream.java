package macromedia.sequelink.ctxt.stmt;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.sequelink.ssp.CodecPartialFetch;
import macromedia.sequelink.ssp.DiagnosticList;
import macromedia.sequelink.ssp.Message;
import macromedia.sequelink.util.BufferManager;
import macromedia.sequelink.variables.StreamVariable;

/**
 * InputStream implementation to retrieve data for streams.
 */
public class SequeLinkInputStream extends InputStream {

	/**
	 * Buffer for fetching data
	 */
	private byte[] data;

	/**
	 * Amount of data returned from server in last partial fetch
	 */
	private int dataLen;

	/**
	 * Current offset in buffer that has been read
	 */
	private int dataRead;

	/**
	 * Whether this stream has been closed
	 */
	private boolean closed;

	/**
	 * DiagnosticList to add returned errors to
	 */
	private DiagnosticList diagnosticList;

	/**
	 * Statement context associated with partial fetch request
	 */
	private StatementContext stmtCtxt;

	/**
	 * Indicator returned by the last partial fetch; -1 means NULL data,
	 * 0 means no more data to fetch.
	 */
	private int indicator;

	/**
	 * Offset at server for next packet
	 */
	private int offsetAtServer;

	/**
	 * Partial fetch codec used to get data
	 */
	private CodecPartialFetch codec;

	/**
	 * Get input stream for getting data from stream variable.
	 *
	 * @param v StreamVariable to use for getting data
	 * @param l DiagnosticList to for reporting errors
	 */
	public SequeLinkInputStream(StreamVariable v, DiagnosticList l)
	throws SQLException {
		diagnosticList = l;

		// The buffer comes from the shared pool and is returned when the data ends or the stream
		// is closed.
		stmtCtxt = v.getContext();

		data = BufferManager.GetBuffer();

		codec = stmtCtxt.getSsp().getCodecPartialFetch(v, stmtCtxt);

		// Get inital reply
		receive();

		// Check if initial reply was NULL
		// If so, close stream
		if (isNull()) {
			// A NULL column yields a stream that is closed from the start, so every read throws
			// instead of returning -1.
			closed = true;
		}
	}

	/**
	 * Check to see if returned data was NULL
	 */
	public boolean isNull() {
		return indicator == -1;
	}

	// InputStream methods

	/**
	 * Get next byte of data.
	 *
	 * @returns An int between 0 and 255, or -1 if end reached
	 */
	public int read()
	throws IOException {
		// The stream ends only when the buffer is used up and the server's last indicator was 0; a
		// refill can still return zero bytes.
		ensureOpen();

		// If we are at the end of our buffer, we need to refill; a refill may bring no bytes
		while (dataRead == dataLen) {
			// Receive more data. Might be no more data to receive.
			if (indicator == 0)
				return -1;
			// The SQLException is dropped, so the IOException carries no message.
			try {
				receive();
			} catch (SQLException e) {
				throw new IOException();
			}
		}

		// Read in byte and make sure it doesn't come back as a -ve Java value
		return (data[dataRead++] & 0xff);
	}


	/**
	 * Get next len bytes of data.
	 *
	 * @returns Number of valid bytes filled into buf or -1 if end
	 */
	public int read(byte[] buf, int off, int len)
	throws IOException {
		ensureOpen();

		// If we are at the end of our buffer, we need to refill; a refill may bring no bytes
		while (dataRead == dataLen) {
			// Receive more data. Might be no more data to receive.
			if (indicator == 0)
				return -1;
			try {
				receive();
			} catch (SQLException e) {
				throw new IOException();
			}
		}

		// Returns at most what is in the current buffer, so callers may get fewer than len
		// bytes.
		int num = Math.min(dataLen - dataRead, len);
		System.arraycopy(data, dataRead, buf, off, num);
		dataRead += num;

		return num;
	}

	/**
	 * Close this input stream.
	 */
	public void close()
	throws IOException {
		// This might be called before the stream is fully read.
		// No way to drain data that is sitting at the server.

		// Return buffer to cache
		if (data != null) {
			BufferManager.ReturnBuffer(data);
			data = null;
		}

		closed = true;
	}


	private void ensureOpen() throws IOException{
		if (closed)
			throw new IOException(Message.Gen.getPrefixedMessage("msg.is.closed"));
	}

	/**
	 * Get next block of data from server.
	 */
	private void receive()
	throws SQLException {
		// Holds the connection's network mutex so that no other request is sent between the add
		// and the send.
		synchronized (stmtCtxt.getNetMutex()) {
			try {

				// Reset cancel state
				stmtCtxt.preCancel();

				// Reset data buffer
				codec.setData(data, 0, data.length);
				// The server offset advances by the bytes received, for example 0, then 32768
				// after a 32768-byte reply.
				codec.setOffsetAtServer(offsetAtServer);

				stmtCtxt.add(codec);

				stmtCtxt.send(diagnosticList);

				indicator = codec.getIndicator();
				dataLen = codec.getLengthReturned();
				offsetAtServer += dataLen;
				dataRead = 0;
			} finally {

				// This also runs on failure, with the indicator and length of the last reply.
				// An empty piece with more to come keeps the buffer.
				if (indicator == -1 || (indicator == 0 && dataLen == 0)) {
					// If we're at the end of the stream return the buffer
					BufferManager.ReturnBuffer(data);
					data = null;
				}

				// preCancel and postCancel bracket each request on the wire.
				stmtCtxt.postCancel();
			}
		}
	}

	/**
	 * Make sure we clean-up if user does not close the stream.
	 */
	protected void finalize()
	throws Throwable {
		try {
			close();
		} catch (Throwable t) {
		}
		super.finalize();
	}

}
