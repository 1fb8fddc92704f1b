package macromedia.jdbc.oracle.base;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * This implementation of java.sql.Blob wraps a native implementation,
 * conditionally wrapping it in a ChunkedBlob and a SearchableBlob.
 */
public class BlobImpl implements Blob {
	private static String footprint = "$Revision$";

	/**
	 * Returns the underlying (native) Blob implementation
	 * 
	 * @return
	 */
	public BlobBase getNativeBlob() {
		// Follows getChained() through every ChainedBlob layer until it reaches one that is not
		// chained.
		BlobBase blob = nativeBlob;
		while (blob instanceof ChainedBlob)
			blob = ((ChainedBlob) blob).getChained();
		return blob;
	}

	/**
	 * Creates a blob implementation whose search wrapping is deferred
	 * 
	 * @param nativeBlob
	 */
	public BlobImpl(BlobBase nativeBlob, BaseConnection conn, BaseExceptions e) throws SQLException {
		// lazy is true, so the search wrapper is added only on the first position() call.
		this(nativeBlob, conn, true, e);
		connection = conn;
		if (connection != null) {
			this.lockObject = connection;
		} else {
			this.lockObject = this;
		}
	}

	/**
	 * Creates a blob implementation. If <code>lazy</code> is set, wrapping
	 * the native blob for search is deferred until the first search.
	 * 
	 * @param nativeBlob
	 * @param lazy
	 */
	public BlobImpl(BlobBase nativeBlob, BaseConnection conn, boolean lazy, BaseExceptions e)
			throws SQLException {
		UtilDebug.trace("Must supply a native Blob implementation", nativeBlob != null);
		UtilDebug.trace("Must supply a BaseExceptions object", e != null);
		this.nativeBlob = nativeBlob;
		this.wrapPending = lazy;
		exceptions = e;
		inputStream = null;
		outputStream = null;

		connection = conn;
		// Locking on the connection makes blob calls wait for other work on the same connection.
		// Without a connection, the blob locks on itself.
		if (connection != null) {
			this.lockObject = connection;
		} else {
			this.lockObject = this;
		}

		// This runs even when lazy. Chunking is applied now, and only the search wrapping waits
		// for wrapPending.
		wrapNative();
	}

	void setConnection(BaseConnection conn) {
		connection = conn;
		// The lock follows the connection, so every later call synchronizes on conn.
		lockObject = connection;
	}

	/**
	 * Returns the number of bytes in this <code>BLOB</code> object designated
	 * by this <code>BLOB</code> object.
	 * 
	 * @return length of the <code>BLOB</code> in bytes
	 * @exception SQLException
	 *                if there is an error accessing the length of the
	 *                <code>BLOB</code>
	 */
	@Override
	public long length() throws SQLException {
		//If we are using the blob object when the connection is dead
		//then throw SQLException
		synchronized (lockObject) {
			// This fails with 6009 once nativeBlob has been dropped by close() or a connection
			// error, when the connection has no implementation, or when its sqlStateType is 1.
			if (nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.sqlStateType == 1)))
				throw exceptions.createByCode(6009);
			long cnt = 0;
			
			try {
				cnt = nativeBlob.getLength();
			} catch(SQLException sqlex) {
				// After a connection error, nativeBlob is dropped, so every later call fails the
				// guard above instead of reusing the native blob.
				if(connection != null && connection.isConnectionError(sqlex) == true) {
					connection.setActiveStatement((OracleStatement)null);
					nativeBlob = null;
					throw exceptions.createByCode(6150);
				}
				else {
					throw sqlex;
				}
			}
			return cnt;
		}
	}

	/**
	 * Returns as many as <code>length</code> consecutive bytes of this blob,
	 * starting with the byte at <code>position</code>
	 * 
	 * @param position
	 *            the ordinal position of the first byte in the blob to be
	 *            extracted; the first byte is at position 1
	 * @param length
	 *            the number of consecutive byte to be copied
	 * @return a byte array containing up to <code>length</code> consecutive
	 *         bytes from the <code>BLOB</code> starting with the byte at
	 *         <code>position</code>
	 * @exception SQLException
	 *                if there is an error accessing the length of the
	 *                <code>BLOB</code>
	 */
	@Override
	public byte[] getBytes(long position, int length) throws SQLException {
		// Positions are 1-based. Argument checks run before taking the lock.
		if (position <= 0 || length < 0) {
			String[] args = new String[1];
			args[0] = "Blob.getBytes";
			throw exceptions.createWithArgs(6069, args);
		}
		byte[] buf = null;

		synchronized (lockObject) {
			if (nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.sqlStateType == 1)))
				throw exceptions.createByCode(6009);

			// length() locks again on the same object. Java monitors are reentrant, so this
			// nesting does not block.
			long maxLength = length();

			// Starting one byte past the end is allowed and yields an empty array. For example,
			// with length 10 and position 11, 10 is not greater than 10.
			if (position - 1 > maxLength)
				throw exceptions.createByCode(6077);

			// Reads that run past the end are clipped. For example, length 10, position 8 and
			// length 5 give 7 + 5 = 12 > 10, so 3 bytes are read.
			if ((position - 1 + length) > maxLength) {
				try {
					length = (int) (maxLength - (position - 1));
				}
				catch(Exception e) {
					exceptions.createByCode(6065);
				}
			}
			// Even if length is 0, allocate the buffer and read
			buf = new byte[length];
			try {
				nativeBlob.read(buf, 0, position, length);
			} catch (SQLException sqlex) {
				if (connection != null && connection.isConnectionError(sqlex) == true) {
					connection.setActiveStatement((OracleStatement) null);
					nativeBlob = null;
					throw exceptions.createByCode(6150);
				} else {
					throw sqlex;
				}
			}
		}
		return buf;
	}

	/**
	 * Retrieves the <code>BLOB</code> designated by this <code>Blob</code>
	 * instance as a stream.
	 * 
	 * @return a stream containing the <code>BLOB</code> data
	 * @exception SQLException
	 *                if there is an error accessing the <code>BLOB</code>
	 * @see #setBinaryStream
	 */
	@Override
	public InputStream getBinaryStream() throws SQLException {
		InputStream n = null;
	
		synchronized (lockObject) { 
			if (nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.sqlStateType == 1))) {
				throw exceptions.createByCode(6009);
			}
	
			// get the byte lengh and throws sql exception if there is an error
			long len = nativeBlob.getLength();
	
			// An empty blob gets a plain empty stream. It is neither wrapped nor kept in
			// inputStream.
			if (len == 0) {
				return new ByteArrayInputStream(new byte[0]);
			}
	
			InputStream s = new BlobInputStream(this, nativeBlob, exceptions);
			// Transfer ownership
			((BlobInputStream) s).ownsSource = nativeBlob.isValid();
	
			// Buffer the stream if the connection is supposed to
			if (connection != null && connection.implConnection.isBufferingEnabled())
				s = new BufferedInputStream(s, len < 65536 ? (int) len : 65536);
	
			// Wrap our stream in a LobInputStream
			s = new LobInputStream(s, len, connection, exceptions);

			// This closes the stream handed out earlier, so only the latest stream from this Blob
			// stays open.
			setInputStream(s);
			n = inputStream;
		}
		return n;

	}

	/**
	 * Same as getBinaryStream, except that the caller chooses ownsSource through keepOpen.
	 */
	public InputStream openStream(boolean keepOpen) throws SQLException {
		InputStream n = null;
		
		synchronized (lockObject) {
			if (nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.sqlStateType == 1)))
				throw exceptions.createByCode(6009);

			// get the byte lengh and throws sql exception if there is an error
			long len = nativeBlob.getLength();

			if (len == 0) {
				return new ByteArrayInputStream(new byte[0]);
			}

			InputStream s = new BlobInputStream(this, nativeBlob, exceptions);
			// Transfer ownership
			((BlobInputStream) s).ownsSource = keepOpen;

			// Buffer the stream if the connection is supposed to
			if (connection != null && connection.implConnection.isBufferingEnabled())
				s = new BufferedInputStream(s, len < 65536 ? (int) len : 65536);

			// Wrap our stream in a LobInputStream
			s = new LobInputStream(s, len, connection, exceptions);

			setInputStream(s);
			n = inputStream;
		}
		return n;
	}

	/**
	 * Determines the byte position at which the specified byte
	 * <code>pattern</code> begins within the <code>BLOB</code> designated by
	 * this <code>Blob</code> instance.
	 * <p>
	 * The byte values in the arrays constitute a sequence; the whole sequence
	 * must be matched at the same positions consecutively within the
	 * <code>BLOB</code>.
	 * 
	 * @param pattern
	 *            the byte array for which to search
	 * @param start
	 *            the position at which to begin searching; the first position
	 *            is 1.
	 * @return the position at which the pattern begins, else <code>-1</code>.
	 * @exception SQLException
	 *                if there is an error accessing the <code>BLOB</code>
	 */
	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		if (pattern == null || start <= 0) {
			String[] args = new String[1];
			args[0] = "Blob.position";
			throw exceptions.createWithArgs(6069, args);
		}

		// A start equal to the length is accepted; length + 1 is rejected with 6077.
		if (start > length())
			throw exceptions.createByCode(6077);

		// Apply the deferred wrapping of the native blob
		if (wrapPending) {
			// This must be cleared before wrapNative(), because wrapNative adds SearchableBlob
			// only when wrapPending is false.
			wrapPending = false;
			wrapNative();
		}

		long index = -1;

		synchronized (lockObject) {
			if (nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.sqlStateType == 1)))
				throw exceptions.createByCode(6009);
			try {
				index = nativeBlob.indexOf(pattern, start);
			} catch (SQLException sqlex) {
				if (connection != null && connection.isConnectionError(sqlex) == true) {
					connection.setActiveStatement((OracleStatement) null);
					nativeBlob = null;
					throw exceptions.createByCode(6150);
				} else {
					throw sqlex;
				}
			}
		}
		return index;
	}

	/**
	 * Determines the byte position at which the specified <code>Blob</code>
	 * <code>pattern</code> begins within the <code>Blob</code> designated by
	 * this <code>Blob</code> instance
	 * 
	 * @param pattern
	 *            the <code>Blob</code> object designating the
	 *            <code>BLOB</code> value for which to search
	 * @param start
	 *            the position in the <code>BLOB</code> object at which to
	 *            begin searching; the first position is 1
	 * @return the position at which the pattern appears, else -1.
	 * @exception SQLException
	 *                if there is an error accessing the <code>BLOB</code>
	 */
	@Override
	public long position(Blob pattern, long start) throws SQLException {
		if (pattern == null || start <= 0) {
			String[] args = new String[1];
			args[0] = "Blob.position";
			throw exceptions.createWithArgs(6069, args);
		}

		if (start > length())
			throw exceptions.createByCode(6077);

		// Apply the deferred wrapping of the native blob
		if (wrapPending) {
			wrapPending = false;
			wrapNative();
		}

		long index = -1;
		synchronized (lockObject) {
			if (nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.sqlStateType == 1)))
				throw exceptions.createByCode(6009);
			int cnt = 0;
			try {
				// The whole pattern blob is read into memory. Failing to get its length is
				// reported as 6064.
				cnt = (int) pattern.length();
			} catch (Exception e) {
				throw exceptions.createByCode(6064);
			}
			
			try {
				index = nativeBlob.indexOf(pattern.getBytes(1, cnt), start);
			} catch (SQLException sqlex) {
				if (connection != null && connection.isConnectionError(sqlex) == true) {
					connection.setActiveStatement((OracleStatement) null);
					nativeBlob = null;
					throw exceptions.createByCode(6150);
				} else {
					throw sqlex;
				}

			}
		}
	
		return index;
	}

	/**
	 * Writes the given array of bytes to the <code>BLOB</code> designated by
	 * this <code>Blob</code> instance, starting at the position
	 * <code>pos</code>, and returns the number of bytes written.
	 * 
	 * @param pos
	 *            the position in the <code>BLOB</code> object at which to
	 *            start writing; the first position is 1
	 * @param bytes
	 *            the array of bytes to be written to the <code>BLOB</code>
	 *            designated by this <code>Blob</code> instance
	 * @return the number of bytes written
	 * @exception SQLException
	 *                if there is an error accessing the <code>BLOB</code>
	 */
	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		return setBytes(pos, bytes, 0, bytes.length);
	}

	/**
	 * Writes all or part of the given array of bytes to the <code>BLOB</code>
	 * designated by this <code>Blob</code> instance, starting at the position
	 * <code>pos</code>, and returns the number of bytes written. The array
	 * of bytes will be written to the <code>BLOB</code> object starting at the
	 * byte specified by <code>offset</code>. At most <code>len</code> bytes
	 * will be written.
	 * 
	 * @param pos
	 *            the position in the <code>BLOB</code> object at which to
	 *            start writing; the first position is 1
	 * @param bytes
	 *            the array of bytes to be written to the <code>BLOB</code>
	 *            designated by this <code>Blob</code> instance
	 * @param offset
	 *            the offset into the array <code>bytes</code> at which to
	 *            start reading the bytes to be set
	 * @param len
	 *            the number of bytes to be written to the <code>BLOB</code>
	 *            value from the array of bytes <code>bytes</code>
	 * @return the number of bytes written
	 * @exception SQLException
	 *                if there is an error accessing the <code>BLOB</code>
	 */
	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {

		synchronized (lockObject) {
			if (nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.sqlStateType == 1)))
				throw exceptions.createByCode(6009);

			// A zero-length write returns 0 before the argument checks run.
			if (len == 0)
				return 0;

			if (pos <= 0 || (offset < 0) || (offset + len) > bytes.length) {
				String[] args = new String[1];
				args[0] = "setBytes";
				throw exceptions.createWithArgs(6069, args);
			}

			int cnt = 0;
			try {
				// Returns the count reported by the native write.
				return nativeBlob.write(pos, bytes, offset, len);
			} catch (SQLException sqlex) {
				if (connection != null && connection.isConnectionError(sqlex) == true) {
					connection.setActiveStatement((OracleStatement) null);
					nativeBlob = null;
					throw exceptions.createByCode(6150);
				} else {
					throw sqlex;
				}
			}
		}
	}

	/**
	 * Retrieves a stream to be used to write bytes to this <code>Blob</code>
	 * object starting from <code>pos</code>. An <code>OutputStream</code>
	 * object is returned to which data can be written.
	 * 
	 * @param pos
	 *            the position in the <code>BLOB</code> object at which to
	 *            start writing; The first position is 1.
	 * @return a stream to which data can be written
	 * @exception SQLException
	 *                if there is an error accessing the <code>BLOB</code>
	 */
	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		OutputStream n = null;

		synchronized (lockObject) {
			if (nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.sqlStateType == 1)))
				throw exceptions.createByCode(6009);

			if (pos <= 0) {
				String[] args = new String[1];
				args[0] = "setBinaryStream";
				throw exceptions.createWithArgs(6069, args);
			}

			// The stream shares lockObject, so its writes are serialized with calls on this Blob.
			n = new LobOutputStream(this, nativeBlob, pos, lockObject, exceptions);
			// Any earlier output stream from this Blob is closed here.
			setOutputStream( n);
		}
		return n;
	}

	/**
	 * Truncates the <code>BLOB</code> value that this <code>Blob</code>
	 * object represents to be len bytes in length.
	 * 
	 * @param len
	 *            the length, in bytes, to which the <code>BLOB</code> value is
	 *            to be truncated
	 * @exception SQLException
	 *                if there is an error accessing the <code>BLOB</code>
	 */
	@Override
	public void truncate(long len) throws SQLException {

		synchronized (lockObject) {
			if (nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.sqlStateType == 1)))
				throw exceptions.createByCode(6009);

			// Reject lengths out of range
			if (len < 0 || len > length()) {
				String[] args = new String[1];
				args[0] = "truncate";
				throw exceptions.createWithArgs(6069, args);
			}

			try {
				nativeBlob.truncate(len);
			} catch (SQLException sqlex) {
				if (connection != null && connection.isConnectionError(sqlex) == true) {
					connection.setActiveStatement((OracleStatement) null);
					nativeBlob = null;
					throw exceptions.createByCode(6150);
				} else {
					throw sqlex;
				}
			}
		}
	}

	/**
	 * Closes the underlying streams and blob.
	 * 
	 * @exception SQLException
	 *                if closing the native blob fails
	 */
	private void close() throws SQLException {
		// Streams are closed before the native blob. nativeBlob is null afterwards, so later calls
		// fail with 6009.
		setInputStream((InputStream) null);
		setOutputStream((OutputStream) null);
		if (nativeBlob != null) {
			nativeBlob.close();
			nativeBlob = null;
		}
	}

	/**
	 * Order matters: chunking wraps the native blob first, so the search wrapper sees positions
	 * relative to the chunk.
	 */
	private void wrapNative() throws SQLException {
		// Native Blob may indicate an offset at which data storage begins,
		// necessitating chunking data access into this section only.
		int base = (int) nativeBlob.getBaseOffset();
		// The offset is narrowed to int before the check.
		if (base > 0)
			nativeBlob = new ChunkedBlob(base, nativeBlob, exceptions);

		// Add search support unless wrapping is deferred or the native blob has it
		if (!wrapPending && !nativeBlob.supportsSearch())
			nativeBlob = new SearchableBlob(nativeBlob, exceptions);
	}

	/**
	 * Closes the previous input stream and keeps the given one.
	 */
	private void setInputStream(InputStream s) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ioe) {
				// We are closing stream..
				// shouldn't bother about the IOException
				// dont throw an exception.
			}
		}
		inputStream = s;
	}

	/**
	 * Closes the previous output stream and keeps the given one.
	 */
	private void setOutputStream(OutputStream s) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException ioe) {
				// We are closing stream..
				// shouldn't bother about the IOException
				// dont throw an exception.
			}
		}
		outputStream = s;
	}

	/**
	 * This method frees the Blob object and releases the resources. 
	 * @exception SQLException
	 */
	@Override
	public void free() throws SQLException {
		close();
	}

	/**
	 * Not supported; always throws.
	 * @exception SQLException
	 */
	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		
		// not supported
		String[] args = { "Blob.getBinaryStream()" };
		// Always throws 6137, whatever the arguments.
		throw exceptions.createWithArgs(6137,
				args);
	}

	// The native Blob
	private BlobBase nativeBlob;

	// Streams for read/write - keep them around for close
	private InputStream inputStream;

	private OutputStream outputStream;

	// Defers wrapping the native blob for search until the first search
	private boolean wrapPending;

	// Reference to parent connection so we can synchronize
	BaseConnection connection;

	// object to lock on
	Object lockObject;

	BaseExceptions exceptions;
	
}
