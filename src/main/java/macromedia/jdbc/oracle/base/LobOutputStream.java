package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * An <code>OutputStream</code> writing to a given <code>BlobImpl</code>.
 *
*/

public class LobOutputStream extends OutputStream
{
    //-----------------------------------------------------------------
    //				Constructors
    //-----------------------------------------------------------------

    /**
     * Construct a LobOutputStream with the given position.
     * @param owner the <code>BlobImpl</code> that created us
     * @param channel our <code>BlobBase</code> object.
     * @param position our position offset within the Lob; values below 1 start at 1
     * @param lock the object writes synchronize on
     * @param exceptions the exceptions object used to report errors
     */
    public LobOutputStream (BlobImpl owner,
                            BlobBase channel,
                            long position,
                            Object lock,
                            BaseExceptions exceptions)
    {
        this.owner = owner;
        this.channel = channel;
        this.lock = lock;
        this.exceptions = exceptions;

        // LOB positions start at 1, so 0 or a negative start is raised to 1 and the first write
        // lands at the start of the LOB.
        if (position >= 1)
            this.position = position;
        else
            this.position = 1;
    }

    //-----------------------------------------------------------------
    //				OutputStream methods
    //-----------------------------------------------------------------

    /**
     * Writes a byte at the current position.
     * <p>
     * See <code>OutputStream.write ()</code> for details.
     *
     * @exception java.io.IOException on general database error
     */
    @Override
    public void write (int b) throws IOException
    {
        // A single byte goes through the array write so the open check, the lock and the position
        // advance live in one place. The cast keeps only the low 8 bits, e.g. 0x1FF is written as
        // 0xFF.
        byte buffer [] = new byte [1];

        buffer [0] = (byte) b;
        write (buffer, 0, 1);
    }

    /**
     * Writes the whole buffer at the current position.
     *
     * <p>
     * See <code>OutputStream.write(byte [])</code> for details.
     *
     */
    @Override
    public void write (byte [] buffer) throws IOException
    {
        write (buffer, 0, buffer.length);
    }

    /**
     * Writes bytes at the current position to the database
     * and advances the position.
     * <p>
     * See <code>OutputStream.write(byte[], int,int)</code>
     * for details.
     *
     * @exception java.io.IOException on general database error
     */
    @Override
    public void write (byte [] buffer, int offset, int length) throws IOException
    {
        // The open check, the write and the position advance all happen under the shared lock, so
        // two writers on the same lock never write at the same position.
        synchronized (lock)
        {
            ensureOpen ();

            // This comes after ensureOpen, so an empty write to a closed stream still throws. An
            // empty write skips the bounds check and returns at once.
            if (length == 0)
                return;

            if (offset < 0 || offset + length > buffer.length)
            {
                final String argv [] = new String [1];
                argv [0] = new String ("write");
                final Exception e = exceptions.createWithArgs (6069, argv);
                throw new IOException (e.getMessage());
            }

            try
            {
                int result = channel.write (position, buffer, offset, length);

                // The position advances by the count actually written before the short-write
                // check. After a short write, the next call continues after the bytes already
                // stored.
                position += result;

                if (result != length)
                {
                    throw exceptions.createByCode (6079);
                }
            }
            catch (SQLException e)
            {
                // OutputStream methods may only throw IOException, so a SQLException is rewrapped
                // and only its message is kept.
                throw new IOException (e.getMessage());
            }
        }
    }

    /**
     * Closes this stream.
     *
     * @exception java.io.IOException
     */
    @Override
    public void close () throws IOException
    {
        // Closing only drops the channel, so closing twice is harmless and every later write fails
        // in ensureOpen.
        channel = null;
    }

    /**
     * Throws an I/O exception if this stream is closed.
     * @exception java.io.IOException
     */
    void ensureOpen () throws IOException
    {
        // A null channel is the only closed marker.
        if (channel == null)
        {
            final Exception e = exceptions.createByCode (6009);
            throw new IOException (e.getMessage());
        }
    }

    //--------------------------------------------------------------------------------
    //			instances variables
    //--------------------------------------------------------------------------------

    /**
     * The Version control tracker:
     * a unique string that identifies the file and the version.
     */
    private static String footprint = "$Revision$";

    /** Current position in stream */
    private long position;

    /** The blob we are accessing */
    private BlobImpl owner;

    /** The channel written to; null once closed */
    private BlobBase channel;

    /** The object writes synchronize on */
    private Object lock;

    /** The exceptions object we use to generate exceptions */
    private BaseExceptions exceptions;
}
