package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.DefaultSearchStrategy;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.SingleByteSearchStrategy;
import macromedia.jdbc.oracle.util.UtilSearchStrategy;

/**
 * Blob Layer: BlobBase
 */

public class SearchableBlob extends CachingBlob {

    static private String footprint =
    "$Revision$";

    private UtilSearchStrategy searchStrategy = new DefaultSearchStrategy();

    /**
	 * Constructor for SearchableBlob.
	 * @param chained     The Blob to search
	 * @param exceptions  To create exceptions to throw
	 */
	
    public SearchableBlob(BlobBase chained, BaseExceptions exceptions)
	{
		super(chained, exceptions);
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
	public long indexOf(byte[] pattern, long start)
		throws SQLException
	{
		// We use a different search strategy if the pattern is a single
		// byte.
		UtilSearchStrategy theStrategy = searchStrategy;
		if (pattern.length == 1)
		{
			theStrategy = new SingleByteSearchStrategy();
		}

		// Make sure we can store the start as an offset
		if (start > Integer.MAX_VALUE)
		{
			throw exceptions.createByCode(
				6068);
		}

		// Ensure that the start and length are cached
		ensureCached(start, (int) (getLength() - (start - 1)));

		try
		{
			// The cache array is indexed by 1-based offset, so start is passed as is.
			return theStrategy.searchBytes(
				getCacheData(),
				pattern,
				(int) start);
		}
		catch (OracleException oe)
		{
			throw exceptions.translate(oe);
		}
	}
}
