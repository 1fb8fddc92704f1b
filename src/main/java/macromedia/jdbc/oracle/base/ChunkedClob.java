package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Clob Layer: ClobBase
 */

public class ChunkedClob extends DelegatingClob {

    static private String footprint =
    "$Revision$";

    /**
     * Maximum number of characters passed to the delegate per call.
     */
    private int chunkSize;

    /**
     * Constructor for ChunkedClob.
     * @param chunkSize   Chunk Size to read/write
     * @param clob        The Clob to chunk read/write
     * @param exceptions  To create exceptions to throw
     */
    public ChunkedClob(int chunkSize, ClobBase clob, BaseExceptions exceptions) {
	super(clob, exceptions);
	this.chunkSize = chunkSize;
    }

    /**
     * @see DelegatingClob#read2(char[], int, long, int)
     */
    @Override
    public int read2(char[] buffer, int bufferOffset, long clobOffset,
		   int numCharsToRead) throws SQLException {
	int numCharsLeft = numCharsToRead;
	// Advances by the count the delegate returns; a delegate that returns 0 would keep this loop
	// running forever.
	while (numCharsLeft > 0) {
	    int nextReadChars = chunkSize;

	    if (numCharsLeft < chunkSize)
		nextReadChars = numCharsLeft;

	    int numCharsRead = delegate.read2(buffer, bufferOffset, clobOffset,
					       nextReadChars);

	    numCharsLeft -= numCharsRead;
	    bufferOffset += numCharsRead;
	    clobOffset += numCharsRead;
	}

	return numCharsToRead;
    }

    /**
     * @see DelegatingClob#write2(long, char[], int, int)
     */
    @Override
    public int write2(long clobOffset, char[] buffer, int bufferOffset,
                  int numCharsToWrite) throws SQLException
    {
	int numCharsLeft = numCharsToWrite;
	// Set once before the loop and only lowered for the last short piece.
	int nextWriteChars = chunkSize;
	while (numCharsLeft > 0) {
	    if (numCharsLeft < chunkSize)
		nextWriteChars = numCharsLeft;

	    int numCharsWritten = delegate.write2(clobOffset, buffer, bufferOffset,
					   nextWriteChars);

	    numCharsLeft -= numCharsWritten;
	    bufferOffset += numCharsWritten;
	    clobOffset += numCharsWritten;
	}
	return numCharsToWrite;
    }

    /**
     * @see ClobBase#getBaseOffset()
     */
    @Override
    public long getBaseOffset()
    {
	return 0;
    }
}
