package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * The base class which represents a Clob.
 */
public abstract class ClobBase {

    static private String footprint =
    "$Revision$";

	/**
	 * Factory for every SQLException thrown by Clob layers; the constructor expects it to be
	 * non-null.
	 */
	protected BaseExceptions exceptions;

	/**
	 * Constructor.
	 * @param exceptions The factory used to create exceptions
	 */
	public ClobBase(BaseExceptions exceptions)
	{
		UtilDebug.trace(
			"Must supply an exception generator",
			exceptions != null);
		this.exceptions = exceptions;
	}

	/*
	 * Does this Clob support search through indexOfString()?
	 * Subclasses that implement the search override this method.
	 */
	public boolean supportsSearch()
	{
		return false;
	}
	/**
	 * Native implementation to search a Clob
	 * @param pattern The pattern to search for
	 * @param start The position in the CLOB to start the search at
	 * @return The matching position or -1 if not found
	 *
	 * Note: This should be implemented by subclasses.
	 * This implementation only throws an exception.
	 */
	public long indexOfString(String pattern, long start) throws SQLException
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
	 * Read data from the Clob.
	 * @param buffer The data buffer which the characters should be read into
	 * @param bufferOffset The first array element into which a character is placed
	 * @param clobOffset The position in the CLOB from where the read must begin
	 * @param numCharsToRead The number of characters to read
	 * @return The number of characters read
	 */
	public abstract int read2(
		char[] buffer,
		int bufferOffset,
		long clobOffset,
		int numCharsToRead)
		throws SQLException;

	/**
	 * Write data to the Clob.
	 * @param clobOffset The position in the Clob to write to
	 * @param buffer The data to write
	 * @param bufferOffset the first character in the buffer to write
	 * @param numCharsToWrite The number of characters to write
	 */
	public abstract int write2(
		long clobOffset,
		char[] buffer,
		int bufferOffset,
		int numCharsToWrite)
		throws SQLException;

	/**
	 * Change the length of the Clob.
	 * @param length The new length
	 */
	public abstract void truncate(long length) throws SQLException;

	/**
	 * Get the length of the Clob
	 * @return The length
	 */
	public abstract long getLength() throws SQLException;

	/**
	 * Close the Clob.
	 */
	public abstract void close() throws SQLException;

	/**
	 * Can objects of this class support both the Reader and Writer views?
	 * @return true
	 */
	public boolean isSeekable()
	{
		return true;
	}
}
