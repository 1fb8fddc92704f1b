package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.DefaultSearchStrategy;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.SingleCharSearchStrategy;
import macromedia.jdbc.oracle.util.UtilSearchStrategy;

/**
 * Clob wrapper that adds support for indexOfString operations.
 */
public class SearchableClob extends CachingClob
{
	private static String footprint="$Revision$";
    private UtilSearchStrategy searchStrategy;

    /**
     * Construct a SearchableClob to provide searching for the specified character large object
     */
    public SearchableClob(ClobBase clob, BaseExceptions exceptions) 
    {
        super(clob, exceptions);
        searchStrategy = new DefaultSearchStrategy();
    }

    /**
     * This wrapper supports indexOfString operations
     */
    @Override
    public boolean supportsSearch()
    {
        return true;
    }

    /**
     * Finds the provided string in the current value, searching the cached data.
     * @param pattern The search pattern
     * @param position The position to begin the search
     * @return The position of the first matching value or -1 if no match
     */
    @Override
    public long indexOfString(String pattern, long position) throws SQLException {
        UtilSearchStrategy strategy = searchStrategy;
        // A one-character pattern uses the single-character search instead of the default
        // strategy.
        if (pattern.length() == 1) {
            strategy = new SingleCharSearchStrategy();
        }
        // The search works on an int-indexed cache array, so larger start positions are rejected.
        if (position > Integer.MAX_VALUE) {
            throw exceptions.createByCode(6068);

        }
        //Prepare the cache to search
        ensureCached(position, (int)(getLength() - (position - 1)));
        int lim = (int) position;
        char[] patternArray = pattern.toCharArray();

        try {
            // The search runs over the cached characters, starting from position.
            return strategy.searchChars(
                getCacheData(),
                patternArray,
                lim);
        } catch (OracleException e) {
            throw exceptions.translate(e);
        }
    }
}
