package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

/**
 * Implementation of <code>Writer</code> to write data to a Clob.
 * Each write goes straight to the Clob without buffering.
 */
public class ClobWriter extends Writer
{
    private static String footprint = "$Revision$";

    /**
     * Current position for writing <code>char</code>'s to the underlying
     * Clob object. One-based character position in the Clob.
     */
    private long offset;

    /**
     * Belong to a Clob (owner).
     */
    private BaseClob owner;
    
    /**
     * Underlying Clob object for the stream.
     */
    private ClobBase clob;
    
    private Object lock;
    
    private BaseExceptions exceptions;
    
    private boolean closed;

    /**
     * This creates an ClobWriter object.
     *
     * @param   clob a <code>ClobBase</code> object
     * @param   exceptions the <code>BaseExceptions</code> object
     */
    public ClobWriter(BaseClob owner, ClobBase clob, long offset, Object lock, BaseExceptions exceptions)
    {
        // The offset is one-based, and anything below 1 is treated as 1.
        this.owner = owner;
        this.clob = clob;
        this.lock = lock;
        this.exceptions = exceptions;
        if (offset >= 1)
            this.offset = offset;
        else
            this.offset = 1;
        closed = false;
    }

    /**
     * @see java.io.Writer#write(int)
     */
    @Override
    public void write(int b) throws IOException
    {

    	char buffer[] = new char[1];
        // Only the low 16 bits of b are written.
        buffer[0] = (char)b;

        write(buffer, 0, 1);
    }

    /**
     * @see java.io.Writer#write(char[])
     */
    @Override
    public void write(char b[]) throws IOException 
    {
        write(b, 0, b.length);
    }

    
    /**
     * @see java.io.Writer#write(char[], int, int)
     */
    @Override
    public void write(char b[], int off, int len) throws IOException
    {
        // The lock is supplied by the creator, and holding it serialises writes and the offset
        // updates.
        synchronized(lock)
        {
            // A closed writer throws 6009 even for a zero-length write, because this check runs
            // first.
            checkOpen();
            if (len == 0)
                return;
            if (off < 0 || (off + len) > b.length)
            {
                String [] args = new String[1];
                args[0] = new String("write");
                Exception ex = exceptions.createWithArgs(6069, args);
                throw new IOException(ex.getMessage());
            }
            try
            {
                int actual=0; 

                actual = clob.write2(offset, b, off, len);
                // The offset advances by what was actually written. A short write then raises
                // 6079, rethrown as an IOException.
                offset += actual;
                if(actual != len)
                	throw exceptions.createByCode(6079);
            }
            catch (SQLException se)
            {
                throw new IOException(se.getMessage());
            }
        }
    }

    /**
     * @see java.io.Writer#close()
     */
    @Override
    public void close() throws IOException
    {
        // Drops only the reference, so later writes fail with 6009. The Clob itself is not closed.
        clob = null;
    }

	/**
	 * Nothing is buffered, so there is nothing to flush.
	 * @see java.io.Writer#flush()
	 */
	@Override
	public void flush() throws IOException {
	}

    /**
     * Helper function checks to see if this class's <code>Clob</code> object
     * has been closed.
     *
     * @exception	java.io.IOException
     */
    void checkOpen() throws IOException
    {
        if(clob == null)
        {
            Exception ex = exceptions.createByCode(6009);
            throw new IOException(ex.getMessage());
        }
    }
}
