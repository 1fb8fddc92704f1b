package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * InputStream over the bytes of a BLOB. Positions in the BLOB start at 1;
 * mark and reset are supported.
 */

public class BlobInputStream
	extends InputStream 
{
	private static String footprint = "$Revision$";
	// The position in the BLOB
	private long position;
	
	// Is used when a reset is issued.
	private long markPosition;
	
	private long length;
	private BlobBase source;
	private BlobImpl locator;
	/** Translate SQL exceptions to implementation specific ones */
	BaseExceptions exceptions;
	public boolean ownsSource;
	public BlobInputStream(BlobImpl locator, BlobBase source, BaseExceptions exceptions)
		throws SQLException 
	{
		super();
		UtilDebug.trace(
			"Must supplay a BaseImplBlob derivative",
			null != source);
		UtilDebug.trace("Must supply an exception generator", exceptions != null);
		this.position = 1;
		// Positions start at 1, so a reset before any mark goes back to the first byte.
		this.markPosition = 1;
		this.locator = locator;
		this.source = source;
		length = source.getLength();
		this.exceptions = exceptions;
	}

	/**
	 * Read a single byte from the stream.
	 *
	 * @return int by the next byte of data, or -1 if the end of the stream is reached.
	 * @exception java.io.IOException if a problem occurs reading the source.
	 */
	@Override
	public int read() throws IOException 
	{
		byte result[] = new byte[1];

		// Positions start at 1, so the stream is exhausted once position passes the length.
		if (position > length)
			return -1;

		try {
			int amount = source.read(result, 0, position, 1);

			// A zero-length read is treated as end of stream.
			if (amount == 0)
				return -1;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
		//Increment in terms of 1 bytes.
		++position;

		return result[0] & 0xFF;
	}

/*
 * Fills buffer with data provide by stream for buffer.length()
 * @param buffer will receive the data
 *@see read(byte[], int, int);
 */	
	@Override
	public int read(byte[] buffer) throws IOException 
	{
		return read(buffer, 0, buffer.length);
	}
/*
 * Reads data from stream into buffer.
 * @param buffer will receive the data
 * @param offset in buffer to first byte to set
 * @param length number of bytes to read
 */	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException 
	{
		//Is current position past end ?
		if (position > this.length)
			return -1;

		//Calculate the amount remaining (For the BLOB where the length is long)
		long remaining = this.length - (position -1);//position starts at 1
		int lim;
		//Determine if the remaining length is greater, less than or equal to the requested length
		if (remaining < Integer.MAX_VALUE) {
			//It is less
			lim = (int) remaining;
			if (length > lim)
				length = lim;
		}

		// A read of no bytes returns 0, as InputStream has it; -1 is for the end alone.
		if (length == 0)
			return 0;

		int amount;
		try {
			//Read the requested data.
			amount = source.read(buffer, offset, position, length);
			//Return -1 if no data was read.
			if (amount == 0)
				return -1;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}

		//Incrementing the source offset
		position += amount;
		
		return amount;
	}

	/**
	 * Closes the stream, closing the source if it is owned by the stream.
	 *@exception java.io.IOException if closing the stream caused a problem.
	 */
	@Override
	public void close() throws IOException 
	{
		try {
			// The source is closed only when ownsSource was set by the creator; otherwise it is
			// left open.
			if(ownsSource)
			{
				source.close();
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public boolean markSupported() 
	{
		return true;
	}

	@Override
	public void mark(int readlimit) 
	{
		// readlimit is ignored; any previous position can be restored.
		markPosition = position;
	}

	@Override
	public void reset() throws IOException
	{
		// markPosition starts at 1, never -1, so reset before mark moves to the first byte.
		if (-1 == markPosition)
			throw new IOException();
			
		position = markPosition;
	}
}
