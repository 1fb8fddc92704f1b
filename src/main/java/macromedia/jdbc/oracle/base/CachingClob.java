package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * Clob Layer: ClobBase
 */
public class CachingClob extends DelegatingClob {

    static private String footprint =
    "$Revision$";

    /**
     * The inclusive cached range of 1-based character offsets; -1 means no cache.
     */
    private int cacheStart = -1;
    private int cacheEnd = -1;
    private char[] cacheData = null;

    /**
	 * Constructor for CachingClob.
	 * @param clob	The ClobBase to cache
	 * @param exceptions The exception factory
	 */
    public CachingClob(ClobBase clob, BaseExceptions exceptions) {
	super(clob, exceptions);
    }

    /**
     * @see DelegatingClob#read2(char[], int, long, int)
     */
    @Override
    public int read2(char[] buffer, int bufferOffset, long readOffset, int numCharsToRead) throws SQLException {

	ensureCached(readOffset, numCharsToRead);

	// Offsets are used directly as array indexes because the cache reserves index 0.
	System.arraycopy(cacheData,
			 (int) readOffset,
			 buffer,
			 bufferOffset,
			 numCharsToRead);

	return numCharsToRead;
    }

    /**
     * @see DelegatingClob#write2(long, char[], int, int)
     */
    @Override
    public int write2(long writeOffset, char[] buffer, int bufferOffset,
		      int numCharsToWrite) throws SQLException {
	// Clearing the bounds and the array makes the next read reallocate the cache at the current
	// length and reload from the delegate.
	cacheStart = -1; // We're changing the underlying data
	cacheEnd = -1;
	cacheData = null;

	return delegate.write2(writeOffset, buffer, bufferOffset,
			       numCharsToWrite);
    }

    /**
     * Returns the cached data.
     * @return char[]
     */
    protected char[] getCacheData()
    {
	return cacheData;
    }

    /**
     * This method ensures that the cache contains the data indicated
     * by the readOffset and numCharsToRead, reading any region that is
     * not cached yet from the delegate Clob.
     */
    protected void ensureCached(long readOffset, int numCharsToRead)
	throws SQLException
	{

	    UtilDebug.trace("clobOffset must be positive", readOffset > 0l);
	    UtilDebug.trace("numCharsToRead must be non-negative",
			    numCharsToRead >= 0);

	    // Alloc the cache in case it hasn't been
	    allocateCache();

	    // Limit the cache to Integer.MAX_VALUE / 2 characters
	    if (readOffset + numCharsToRead > Integer.MAX_VALUE/2) {
		throw exceptions.createByCode(6066);
	    }


	    int start = (int) readOffset;
	    int end = (int) (readOffset + numCharsToRead); // Exclusive

	    // Determine if we already have any cache
	    if (cacheStart != -1 && cacheEnd != -1) {
		// Check for any unfilled region before the start
		if (start < cacheStart) {
		    int fill = cacheStart - start;

		    if (fill > 0) {
			delegate.read2(cacheData, start, start, fill);
			cacheStart = start;
		    }
		}

		// Check for any unfilled region after the end
		if (end > cacheEnd) {
		    // cacheEnd is inclusive, e.g. cached 1..10 and end 16 fills 11..15.
		    int fillStart = cacheEnd + 1;
		    int fill = end - fillStart;

		    if (fill > 0) {
			delegate.read2(cacheData, fillStart, fillStart,
				       fill);
			cacheEnd = end - 1;
		    }
		}
	    }
	    // No Cache
	    else {
		UtilDebug.trace( "Invalid Cache State",
				 cacheStart == -1 && cacheEnd == -1 );
		int fill = end - start;

		if (fill > 0) {
		    delegate.read2(cacheData, start, start, fill);
		    cacheStart = start;
		    cacheEnd = end - 1;
		}
	    }
	}

    /**
     * Allocate the cache
     * @throws SQLException
     */
    private void allocateCache() throws SQLException {
        if (cacheData == null) {
		int cacheSize;
		try {
		    // The length is read through this object's getLength when the cache is allocated; a
		    // write drops the cache so it is sized again.
		    cacheSize = (int) getLength();
                } catch (Exception e) {
		    throw exceptions.createByCode(6066);
                }
		cacheData = new char[cacheSize + 1]; // Offsets are 1-based, index 0 is unused
        }
    }
}
