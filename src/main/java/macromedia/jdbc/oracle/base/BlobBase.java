package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * The base class which represents a Blob.
 * Positions in the Blob start at 1.
 */
public abstract class BlobBase {

    static private String footprint =
    "$Revision$";

	/**
	 * Factory for every SQLException thrown by Blob layers; the constructor expects it to be
	 * non-null.
	 */
	protected BaseExceptions exceptions;

	/**
	 * Constructor.
	 * @param exceptions The factory used to create exceptions
	 */
	public BlobBase(BaseExceptions exceptions)
	{
		UtilDebug.trace(
			"Must supply an exception generator",
			exceptions != null);
		this.exceptions = exceptions;
	}

	/*
	 * Does this Blob support search through indexOf()?
	 * Subclasses that implement the search override this method.
	 */
	public boolean supportsSearch()
	{
		return false;
	}

	/**
	 * Native implementation to search a Blob
	 * @param pattern The pattern to search for
	 * @param start The position in the BLOB to start the search at
	 * @return The matching position or -1 if not found
	 *
	 * Note: This should be implemented by subclasses.
	 * This implementation only throws an exception.
	 */
	public long indexOf(byte[] pattern, long start) throws SQLException
	{
		// Always throws here; only subclasses that return true from supportsSearch provide a
		// search.
		throw exceptions.createByCode(6003);
	}

	/**
	 * Get the base offset. This is used by the stream Input/Output Stream.
	 * @return 0
	 */
	public long getBaseOffset()
	{
		// Offset used by the stream views; subclasses may report a different base.
		return 0;
	}

	/**
	 * Is the Blob handed over to a stream opened on it, so that closing the stream closes the
	 * Blob? The base class keeps the Blob (false).
	 */
	public boolean isValid()
	{
		return false;
	}

	/**
	 * Read data from the Blob.
	 * @param buffer The data buffer which the bytes should be read into
	 * @param bufferOffset The first array element into which a byte is placed
	 * @param blobOffset The position in the BLOB from where the read must begin
	 * @param numBytesToRead The number of bytes to read
	 * @return The number of bytes read
	 */
	public abstract int read(
		byte[] buffer,
		int bufferOffset,
		long blobOffset,
		int numBytesToRead)
		throws SQLException;

	/**
	 * Write data to the Blob.
	 * @param blobOffset The position in the Blob to write to
	 * @param buffer The data to write
	 * @param bufferOffset the first byte in the buffer to write
	 * @param numBytesToWrite The number of bytes to write
	 * @return The number of bytes written
	 */
	public abstract int write(
		long blobOffset,
		byte[] buffer,
		int bufferOffset,
		int numBytesToWrite)
		throws SQLException;

	/**
	 * Change the length of the Blob.
	 * @param length The new length
	 */
	public abstract void truncate(long length) throws SQLException;

	/**
	 * Get the length of the Blob
	 * @return The length
	 */
	public abstract long getLength() throws SQLException;

	/**
	 * Close the Blob.
	 */
	public abstract void close() throws SQLException;
}
