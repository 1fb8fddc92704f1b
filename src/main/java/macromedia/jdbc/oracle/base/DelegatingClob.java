/*
 * Wraps another ClobBase and passes reads, writes, truncation, length, close, search and base
 * offset straight to it, unchanged. A subclass can override only the operations it changes and
 * inherit forwarding for the rest, since all state lives in the delegate.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * Base class for Clob wrappers that forward to a delegate Clob.
 * 
 */
public class DelegatingClob extends ClobBase {
	private static String footprint="$Revision$";
    /** Content is stored by the delegate */
    protected ClobBase delegate;

    /**
     * Each other method calls through delegate, so it must be set here and not null.
     */
    public DelegatingClob(ClobBase delegate, BaseExceptions exceptions) {
        super(exceptions);
        UtilDebug.trace("Must supply the Clob to chain to", delegate != null);
        this.delegate = delegate;
    }

    @Override
    public int write2(long offset, char[] data, int index, int length) throws SQLException {
        return delegate.write2(offset, data, index, length);
    }

    @Override
    public void truncate(long length) throws SQLException {
        delegate.truncate(length);
    }

    @Override
    public long getLength() throws SQLException {
        return delegate.getLength();
    }

    /**
     * Closing the wrapper closes the delegate, so both share one lifetime.
     */
    @Override
    public void close() throws SQLException {
        delegate.close();

    }

    @Override
    public int read2(char[] buffer, int bufferOffset, long offset, int length) throws SQLException {
        return delegate.read2(buffer, bufferOffset, offset, length);

    }

    @Override
    public boolean supportsSearch() {
        return delegate.supportsSearch();
    }

    /**
     * Search works only if the delegate supports it; supportsSearch also forwards, so check it
     * first.
     */
    @Override
    public long indexOfString(String pattern, long startFrom) throws SQLException {
        return delegate.indexOfString(pattern, startFrom);
    }

    @Override
    public long getBaseOffset() {
        return delegate.getBaseOffset();
    }
    /** Return the delegate Clob */
    ClobBase getDelegate() {
        return delegate;
    }
}
