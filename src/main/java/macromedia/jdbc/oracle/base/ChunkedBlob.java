package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Blob Layer: BlobBase
 */

public class ChunkedBlob extends ChainedBlob {

    static private String footprint =
    "$Revision$";

	/**
	 * Upper bound on the bytes passed to the chained Blob per call.
	 */
	private int chunkSize;

    /**
	 * Constructor for ChunkedBlob.
	 * @param chunkSize   Chunk Size to read/write
	 * @param blob        The Blob to chunk read/write
	 * @param exceptions  To create exceptions to throw
	 */
	public ChunkedBlob(int chunkSize, BlobBase blob, BaseExceptions exceptions)
	{
		super(blob, exceptions);
		this.chunkSize = chunkSize;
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
		int numBytesLeft = numBytesToRead;
		// Each pass advances by the count the chained Blob reports, so short transfers are retried
		// from the new position; a zero return would never end the loop.
		while (numBytesLeft > 0)
		{
			int nextReadBytes = chunkSize;
			if (numBytesLeft < chunkSize)
			{
				nextReadBytes = numBytesLeft;
			}
			int numBytesRead =
				chained.read(buffer, bufferOffset, readOffset, nextReadBytes);
			numBytesLeft -= numBytesRead;
			bufferOffset += numBytesRead;
			readOffset += numBytesRead;
		}
		// The requested count is returned, not a sum of the counts actually transferred.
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
		int numBytesLeft = numBytesToWrite;
		while (numBytesLeft > 0)
		{
			int nextWriteBytes = chunkSize;
			if (numBytesLeft < chunkSize)
			{
				nextWriteBytes = numBytesLeft;
			}
			int numBytesWritten =
				chained.write(
					writeOffset,
					buffer,
					bufferOffset,
					nextWriteBytes);
			numBytesLeft -= numBytesWritten;
			bufferOffset += numBytesWritten;
			writeOffset += numBytesWritten;
		}
		return numBytesToWrite;
	}

	/**
	 * @see BlobBase#getBaseOffset()
	 */
	@Override
	public long getBaseOffset()
	{
		// This layer reports a base offset of 0 instead of asking the chained Blob.
		return 0;
	}

}
