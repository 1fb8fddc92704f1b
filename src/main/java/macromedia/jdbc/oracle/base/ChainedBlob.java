package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * Blob Layer: BlobBase
 */

public class ChainedBlob extends BlobBase {

    static private String footprint =
    "$Revision$";

	/**
	 * Every operation not overridden here is passed unchanged to this Blob.
	 */
	protected BlobBase chained;

	/**
	 * Constructor for ChainedBlob.
	 * @param chainedBlob The Blob to chain to
	 * @param exceptions  To create exceptions to throw
	 */
	public ChainedBlob(BlobBase chainedBlob, BaseExceptions exceptions)
	{
		super(exceptions);
		// A null chained Blob is only reported through the debug trace and would fail on the first
		// delegated call.
		UtilDebug.trace(
			"Must supply the Blob to chain to",
			chainedBlob != null);
		this.chained = chainedBlob;
	}

	/**
	 * @see BlobBase#getLength()
	 */
	@Override
	public long getLength() throws SQLException
	{
		return chained.getLength();
	}

	/**
	 * @see BlobBase#read(byte[], int, long, int)
	 */
	@Override
	public int read(
		byte[] buffer,
		int bufferOffset,
		long readOffset,
		int numBytesToRead)
		throws SQLException
	{
		return chained.read(buffer, bufferOffset, readOffset, numBytesToRead);
	}

	/**
	 * @see BlobBase#write(long, byte[], int, int)
	 */
	@Override
	public int write(
		long writeOffset,
		byte[] buffer,
		int bufferOffset,
		int numBytesToWrite)
		throws SQLException
	{
		return chained.write(
			writeOffset,
			buffer,
			bufferOffset,
			numBytesToWrite);
	}

	/**
	 * @see BlobBase#truncate(long)
	 */
	@Override
	public void truncate(long length) throws SQLException
	{
		chained.truncate(length);
	}

	/*
	 * @see BlobBase#close()
	 */
	@Override
	public void close() throws SQLException
	{
		chained.close();
	}

	/**
	 * @see BlobBase#supportsSearch()
	 */
	@Override
	public boolean supportsSearch()
	{
		return chained.supportsSearch();
	}

	/**
	 * @see BlobBase#indexOf(byte[], long)
	 */
	@Override
	public long indexOf(byte[] pattern, long start) throws SQLException
	{
		return chained.indexOf(pattern, start);
	}

	/**
	 * @see BlobBase#getBaseOffset()
	 */
	@Override
	public long getBaseOffset()
	{
		return chained.getBaseOffset();
	}

	/**
	 * Method getChained.
	 * @return BlobBase
	 */
	BlobBase getChained()
	{
		return chained;
	}

	/**
	 * @see BlobBase#isValid()
	 */
	@Override
	public boolean isValid()
	{
		return chained.isValid();
	}

}
