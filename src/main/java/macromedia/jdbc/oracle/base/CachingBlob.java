package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * Blob Layer: BlobBase
 */

public class CachingBlob extends ChainedBlob {

    static private String footprint =
    "$Revision$";

	/**
	 * Cached region is the inclusive range cacheStart..cacheEnd of 1-based offsets; -1 in either
	 * means nothing is cached yet.
	 */
	private int cacheStart = -1;
	private int cacheEnd = -1;
	/**
	 * Holds the whole Blob, indexed directly by 1-based offset, so a cached byte at offset n lives
	 * at cacheData[n].
	 */
	private byte[] cacheData = null;

    /**
	 * Constructor for CachingBlob.
	 * @param blob        The Blob to cache
	 * @param exceptions  To create exceptions to throw
	 */
	public CachingBlob(BlobBase blob, BaseExceptions exceptions)
	{
		super(blob, exceptions);
	}

	/**
	 * @see macromedia.jdbc.oracle.base.ChainedBlob#read(byte[], int, long, int)
	 */
	@Override
	public int read(
		byte[] buffer,
		int bufferOffset,
		long readOffset,
		int numBytesToRead)
		throws SQLException
	{
		// Read offsets are used as array indexes, so the range must be cached before the copy;
		// numBytesToRead is returned as is, without checking the chained read.
		ensureCached(readOffset, numBytesToRead);
		System.arraycopy(
			cacheData,
			(int) readOffset,
			buffer,
			bufferOffset,
			numBytesToRead);
		return numBytesToRead;
	}

	/**
	 * @see macromedia.jdbc.oracle.base.BlobBase#write(long, byte[], int, int)
	 */
	@Override
	public int write(
		long writeOffset,
		byte[] buffer,
		int bufferOffset,
		int numBytesToWrite)
		throws SQLException
	{
		// Both bounds and the array are dropped, so the next read sizes the cache from the
		// current length.
		cacheStart = -1; // We're changing the underlying data
		cacheEnd = -1;
		cacheData = null;
		return chained.write(writeOffset, buffer, bufferOffset, numBytesToWrite);
	}

	/**
	 * Returns the cached data.
	 * @return byte[]
	 */
	protected byte[] getCacheData()
	{
		return cacheData;
	}

	/**
	 * This method ensures that the cache contains the data indicated
	 * by the readOffset and numBytesToRead, reading any region that is
	 * not cached yet from the chained Blob.
	 */
	protected void ensureCached(long readOffset, int numBytesToRead)
		throws SQLException
	{
		UtilDebug.trace("blobOffset must be positive", readOffset > 0l);
		UtilDebug.trace("numBytesToRead must be non-negative", numBytesToRead >= 0);

		// Alloc the cache in case it hasn't been
		allocateCache();

		// Verify that we can store the cache
		if (readOffset + numBytesToRead > Integer.MAX_VALUE)
		{
			throw exceptions.createByCode(6066);
		}


		int start = (int) readOffset;
		int end = (int) (readOffset + numBytesToRead); // Exclusive

		// Determine if we already have any cache
		if (cacheStart != -1 && cacheEnd != -1)
		{
			// Check for any unfilled region before the start
			if (start < cacheStart)
			{
				// Only the gap below the cached range is read, e.g. cached 10..19 and a request
				// from 4 reads offsets 4..9, which is six bytes.
				int fill = cacheStart - start;
				if (fill > 0)
				{
					chained.read(cacheData, start, start, fill);
					cacheStart = start;
				}
			}

			// Check for any unfilled region after the end
			if (end > cacheEnd)
			{
				// cacheEnd is inclusive, so filling resumes at the next offset; e.g. cached 1..10
				// and end 16 reads 11..15.
				int fillStart = cacheEnd + 1;
				int fill = end - fillStart;
				if (fill > 0)
				{
					chained.read(cacheData, fillStart, fillStart, fill);
					cacheEnd = end - 1;
				}
			}
		}
		// No Cache
		else
		{
			UtilDebug.trace(
				"Invalid Cache State",
				(cacheStart == -1) && (cacheEnd == -1));
			int fill = end - start;
			if (fill > 0)
			{
				chained.read(cacheData, start, start, fill);
				cacheStart = start;
				cacheEnd = end - 1;
			}
		}
	}

	/**
	 * Allocate the cache
	 * @throws SQLException
	 */
	private void allocateCache() throws SQLException
	{
		if (cacheData == null)
		{
			int cacheSize;
			try
			{
				cacheSize = (int) chained.getLength();
			}
			catch (Exception e)
			{
				throw exceptions.createByCode(
					6066);
			}
			// The size is taken from the chained length when the cache is allocated; a write drops
			// the cache so it is sized again.
			cacheData = new byte[cacheSize + 1]; // Offsets are 1-based, index 0 is unused
		}
	}
}
