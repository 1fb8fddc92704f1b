package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.UtilTempBuffer;
import macromedia.jdbc.oracle.util.ByteSink;

/**
 * Blob Layer: BlobBase
 * A BlobBase wrapping a stream or a buffer.
 */

public class StreamBlob extends BlobBase {

    static private String footprint =
    "$Revision$";

	private UtilTempBuffer buffer;

	/**
	 * Constructor for StreamBlob over an existing buffer.
	 */
	public StreamBlob(BaseExceptions exceptions, UtilTempBuffer buffer)
        throws SQLException
	{
		super(exceptions);
		this.buffer = buffer;
	}

	/**
	 * Constructor for StreamBlob that copies the whole stream into a buffer.
	 */
	public StreamBlob(BaseExceptions exceptions, InputStream stream)
        throws SQLException
	{
		super(exceptions);
        try {

		    // Offsets into the ByteSink are 0-based, unlike the 1-based offsets of the Blob
		    // methods.
		    buffer = new ByteSink(2048);

		    int maxBuffer = 1024;
		    byte[] tempBuffer = new byte[maxBuffer];

		    int numRead = stream.read(tempBuffer);
		    long blobOffset = 0;

		    // Reads until end of stream; each chunk is appended at the running offset, so the
		    // buffer ends up holding the whole stream.
		    while (numRead != -1)
		    {
			    buffer.writeRange(blobOffset, tempBuffer, 0, numRead);
			    blobOffset += numRead;
			    numRead = stream.read(tempBuffer);
		    }
        }
        catch (Exception e) {
            throw exceptions.translate(e);
        }

	}

	/**
	 * @see BlobBase#supportsSearch()
	 */
	@Override
	public boolean supportsSearch()
	{
		return true;
	}

	/**
	 * @see macromedia.jdbc.oracle.base.BlobBase#indexOf(byte[], long)
	 */
	@Override
	public long indexOf(byte[] pattern, long start) throws SQLException
	{
		long length = getLength();

        // Converts the 1-based start to a 0-based buffer index; matchStart tracks where the
        // current candidate match began.
        long read = start - 1;
		int patOff = 0;
		int patLen = pattern.length;
		long matchStart = read;

		try
		{
			while (patOff < patLen)
			{
				if (read == length)
					return -1; // read all the data. No match.
				if (pattern[patOff++] != buffer.readByte(read++))
				{ // reset the search to the next starting point. Not an efficient algo.
                    patOff = 0;
                    byte firstByte = pattern[patOff++];
                    // On a mismatch the scan restarts one byte after the previous candidate, then
                    // skips forward to the next byte equal to the pattern's first byte.
                    read = matchStart + 1;

                    // next starting point && do I match the starting char
                    do {
                        if (read == length)
                            return -1; // read all the data. No match.
                    } while (firstByte != buffer.readByte(read++));

                    // read already points past the matched first byte, so the candidate starts one
                    // position back.
                    matchStart = read-1;
				}

			}
		}
		catch (Exception e)
        {
            throw exceptions.translate(e);
        }

		/*
		 * pattern matched; return its 1-based position.
		 */
		return matchStart + 1;
	}

	/**
	 * @see macromedia.jdbc.oracle.base.BlobBase#read(byte[], int, long, int)
	 * In this class the readOffset starts from 1 to length.
	 */
	@Override
	public int read(
		byte[] buffer,
		int bufferOffset,
		long readOffset,
		int numBytesToRead)
		throws SQLException
	{
        try 
        {
		    // Blob offsets are 1-based and the buffer is 0-based, so offset 1 maps to index 0.
		    return this.buffer.readRange(readOffset - 1,
				buffer, bufferOffset, numBytesToRead);
        }
        catch (OracleException oe) 
        {
            throw exceptions.translate(oe);
        }
	}

    @Override
    public int write(long writeOffset, byte[] buffer,
		int bufferOffset, int numBytesToWrite) throws SQLException
{
    try 
    {
		return this.buffer.writeRange(writeOffset - 1, 
            buffer, bufferOffset, numBytesToWrite);
    }
    catch (OracleException oe) 
    {
        throw exceptions.translate(oe);
    }
}

	@Override
	public void truncate(long length) throws SQLException
	{
        try 
        {
		    buffer.truncate(length);
        }
        catch (OracleException oe) 
        {
            throw exceptions.translate(oe);
        }
	}

	@Override
	public long getLength() throws SQLException
	{
		return buffer.size();
	}

	@Override
	public void close() throws SQLException
	{
        try 
        {
		    // Closing sets the buffer size to 0.
		    buffer.setSize(0);
        }
        catch (OracleException oe) 
        {
            throw exceptions.translate(oe);
        }
	}

}
