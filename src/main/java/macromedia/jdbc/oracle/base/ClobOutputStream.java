package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.StringUtil;

/**
 * Implementation of <code>OutputStream</code> to write data to a Clob.
 * Each write goes straight to the Clob without buffering.
 */
public class ClobOutputStream extends OutputStream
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
     * This creates an ClobOutputStream object.
     *
     * @param   clob a <code>ClobBase</code> object
     * @param   exceptions the <code>BaseExceptions</code> object
     */
    public ClobOutputStream(BaseClob owner, ClobBase clob, long offset, Object lock, BaseExceptions exceptions)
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

    @Override
    public void write(int b) throws IOException
    {
        // Only the low 8 bits of b are written.
        byte buffer[] = new byte[1];
        buffer[0] = (byte)b;

        write(buffer, 0, 1);
    }

    @Override
    public void write(byte b[]) throws IOException 
    {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException
    {
        // The lock is supplied by the creator, and holding it serialises writes and the offset
        // updates.
        synchronized(lock)
        {
            // A closed stream throws 6009 even for a zero-length write, because this check runs
            // first.
            checkOpen();
            if (len == 0)
                return;
            // Bounds failures raise 6069 with "write" as its argument, rethrown as an IOException.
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
                char [] cBuffer = StringUtil.toChars(b, off, len);
                // cBuffer holds only the len converted characters, so it is read from index 0.
                actual = clob.write2(offset, cBuffer, 0, len);
                // The offset advances by what was actually written. A short write then raises
                // 6079, which the catch below turns into an IOException.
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

    @Override
    public void close() throws IOException
    {
        // Drops only the reference, so later writes fail with 6009. The Clob itself is not closed.
        clob = null;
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
