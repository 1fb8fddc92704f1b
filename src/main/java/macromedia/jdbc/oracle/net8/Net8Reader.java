package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Arrays;

import macromedia.jdbc.oracle.base.BlockCachedClob;
import macromedia.jdbc.oracle.util.ByteSink;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.ConversionState;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * This abstract class provides basic reading functionality (e.g. 
 * methods to read bytes, shorts, integers, longs, and Strings).
 * Subclasses must implement the abstract method readPacket() that is 
 * used to input the packets that store the underlying data.
 */
public abstract class Net8Reader
{

	private static String footprint = "$Revision$";

	/**
	 * Net8 session using this stream
	 */
	protected Net8Connection session;

	/**
	 * Pointer to current read location in buf
	 */
	protected int pos;

	/**
	 * Width of valid data in buf
	 */
	protected int limit;
    
    /**
     * Number of remaining bytes in packet of protocol data
     */
    public int remaining;

	/**
	 * Buffer used for processing of protocol messages.
	 */
	protected byte[] buf;

	/**
	 * Size of buf in bytes.
	 */
	protected int bufSize;

    /**
     * Message type of the current packet being read.
     */
    protected int msgType;

	/**
	 * Encoded chunked data from the packet come as
	 * 254, <data-length>, <data>
	 * ...
	 * <data-length>==0 marks the end
	 */
	protected boolean chunked;

	/**
	 * Canned byte array to avoid repeated allocation for byte[] len=0.
	 */
	protected static byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Growth factor for chunk buffers
	 */
	protected final int DEFAULT_SIZE = 8;

    /**
     * Count kept for callers, reset with resetCount().
     */
    protected int count = 0;

	/**
	 * The underlying InputStream, if any, for buffering network traffic.
	 */
	protected InputStream stream;

	/**
	 * Reads the next packet from the network into buf.
	 */
	protected abstract void readPacket() throws OracleException, SQLException;

	/**
	 * Sets the size of the input buffer.
	 * @param size input buffer size in bytes
	 */
	public void setBufferSize(int size)
	{
		// The buffer is replaced only when its size changes, and any bytes it held are lost.
		if (size != bufSize)
		{
			bufSize = size;
			buf = new byte[bufSize];
		}
	}

	/**
	 * Returns an integer read at the given buffer offset.
	 *
	 * @param at offset into buf
	 * @return integer value read from at
	 */
	public int readIntAt(int at)
	{
		int v;
		if (session.legacyProtocol)
		{
			v = ((buf[at] & 0xFF) << 8) +
				(buf[at + 1] & 0xFF);
		}
		else
		{
			// The top byte is not masked, so its sign carries into the result.
			v = (buf[at] << 24) +
				((buf[at + 1] & 0xFF) << 16) +
				((buf[at + 2] & 0xFF) << 8) +
				(buf[at + 3] & 0xFF);
		}
		return v;

	}

    /**
     * Resets the count to 0.
     */
    public void resetCount()
	{
        count = 0;
    }
	

    /**
     * Returns the count since it was created or the last resetCount() call.
     */
    public int getCount()
	{
        return count;
    }

	/**
	 * Returns the encoding used to semantic bytes.
	 *
	 * @return the object that handles conversion between SQL and Java
	 */
	public ConversionContext getCharset()
	{
		return session.config;
	}

	/**
	 * Returns the encoding used by the server to talk to the client.
	 *
	 * @return the object that handles conversion between SQL and Java
	 */
	public ConversionContext getServerCharset()
	{
		return session.options;
	}

    /**
     * Returns the message type of the current packet.
     */
    public int getMsgType()
	{
        return msgType;
    }

	//
	//-----------------------------------------------------------------------
	// Reading Methods
	//-----------------------------------------------------------------------
	//


    /**
     * Reads a by byte, one byte at a time. This is a low level method and
     * the basis for many others. It MUST check the remaining number of
     * bytes in the buffer, call nextPacket() when needed. 
	 * The combination of remaining/nextPacket() acts as
     * the end of stream mechanism.
     */
    public byte readByte() throws OracleException, SQLException
    {
        // fetch next packet when this packet is consumed
        if (remaining == 0)
		{
			//this call will guarantee there is at least one
			nextPacket();
		}
        
        // When remaining is 0, this relies on nextPacket leaving pos at a byte with at least one
        // byte remaining.
        byte b = buf[pos];        
        pos += 1;
        remaining -= 1;
        return b;
    }
    
    /**
     * Skips to the next byte, one byte at a time.
     */
    public void skipByte() throws OracleException, SQLException
    {

        // fetch next packet when this packet is consumed
        if (remaining == 0)
		{
			nextPacket();
		}
        pos++;
        remaining--;

    }

    /**
     * Reads a signed 16 bit number encoded in 0, 1, or 2 bytes.
	 * @return signed integer 16 bits at most
     */
    public final short readSB2() throws OracleException, SQLException {
        short v = 0;
        // The fast path reads straight from buf only when enough bytes for the longest encoding
        // are left in this packet; otherwise each byte goes through readByte so a packet boundary
        // can be crossed.
        if (remaining >= 3)
		{
			switch (buf[pos++]) {
			case (byte)0x00:
				remaining -= 1;
                v = 0;
                break;
			case (byte)0x81:
				remaining -= 2;
                // In the 0x8n forms the high bit of the indicator marks a negative value whose
                // magnitude follows in n bytes.
                v = (short)-(buf[pos++] & 0xFF);
                break;
		    case (byte)0x82:
				remaining -= 3;
                v = (short)-((buf[pos++]<<8) + (buf[pos++] & 0xFF));
                break;
			case (byte)0x01:
				remaining -= 2;
                v = (short)(buf[pos++] & 0xFF);
                break;
			case (byte)0x02:
				remaining -= 3;
                v = (short)((buf[pos++]<<8) + (buf[pos++] & 0xFF));
                break;
			default:
				UtilDebug.trace("Unexpected length indicator for readB2",false);
                break;
			}
        } 
		else
        {
			switch (readByte()) {
			case (byte)0x00:
                v = 0;
                break;
			case (byte)0x81:
                v = (short)-(readByte() & 0xFF);
                break;
		    case (byte)0x82:
                v = (short)-((readByte()<<8) + (readByte() & 0xFF));
                break;
			case (byte)0x01:
                v = (short)(readByte() & 0xFF);
                break;
			case (byte)0x02:
                v = (short)((readByte()<<8) + (readByte() & 0xFF));
                break;
			default:
				UtilDebug.trace("Unexpected length indicator for readB2",false);
                break;
			}
            
        }
        return v;       
    }
    
    /**
     * Skip a signed 16 bit number encoded in 0, 1, or 2 bytes.
     */
    public final void skipSB2() throws OracleException, SQLException 
    {
        if (remaining >= 3)
		{
			switch (buf[pos++]) {
			case (byte)0x00:
                //value is 0 
				remaining -= 1;
                break;
			case (byte)0x81:
                //value is one byte
				remaining -= 2;
                pos ++;
                break;
		    case (byte)0x82:
                //value is two bytes
				remaining -= 3;
                pos +=2;
                break;
			case (byte)0x01:
                //value is one byte
				remaining -= 2;
                pos++;
                break;
			case (byte)0x02:
                //value is two bytes
				remaining -= 3;
                pos+= 2;
                break;
			default:
				UtilDebug.trace("Unexpected length indicator for readB2",false);
                break;
			}
        } 
		else
        {
			switch (readByte()) {
			case (byte)0x00:
                break;
			case (byte)0x81:
                //value is one byte
                skipByte();
                break;
		    case (byte)0x82:
                //value is two bytes
                skipByte();
                skipByte();
                break;
			case (byte)0x01:
                //value is one byte
                skipByte();
                break;
			case (byte)0x02:
                //value is two bytes
                skipByte();
                skipByte();
                break;
			default:
				UtilDebug.trace("Unexpected length indicator for readB2",false);
                break;
			}
        }
    }

    /**
     * Reads a unsigned short encoded in 0, 1, or 2 bytes.
     */
    public final int readUB2() throws OracleException, SQLException 
    {
		int v = 0;
			
		switch (readByte())
		{
		case (byte)0x00:
			v = 0;
			break;
		case (byte)0x81:
			v = -(readByte() & 0xFF);
			break;
		case (byte)0x82:
			v = -(((readByte() & 0xFF) << 8) + (readByte() & 0xFF));
			break;
		case (byte)0x01:
			v = readByte() & 0xFF;
			break;
		case (byte)0x02:
			v = ((readByte() & 0xFF) << 8) + (readByte() & 0xFF);
			break;
		default:
			UtilDebug.trace("Unexpected length indicator for readUB2",false);
			break;
		}
		// Masking to 16 bits turns a negative encoding into its two's-complement unsigned form;
		// for example 0x81 0x01 gives -1, which is returned as 65535.
		return v & 0xFFFF;
    }

    /**
     * Skip a UB2 in the input buffer.
     */
    public final void skipUB2() throws OracleException, SQLException 
    {
		switch (readByte())
		{
		case (byte)0x00:
			//no more bytes
			break;
		case (byte)0x81:
            //a single byte follows
			skipByte();
			break;
		case (byte)0x82:
            //a short follows
            skip(2);
			break;
		case (byte)0x01:
            //a single byte follows
			skipByte();
			break;
		case (byte)0x02:
            // a short follows
            skip(2);
			break;
		default:
			UtilDebug.trace("Unexpected length indicator for readUB2",false);
			break;
		}
    }

	/**
     * Skip a B2 in the input buffer, length followed by data
	 * 0x00, [one byte len], [two byte len]
     */
    public void skipBytes() throws OracleException, SQLException 
    {
		// Shorter than skipChunked, assumes no chunked bit
        if (remaining >= 3)
		{
			switch (buf[pos++]) {
			case (byte)0x00:
				// No more bytes
				remaining -= 1;
				break;
			case (byte)0x81:
			case (byte)0x01:
				// One byte length
                remaining -= 2;
                pos += 1;
				break;
			case (byte)0x82:
			case (byte)0x02:
				// two byte length
				remaining -= 3;
                pos += 2;
				break;
			default:
				UtilDebug.trace("Unexpected length indicator for skipB2",false);
				break;
			}
		} else
		{
			switch (readByte())
			{			
			case (byte)0x00:				
				break;
			case (byte)0x81:
			case (byte)0x01:
				readByte();
				break;
			case (byte)0x82:
			case (byte)0x02:
				readByte();
				readByte();
				break;
			default:
				UtilDebug.trace("Unexpected length indicator for readB4",false);
				break;
			}
		}
    }

    /**
     * Reads an unsigned int encoded in 0-4 bytes.
     */
    public final int readUB4() throws OracleException, SQLException {
        int v;
        if (remaining >= 5)
		{		
			switch (buf[pos++])
			{
			case (byte)0x00:
				remaining -= 1;
                v = 0;
                break;
			case (byte)0x01:
				remaining -= 2;
                v = (int)(buf[pos++] & 0xFF);
                break;
	        case (byte)0x02:
				remaining -= 3;
				v = ((int)(buf[pos++] & 0xFF) << 8) +
				(int)(buf[pos++] & 0xFF);
                break;
			case (byte)0x03:
				remaining -= 4;
				v = (int)(buf[pos++] & 0xFF) << 16 | 
				(int)(buf[pos++] & 0xFF) << 8 | 				
				(int)(buf[pos++] & 0xFF);   
                break;
			case (byte)0x04:
				remaining -= 5;
				v = (int)(buf[pos++] & 0xFF) << 24 |
				(int)(buf[pos++] & 0xFF) << 16 |
				(int)(buf[pos++] & 0xFF) << 8 | 				
				(int)(buf[pos++] & 0xFF);   
                break;
			default:
				UtilDebug.trace("Unexpected length indicator for readB4",false);
                v = 0;
                break;
			}
        } 
		else
        {
			switch (readByte())
			{
			case (byte)0x00:
                v = 0;
                break;
			case (byte)0x01:
                v = (int)(readByte() & 0xFF);
                break;
	        case (byte)0x02:
				v = ((int)(readByte() & 0xFF) << 8) +
					(int)(readByte() & 0xFF);
                break;
			case (byte)0x03:
				v = ((int)(readByte() & 0xFF) << 16) |
					 ((int)(readByte() & 0xFF) << 8) |
					 (int)(readByte() & 0xFF);
                break;
			case (byte)0x04:
				v = ((int)(readByte() & 0xFF) << 24) |
					((int)(readByte() & 0xFF) << 16) |
					((int)(readByte() & 0xFF) << 8) |
					(int)(readByte() & 0xFF);
                break;
			default:
				UtilDebug.trace("Unexpected length indicator for readB4",false);
                v = 0;
                break;
			}
        }
        return v;
    }


    /**
     * Skip a UB4 in the input buffer.
     */
    public final void skipB4() throws OracleException, SQLException 
    {
        if (remaining >= 5)
		{
			switch (buf[pos++])
			{
			case (byte)0x00:
				// Zero bytes
				remaining -= 1;
                break;
			case (byte)0x01:
				remaining -= 2;
                pos += 1;
				break;
			case (byte)0x02:
				remaining -= 3;
                pos += 2;
				break;
			case (byte)0x03:
				remaining -= 4;
                pos += 3;
				break;
			case (byte)0x04:
				// Four bytes
				remaining -= 5;
                // The four-byte case falls through into the trace after skipping correctly, so it
                // logs an unexpected-indicator message even on valid input.
                pos += 4;
				// falls through to the trace
			default:
				//using UtilDebug.trace instead of exception
				UtilDebug.trace("Unexpected length indicator for skipB4",false);
				break;
			}
        } 
		else
        {
			switch (readByte())
			{

			case (byte)0x00:
				// Zero bytes
				break;
			case (byte)0x01:
				readByte();
				break;
			case (byte)0x02:
				readByte();
				readByte();
				break;
			case (byte)0x03:
				readByte();
				readByte();
				readByte();
				break;
			case (byte)0x04:
				readByte();
				readByte();
				readByte();
				readByte();
				break;
			default:
				UtilDebug.trace("Unexpected length indicator for readB4",false);
				break;

			}
        }
    }
        

    
    public final long readSB4() throws OracleException, SQLException {
        long v;
        switch (readByte()) {
        case (byte)0x00:
            v = 0;
            break;
        case (byte)0x81:
            v = -(readByte() & 0xFF);
            break;
        case (byte)0x82:
            v = -(((readByte() & 0xFF) << 8) + (readByte() & 0xFF));
            break;
        case (byte)0x83:
            v = -(((readByte() & 0xFF) << 16) | 
				((readByte() & 0xFF) << 8) | 				
				(readByte() & 0xFF));
            break;
        case (byte)0x84:
            // The long casts keep a top byte of 0x80 or more from sign-extending before the value
            // is negated.
            v = -(((long)(readByte() & 0xFF) << 24) | 
				((long)(readByte() & 0xFF) << 16 )| 
				((long)(readByte() & 0xFF) << 8) | 
				(readByte() & 0xFF)); 
            break;

        case (byte)0x01:
            v = (long)(readByte() & 0xFF);
            break;
        case (byte)0x02:
            // Only the one-, four- and eight-byte forms are built as long; the two- and three-byte
            // forms fit in an int without overflow.
            v = ((readByte() & 0xFF) << 8) + (readByte() & 0xFF);
            break;
        case (byte)0x03:
            v = (readByte() & 0xFF) << 16 | 
				((readByte() & 0xFF) << 8) | 				
				(readByte() & 0xFF);
            break;
        case (byte)0x04:
            v = ((long)(readByte() & 0xFF) << 24) | 
				((long)(readByte() & 0xFF) << 16 )| 
				((long)(readByte() & 0xFF) << 8) | 
				(readByte() & 0xFF); 
            break;
        default:
            UtilDebug.trace("Unexpected length indicator for readB4",false);
            v = 0;
            break;
        }
        return v;
    }



    /**
     * Skip a SB4 in the input buffer.
     */
    public final void skipSB4() throws OracleException, SQLException 
    {
        if (remaining >= 5)
		{
			switch (buf[pos++])
			{
			case (byte)0x00:				 
				remaining -= 1;
                break;
			case (byte)0x81:
			case (byte)0x01:				 
				remaining -= 2;
                pos += 1;
				break;
			case (byte)0x82:
			case (byte)0x02:
				remaining -= 3;
                pos += 2;
				break;
			case (byte)0x83:
			case (byte)0x03:
				remaining -= 4;
                pos += 3;
				break;
			case (byte)0x84:
			case (byte)0x04:
				remaining -= 5;
                pos += 4;
				// falls through to the trace
			default:				 
				UtilDebug.trace("Unexpected length indicator for skipSB4",false);
				break;
			}
        } 
		else
        {
			switch (readByte())
			{
			case (byte)0x00:
				break;
			case (byte)0x81:
			case (byte)0x01:
				readByte();
				break;
			case (byte)0x82:
			case (byte)0x02:
				readByte();
				readByte();
				break;
			case (byte)0x83:
			case (byte)0x03:
				readByte();
				readByte();
				readByte();
				break;
			case (byte)0x84:
			case (byte)0x04:
				readByte();
				readByte();
				readByte();
				readByte();
				break;
			default:
				UtilDebug.trace("Unexpected length indicator for readB4",false);
				break;
			}
        }
    }


    public final long readSB8() throws OracleException, SQLException {
        long v;
        switch (readByte()) {
        case (byte)0x00:
            v = 0;
            break;
        case (byte)0x81:
            v = -(readByte() & 0xFF);
            break;
        case (byte)0x82:
            v = -(((readByte() & 0xFF) << 8) + (readByte() & 0xFF));
            break;
        case (byte)0x83:
            v = -(((readByte() & 0xFF) << 16) | 
				((readByte() & 0xFF) << 8) | 				
				(readByte() & 0xFF));
            break;
        case (byte)0x84:
            v = -(((long)(readByte() & 0xFF) << 24) | 
				((long)(readByte() & 0xFF) << 16 )| 
				((long)(readByte() & 0xFF) << 8) | 
				(readByte() & 0xFF)); 
            break;
        case (byte)0x85:
            v = -(((long)(readByte() & 0xFF) << 32) |
                ((long)(readByte() & 0xFF) << 24) | 
                ((long)(readByte() & 0xFF) << 16) | 
                ((long)(readByte() & 0xFF) << 8) |
                (readByte() & 0xFF));
            break;
        case (byte)0x86:
            v = -(((long)(readByte() & 0xFF) << 40) |
                ((long)(readByte() & 0xFF) << 32) | 
                ((long)(readByte() & 0xFF) << 24) | 
                ((long)(readByte() & 0xFF) << 16) | 
                ((long)(readByte() & 0xFF) << 8) |
                (readByte() & 0xFF));
            break;
        case (byte)0x87:
            v = -(((long)(readByte() & 0xFF) << 48) |
                ((long)(readByte() & 0xFF) << 40) |
                ((long)(readByte() & 0xFF) << 32) | 
                ((long)(readByte() & 0xFF) << 24) | 
                ((long)(readByte() & 0xFF) << 16) | 
                ((long)(readByte() & 0xFF) << 8) |
                (readByte() & 0xFF));
            break;
        case (byte)0x88:
            v = -(((long)(readByte() & 0xFF) << 56) |
                ((long)(readByte() & 0xFF) << 48) |
                ((long)(readByte() & 0xFF) << 40) |
                ((long)(readByte() & 0xFF) << 32) | 
                ((long)(readByte() & 0xFF) << 24) | 
                ((long)(readByte() & 0xFF) << 16) | 
                ((long)(readByte() & 0xFF) << 8) |
                (readByte() & 0xFF));
            break;
        case (byte)0x01:
            v = (long)(readByte() & 0xFF);
            break;
        case (byte)0x02:
            v = ((readByte() & 0xFF) << 8) + (readByte() & 0xFF);
            break;
        case (byte)0x03:
            v = (readByte() & 0xFF) << 16 | 
				((readByte() & 0xFF) << 8) | 				
				(readByte() & 0xFF);
            break;
        case (byte)0x04:
            v = ((long)(readByte() & 0xFF) << 24) | 
				((long)(readByte() & 0xFF) << 16 )| 
				((long)(readByte() & 0xFF) << 8) | 
				(readByte() & 0xFF); 
            break;
        case (byte)0x05:
            v = ((long)(readByte() & 0xFF) << 32) |
                ((long)(readByte() & 0xFF) << 24) | 
                ((long)(readByte() & 0xFF) << 16) | 
                ((long)(readByte() & 0xFF) << 8) |
                (readByte() & 0xFF);
            break;
        case (byte)0x06:
            v = ((long)(readByte() & 0xFF) << 40) |
                ((long)(readByte() & 0xFF) << 32) | 
                ((long)(readByte() & 0xFF) << 24) | 
                ((long)(readByte() & 0xFF) << 16) | 
                ((long)(readByte() & 0xFF) << 8) |
                (readByte() & 0xFF);
            break;
        case (byte)0x07:
            v = ((long)(readByte() & 0xFF) << 48) |
                ((long)(readByte() & 0xFF) << 40) |
                ((long)(readByte() & 0xFF) << 32) | 
                ((long)(readByte() & 0xFF) << 24) | 
                ((long)(readByte() & 0xFF) << 16) | 
                ((long)(readByte() & 0xFF) << 8) |
                (readByte() & 0xFF);
            break;
        case (byte)0x08:
            v = ((long)(readByte() & 0xFF) << 56) |
                ((long)(readByte() & 0xFF) << 48) |
                ((long)(readByte() & 0xFF) << 40) |
                ((long)(readByte() & 0xFF) << 32) | 
                ((long)(readByte() & 0xFF) << 24) | 
                ((long)(readByte() & 0xFF) << 16) | 
                ((long)(readByte() & 0xFF) << 8) |
                (readByte() & 0xFF);
            break;
        default:
            UtilDebug.trace("Unexpected length indicator for readS8",false);
            v = 0;
            break;
        }
        return v;
    }

        /**
     * Reads bytes into array from remaining bytes in this input stream.
     * @param bytes array to copy bytes into, size must be big enough to hold data
     * @param offset offset at which to start putting bytes
     * @param len number of bytes to read from input stream
     */
    public void readBytes(byte[] bytes, int offset, int len) throws OracleException, SQLException
    {
        // Only limit is checked here and remaining is left unchanged, so this method works on raw
        // buffer data, not on packet payload.
        int avail = limit - pos;
        if (len <= avail)
        {
            if (len < 15)
            {
                for(;len>0; len--)
                    bytes[offset++] = buf[pos++];
            }
            else
            {
                System.arraycopy(buf, pos, bytes, offset, len);
                pos += len;
            }

        } 
        else
        {
            //first copy what's left
            if (avail < 15)
            {
                for(int k=avail; k>0; k--)
                    bytes[offset++] = buf[pos++];
            }
            else
            {
                System.arraycopy(buf, pos, bytes, offset, avail);
                pos += avail;
                offset += avail;
            }
            //proceed to next layer - possibly input stream buffer
            readFromStream(bytes, offset, len-avail);
        }
    }

    /**
     * Read entire buffer of bytes from input stream and buffer.
     * This method returns when dest[] is filled.
     *
     * @param dest byte[] to read bytes into
     */
    public void readFully(byte[] dest, int offset, int len)
	throws OracleException, SQLException
    {
        int k=0;
        if (len <= remaining)
        {
            if (len < 15)
            {
                //hand inline for small arrays
                while (len>0)
                {
                    dest[offset++] = buf[pos++];
                    len--;
                    remaining--;
                }
            }
            else
            {
                System.arraycopy(buf, pos, dest, offset, len);
                pos += len;
                remaining -= len;
            }
        }
        else
        {            
            // Read what's left
            if (remaining < 15)
            {
                //hand inline for small arrays
                for(k=remaining; k>0; k--)
                    dest[offset++] = buf[pos++];
            }
            else
            {
				System.arraycopy(buf, pos, dest, offset, remaining);
                pos += remaining;
				offset += remaining;
            }

			// bytes still to read after what was left in this packet
			int copyRemain = len - remaining;

			// Clearing remaining before nextPacket keeps its decrement of the two-byte data prefix
			// from starting at a stale count.
			remaining = 0;

			nextPacket();
			                        
            // The recursion goes one level per packet crossed.
            readFully(dest,offset,copyRemain);
        }

    }

	/**
	 * The skip method skips the next n bytes.
	 */
    public void skip(int n) throws OracleException, SQLException
	{

		while (n > 0)
		{
			if (n <= remaining)
			{
				pos += n;
				remaining -= n;
				n = 0;
			}
			else
			{
				pos += remaining;
				n -= remaining;
				remaining = 0;
				//fetch next packet
				nextPacket();
			}
		}
    }

	/**
	 * Returns the next two bytes of the buffer as a big-endian short.
	 */
	public short readShort()
	{
		// Unlike readByte, these fixed-width reads never fetch a new packet, so the caller must
		// ensure the bytes are already in this packet.
		remaining -= 2;
		return (short)((((int)(buf[pos++] & 0xff)) << 8) +
						((int)(buf[pos++] & 0xff)));
	}    

	/**
	 * Returns the next two bytes of the buffer as a little-endian short.
	 */
	public short readShortLE()
	{
		remaining -= 2;
		return (short)(((int)(buf[pos++] & 0xff)) +
						(((int)(buf[pos++] & 0xff)) << 8));
	}    

	/**
	 * Returns the next four bytes of the buffer as a little-endian int.
	 */
	public int readIntLE()
	{
		remaining -= 4;
		return ((int)(buf[pos++] & 0xff)) +
				(((int)(buf[pos++] & 0xff))<<8) +
				(((int)(buf[pos++] & 0xff))<<16) +
				(((int)(buf[pos++] & 0xff))<<24);
            
	}    

	public int readInt()
	{
		remaining -= 4;
		return ((int)((buf[pos++] & 0xff)) << 24) + 
			(((int)(buf[pos++] & 0xff)) << 16) +
			(((int)(buf[pos++] & 0xff)) << 8) +
			(((int)(buf[pos++] & 0xff)) );
	}

    /**
     * Reads a Java string from the next len bytes of this InputStream,
     * decoded as "Cp1252" where that character set is available.
     */
    public String readString(int len) throws OracleException, SQLException {

        String s;
        byte[] b = new byte[len];
        readFully (b,0,len);
        try {
            // Cp1252 is used when it is available; otherwise the platform default charset decodes
            // the bytes.
            s = new String(b,0,len,"Cp1252");
        } catch (UnsupportedEncodingException e) {
            s = new String(b,0,len);
            
        }

        return s;   
    }



	/**
	 * Reads a chunked byte[] from the input stream.
	 * Returns the value read in hold[0] and returns the position read-to.
	 * if the byte buffer (holder[0]) is not big enough it will reallocate it.
	 * returns -1 on null indicator
	 */
	public int readChunkedArray(byte[] hold[]) 
	throws OracleException, SQLException
	{
		int b;
		if (remaining >= 1)
		{
			b = buf[pos++] & 0xFF;
			remaining--;
		}
		else
			b = readByte() & 0xFF;

		// 0xFE starts a chunked value: a series of chunk lengths, each followed by its data,
		// ending in a zero length; the loop copies each chunk across packet boundaries.
		if( b == 0xFE)
		{
			boolean initial = true;
			// It's chunked of unknown length  
			int count = 0;
			int chunk;
            if (session.cipherReady)
			{
                // Chunk length is UB4
                chunk = readUB4();
            }
			else
			{
				// Chunk length is one byte
                chunk = readByte() & 0xFF;
            }
            while (chunk > 0)
			{
				// Check if we're reading the second chunk
				if (chunked)
				{
					// In chunked mode a 0xFE chunk length that arrives after the first chunk is
					// read as an escape, and the real length is read right after it.
					if ((chunk == 0xFE) && (!initial))
					{
						if (session.cipherReady)
						{
							// Chunk length is UB4
							chunk = readUB4();
						}
						else
						{
							// Chunk length is one byte
							chunk = readByte() & 0xFF;
						}
					}
					// Once a chunk shorter than 0xFE is read, clear the initial flag.
					if (chunk < 0xFE)
					{
						initial = false;
					}
				}
				// Increase buffer size to save the next chunk
                if ((count + chunk) >= hold[0].length)
				{
					int ptr;
					int adj;
					byte[] b2;
					// Buffers under 255 bytes grow exactly to the size needed, while larger ones
					// grow by a factor of DEFAULT_SIZE, or to the size needed when that is more; for
					// example 300 becomes 2400, so it takes few reallocations for large values.
					if (hold[0].length < 255)
					{
                        // Make sure buffer is the correct size
                        ptr = count + chunk;
						adj = ptr;
                    }
					else
					{
                        ptr = hold[0].length;
						adj = ptr * DEFAULT_SIZE;
                    }
					if (adj < count + chunk)
						adj = count + chunk;
					b2 = new byte[adj];
					System.arraycopy(hold[0], 0, b2, 0, hold[0].length);
                    hold[0] = b2;
                }
                int toRead = chunk;
                boolean end = false;
                while (end == false)
				{
					// A chunk can span packets.
                    int read = (toRead < remaining) ? toRead : remaining;

					// Copy next bytes over to buffer
                    System.arraycopy(buf, pos, hold[0], count, read);
                    pos += read;
                    count += read;
                    remaining -= read;
                    toRead -= read;
                    if (toRead == 0)
					{
						// Only break out when we've read the
                        // amount of data specified by the chunk
                        end = true;
                    }
					else {
						// The chunk was too big for this buffer, need
						// to get the next buffer and read more bytes
						nextPacket();
					}
				}
				// If necessary, read next chunk
                if (session.cipherReady)
				{
					// Chunk length is UB4
                    chunk = readUB4();
                }
				else
				{
					// Chunk length is one byte
                    chunk = readByte() & 0xFF;
                }
            }
            return count;
        }
		// 0x00, 0xFD and 0xFF are null indicators, and -1 tells the caller that no value was
		// present.
		if (b == 0x00 || b == 0xFD || b == 0xFF)
			return -1;
		
		int r = 0;
        // Non-chunked data  
        if (b > hold[0].length)
		{
			hold[0] = new byte[b];
        }
		// A non-chunked value of at most 252 bytes can span only one packet boundary, so a single
		// nextPacket is enough.
		if (b <= remaining)
		{
			System.arraycopy(buf, pos, hold[0], r, b);
			pos += b;
			remaining -= b;
			r += b;
		}
		else
		{
			System.arraycopy(buf, pos, hold[0], r, remaining);
			pos += remaining;
			r += remaining;
			int neededSize = b - remaining;
			remaining = 0;
			nextPacket();
			System.arraycopy(buf, pos, hold[0], r, neededSize);
			pos += neededSize;
			remaining -= neededSize;
			r += neededSize;
        }
		// The return value is the declared length b, which equals r after the copy.
		return b;
	}
	/**
	* Reads a chunked byte[] from the input stream into bytes at offset.
	* Returns the number of bytes read.
	* return -1 on null indicator
    */
	public int readChunkedRange(byte[] bytes, int offset, int offsetLen)
        throws OracleException, SQLException
        {
		int b;
		if (remaining >= 1)
		{
			b = buf[pos++] & 0xFF;
			remaining--;
		}
		else
			b = readByte() & 0xFF;
		if (b == 0x00 || b == 0xFD || b == 0xFF)
			return -1;
		int r = 0;
        if( b == 0xFE)
        {
            boolean initial = true;
            // It's chunked of unknown length  
            int chunk;
            if (session.cipherReady)
            {
                // Chunk length is UB4
                chunk = readUB4();
            }
            else 
            {
                // Chunk length is one byte
                chunk = readByte() & 0xFF;
            }
            while (chunk>0)
            {
                // Check if we're reading the second chunk
                if (chunked)
                {
                    if ((chunk == 0xFE) && (!initial))
                    {
                        if (session.cipherReady)
                        {
                            // Chunk length is UB4
                            chunk = readUB4();
                        }
                        else 
                        {
                            // Chunk length is one byte
                            chunk = readByte() & 0xFF;
                        }
                    }
                    // Once a chunk shorter than 0xFE is read, clear the initial flag.
                    if (chunk < 0xFE)
                        initial = false;
                }
                int toRead = chunk;
                boolean end = false;
                while (end == false)
                {
                    int read = (toRead < remaining) ? toRead : remaining;
                    // No bounds check is made here; the caller must size bytes for offset plus the
                    // whole value.
                    System.arraycopy(buf, pos, bytes, offset + r, read);
                    pos += read;
                    r += read;
                    remaining -= read;
                    toRead -= read;
                    if (toRead == 0)
                        end = true;
                    else {
                        nextPacket();
                    }
                }
                if (session.cipherReady)
                {
                    // Chunk length is UB4
                    chunk = readUB4();
                }
                else 
                {
                    // Chunk length is one byte
                    chunk = readByte() & 0xFF;
                }
            }
            return r;
        }
        // Non-chunked data  
        if (b <= remaining)
        {
            System.arraycopy(buf, pos, bytes, offset + r, b);
            pos += b;
            remaining -= b;
            r += b;
        }
        else
        {
            System.arraycopy(buf, pos, bytes, offset + r, remaining);
            pos += remaining;
            r += remaining;
            int neededSize = b - remaining;
            remaining = 0;
            nextPacket();
            System.arraycopy(buf, pos, bytes, offset + r, neededSize);
            pos += neededSize;
            remaining -= neededSize;
            r += neededSize;
        }
		return r;
	}

	/**
	 * Reads a chunked byte[] from the input stream.
	 */
	public byte[] readChunkedBytes(int estimateLength) 
	throws OracleException, SQLException
	{
		int b;
		if (remaining >= 1)
		{
			b = buf[pos++] & 0xFF;
			remaining--;
		}
		else
			b = readByte() & 0xFF;
		int offset = 0;
        byte[] bytes = null;
		if( b == 0xFE)
		{
			bytes = new byte[estimateLength];
			boolean initial = true;
			// It's chunked of unknown length  
			int chunk;
            if (session.cipherReady)
			{
                // Chunk length is UB4
                chunk = readUB4();
            }
			else
			{
				// Chunk length is one byte
                chunk = readByte() & 0xFF;
            }
            while (chunk>0)
			{
				// Check if we're reading the second chunk
				if (chunked)
				{
					if ((chunk == 0xFE) && (!initial))
					{
						if (session.cipherReady)
						{
							// Chunk length is UB4
							chunk = readUB4();
						}
						else
						{
							// Chunk length is one byte
							chunk = readByte() & 0xFF;
						}
					}
					// Once a chunk shorter than 0xFE is read, clear the initial flag.
					if (chunk < 0xFE)
						initial = false;
				}
				// The buffer grows to eight times the current estimate, or to exactly offset +
				// chunk when that is still too small; for example an estimate of 10 and a 100-byte
				// chunk gives 100.
				if (offset + chunk > estimateLength)
				{
					int ratio = 8;
					// Grow buffer and copy
					int newLength = estimateLength * ratio;
					if (newLength < offset + chunk)
						newLength = offset + chunk;
					byte[] b2 = new byte[newLength];
					System.arraycopy(bytes, 0, b2, 0, offset);
					bytes = b2;
					estimateLength = newLength;
                }
                int toRead = chunk;
                boolean end = false;
                while (end == false)
				{
					int read = (toRead < remaining) ? toRead : remaining;
					System.arraycopy(buf, pos, bytes, offset, read);
					pos += read;
					offset += read;
					remaining -= read;
					toRead -= read;
					if (toRead == 0)
						end = true;
					else {
						nextPacket();
					}
				}
				if (session.cipherReady)
				{
                    // Chunk length is UB4
                    chunk = readUB4();
                }
				else
				{
                    // Chunk length is one byte
                    chunk = readByte() & 0xFF;
                }
            }
            // The result is trimmed so its length equals the number of bytes actually received.
            if (bytes.length != offset)
			{
				byte[] b2 = new byte[offset];
				System.arraycopy(bytes, 0, b2, 0, offset);
				bytes = b2;
			}
		}
		else
		{
			if (b == 0x00 || b == 0xFD || b == 0xFF)
			{
				// A null indicator is returned as an empty array, so callers cannot tell NULL from
				// empty here.
				return new byte[0];
			}
			// Non-chunked data  
            bytes = new byte[b];
			if (b <= remaining)
			{
				System.arraycopy(buf, pos, bytes, offset, b);
				pos += b;
				remaining -= b;
				offset += b;
			}
			else
			{
				System.arraycopy(buf, pos, bytes, offset, remaining);
				pos += remaining;
				offset += remaining;
				int neededSize = b - remaining;
				remaining = 0;
				nextPacket();
				System.arraycopy(buf, pos, bytes, offset, neededSize);
				pos += neededSize;
				remaining -= neededSize;
				offset += neededSize;
            }
		}
		return bytes;
	}

	/**
	 * Skips a chunked string. Used by skipLengthBytes.
	 */
	public void skipChunked() throws OracleException, SQLException
	{
		int b = readByte() & 0xFF;
		// [lob-data-length]
		// if (null)        there is none
		// if (chunking?)   there is 0xfe n*[chunk-length-byte chunk-data] 0
		// else             there are bytes 
        switch(b)
        {
            case 0x00: 
            case 0xFF: 
            case 0xFD:
                // no bytes
                return;
            case 0xFE: // chunk unknown size
                // a series of chunks follows
                int chunklen;
                if (session.cipherReady)
                {
                    // Chunk length is UB4
                    chunklen = readUB4();
                }
                else
                {
                    // Chunk length is one byte
                    chunklen = readByte() & 0xFF;
                }
                while (chunklen > 0)
                {
                    skip(chunklen);
                    if (session.cipherReady)
                    {
                        // Chunk length is UB4
                        chunklen = readUB4();
                    }
                    else
                    {
                        // Chunk length is one byte
                        chunklen = readByte() & 0xFF;
                    }
                }
                break;
            default:
                skip(b);
                break;
        }
    }

	/**
	 * Reads a UB4 length followed by a chunked byte array.
	 */
	public byte[] readLengthBytes() throws OracleException, SQLException
	{
        // A byte array with a length followed by the data 
        int length = readUB4();
        // A length of 0 means no data bytes follow at all, so the chunked reader is not called.
        if (length == 0)
		{
            return EMPTY_BYTES;
        }
		// The UB4 length is used only as the first size guess for the buffer.
		return readChunkedBytes(length);
	}

	/**
	 * Skip a chunk of bytes in the input buffer.
	 */
	public void skipLengthBytes() throws OracleException, SQLException
	{

        // A byte array with a length followed by the data 
        int length = readUB4();
        // A zero length means that no length indicator byte follows either, so nothing more is
        // consumed.
        if (length != 0)
		{
            skipChunked();
        }
    }
    
	/**
	 * Reset loads the first packet for reading
	 */
	public void reset() throws OracleException, SQLException
	{   
		// Clearing the counters means no stale bytes from an earlier message are used once the
		// first packet is loaded.
		limit = 0;
		pos = 0;
		remaining = 0;
		readPacket();        
	}

	public void fetchPacket() throws OracleException, SQLException
	{
		readPacket();
	}

	/**
     * Reads the next packet and sets the position to the read beginning of
     * the data packet.
     */
    protected void nextPacket() throws OracleException, SQLException
	{
		// fetch next packet(s) until one with data found
		do
		{           
			readPacket();
			// 12 is the marker packet type
			if (msgType == 12)
			{               
				// A type-12 marker means the server broke off the current call; the break is
				// handled first and the read is then reported as cancelled.
				session.handleBreak();
				throw session.exceptions.createWithState(6078, "HY008");
			}
			//skip past 2 bytes of data length
			pos += 2; 
			remaining -= 2;

		} 
		while (remaining == 0);
    }

	/**
     * Sends a marker packet to the server.
     */
	public boolean sendMarker()
	{
		// The packet is 10 bytes long and has message type 12 in byte 4, which is the same type
		// nextPacket treats as a break.
		byte marker[]={0x00, 0x0A, 0x00, 0x00, 0x0C, 0x00, 0x00, 0x00, 0x00, 0x00};
		// After the switch to 4-byte packet lengths the length sits in bytes 0-3.
		if (!session.legacyProtocol)
		{
			marker[1] = 0x00;
			marker[3] = 0x0A;
		}
		try {
			// Any failure is turned into a false result, which makes the timeout retry loop stop
			// and fail the connection.
			session.socket.getOutputStream().write(marker);
			session.socket.getOutputStream().flush();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/*****************
	* OUTPUT METHODS *
	******************/

    public void copyTo(long position, ByteSink sink)
		throws OracleException, SQLException
    {

		int bLen;
		if (remaining >= 1)
		{
			bLen = buf[pos++] & 0xFF; 
			remaining--;
		}
		else
			bLen = readByte() & 0xFF;

		int b2;
		switch (bLen)
		{
		case 0x00: // no length prefix
		case 0xFF: // NULL
		case 0xFD: // NULL
			return;
		case 0xFE: // 0xFE nnnn ... 0000
			{
                // Check if we're reading the first chunk
                boolean initial = true;
				int chunk; // Length of chunk
                if (session.cipherReady)
                {
                    // Chunk length is UB4
                    chunk = readUB4();
                }
                else
                {
                    // Chunk length is one byte
                    chunk = readByte() & 0xFF;
                }
                while (chunk != 0)
                {
                    if (chunked)
                    {
                        if ((chunk == 0xFE) && (!initial))
                        {
                            if (session.cipherReady)
                            {
                                // Chunk length is UB4
                                chunk = readUB4();
                            }
                            else
                            {
                                // Chunk length is one byte
                                chunk = readByte() & 0xFF;
                            }
                        }
                        // Once a chunk shorter than 0xFE is read, clear the initial flag.
                        if (chunk < 0xFE)
                            initial = false;
                    }
					int toRead = chunk; // Length of data to output
					while (toRead > 0)
					{
						if (toRead <= remaining)
						{
							// Sink positions advance only by what was written, so the data stays
							// in one continuous run across packets.
							sink.writeRange(position, buf, pos, toRead);
							position += toRead;
							pos += toRead;
							remaining -= toRead;
							toRead = 0;
						}
						else
						{ 
							sink.writeRange(position, buf, pos, remaining);
							position += remaining;
							toRead -= remaining;
							pos += remaining;
							remaining = 0;
							nextPacket();
						}
					}
					if (session.cipherReady)
                    {
						chunk = readUB4();
					}
					else
					{
						chunk = readByte() & 0xFF;
					}
				}
				break;
            }
	    default:            
		    /* indicator: length */
			if (bLen <= remaining)
			{
				sink.writeRange(position, buf, pos, bLen);
				pos += bLen;
				remaining -= bLen;
			}
			else
			{
				// If bLen is larger than what is left in the packet, the rest
				// comes from the next packet
				sink.writeRange(position, buf, pos, remaining);
				position += remaining;
				pos += remaining;
				b2 = bLen - remaining;
				remaining = 0;
				nextPacket();
				sink.writeRange(position, buf, pos, b2);
				pos += b2;
				remaining -= b2;
			}
			break;
		}
		
	}

	public void decodeTo(BlockCachedClob clob, ConversionContext cc) throws Exception
	{

		ConversionState state = cc.acquireState();
		long position = 0;
		// Receives the number of bytes consumed from buf.
		int[] readTo = new int[1];
		int bLen;
		if (remaining >= 1)
		{
			bLen = buf[pos++] & 0xFF;  // remaining := remaining - 1
			remaining--;
		}
		else
			bLen = readByte() & 0xFF;

		int b2;
		switch (bLen)
		{
		case 0x00: // no length prefix
		case 0xFF: // NULL
		case 0xFD:
			cc.releaseState(state);
			return;
		case 0xFE: // 0xFE nnnn ... 0000
			{
				// Check if we're reading the first chunk
                boolean initial = true;
				int chunk; // Length of chunk
				if (session.cipherReady)
                {
					// Chunk length is UB4
                    chunk = readUB4();
                }
				else
				{
					// Chunk length is one byte
                    chunk = readByte() & 0xFF;
                }
                while (chunk != 0)
                {
                    if (chunked)
                    {
                        if ((chunk == 0xFE) && (!initial))
                        {
                            if (session.cipherReady)
                            {
                                // Chunk length is UB4
                                chunk = readUB4();
                            }
                            else
                            {
                                // Chunk length is one byte
                                chunk = readByte() & 0xFF;
                            }
                        }
                        // Once a chunk shorter than 0xFE is read, clear the initial flag.
                        if (chunk < 0xFE)
                            initial = false;
                    }
					int toRead = chunk; // Length of data to output
					while (toRead > 0)
					{
						if (toRead <= remaining)
						{
							// writeBytes may consume fewer bytes than it is offered, for example
							// when a multibyte character is split, so pos and remaining move by
							// readTo[0] and not by toRead.
							position += clob.writeBytes(position, buf, pos, toRead, state, readTo);
							pos += readTo[0];
							remaining -= readTo[0];
							toRead = 0;
						}
						else
						{ 
							// Setting remaining to 0 throws away any bytes writeBytes left
							// unconsumed before nextPacket loads the next packet.
							position += clob.writeBytes(position, buf, pos, remaining, state, readTo);
							toRead -= readTo[0];
							pos += readTo[0];
							remaining = 0;
							nextPacket();
						}
					}
					if (session.cipherReady)
                    {
						chunk = readUB4();
					}
					else
					{
						chunk = readByte() & 0xFF;
					}
				}
				break;
            }
		default:            
            /* indicator: length */
			if (bLen <= remaining)
			{
				position += clob.writeBytes(position, buf, pos, bLen, state, readTo);
				pos += readTo[0];
				remaining -= readTo[0];
			}
			else
			{
				// If bLen is larger than what is left in the packet, the rest
				// comes from the next packet
				position += clob.writeBytes(position, buf, pos, remaining, state, readTo);
				pos += readTo[0];
				b2 = bLen - readTo[0];
				remaining = 0;
				nextPacket();
				position += clob.writeBytes(position, buf, pos, b2, state, readTo);
				pos += readTo[0];
				remaining -= readTo[0];
			}
			break;
		}
		// The final convert call with the end flag set flushes any partial character held in the
		// conversion state before the state is released.
		state.decode(null, 0, 0, null, 0, 0, true);
		cc.releaseState(state);
	}
		
	/**
	 * Reads len bytes from the underlying stream into b. After a socket
	 * timeout a marker is sent and the read is retried.
	 */
	public int readFromStream(byte[] b, int off, int len)
	throws OracleException, SQLException

    {
        // Return value from the stream.read
        int read=0;
        // Number of bytes read so far
        int test = 0;
        int len2;
        // length to attempt to read data in
        while(test < len)
        {
            try
            {
				// Each pass asks only for the bytes still missing, so a short read continues at
				// off + test.
				len2 = (test==0) ? len : len-test;
				read = stream.read(b, off + test, len2);
            }
            catch(InterruptedIOException timeoutExc)
            {
				//check the exception and if it timed out, try again
				int tempAvailable = -1;
				try{
					tempAvailable = session.socket.getSoTimeout();
				}catch(Exception timeoutError)
				{                
				}
				// If the socket timeout differs from the connection's configured socketTimeout,
				// the timeout is treated as the user's read timeout and reported at once instead
				// of being retried.
				if (tempAvailable != session.implConn.connection.socketTimeout)
				{
					throw new SQLException("SOCKETTIMEOUT");
				}

				boolean goodread=false;
				// After a timeout, a marker is sent and the read is retried up to five times; any
				// send or I/O failure marks the connection as failed.
				int tries=5;
				while((goodread == false))
				{
					if(this.sendMarker() && (tries>0))
					{//we sent marker, and can still go on (have tries left)
						try
						{
							len2 = (test==0) ? len : len-test;
							read = stream.read(b, off + test, len2);
							goodread=true;
						}
						catch(InterruptedIOException ex)
						{
						}
						catch(IOException ioe)
						{
                            session.implConn.throwConnectionError();
						}
					}
					else{//fail, and we are done, or can't go on
                        session.implConn.throwConnectionError();
					}
					tries--;
				}
			}
            catch(IOException ioe)
			{
				// read failed
                session.implConn.throwConnectionError();
			}
			// A stream read returning 0 for a nonzero request would loop forever, so it is raised
			// as an error.
			if (read == 0)
            {
                throw session.exceptions.createByCode(10403);
            }
            else if(read==-1)
			{
				// end of stream
                session.implConn.throwConnectionError();
			}
			// If connectionFailed returns instead of throwing, a read of -1 would move test
			// backwards.
			test+=read;
        }
        return test;
    }

	/**
	 * Reads one packet into buffer, decrypts and verifies it in place when
	 * encryption or checksumming is on, and returns the resulting length.
	 * @param buffer buffer with encrypted data
	 */
	int readEncryptedPacket(byte[] buffer, int offset, int length) throws OracleException, SQLException  {
		
		int actual_length;
		
		if (session.legacyProtocol) {
			// Only have two length bytes
			byte tmp_buf[] = buffer;
			readFromStream(tmp_buf, offset, 2);
			actual_length = ((buffer[offset] & 0xFF) << 8) +
				(int)(buffer[offset + 1] & 0xFF);
			// A length below the header size or larger than the space left in the buffer cannot be
			// a valid packet, and it is rejected before the body is read into the buffer.
			if (actual_length < 2 || actual_length > buffer.length - offset) {
				throw session.exceptions.createWithState(10481, "HY008");
			}
			readFromStream(tmp_buf, offset + 2, actual_length - 2);
		} else {
			// Have four length bytes
			byte tmp_buf[] = buffer;
			readFromStream(tmp_buf, offset, 4);
			actual_length = ((buffer[offset] & 0xFF) << 24) +
				(int)((buffer[offset + 1] & 0xFF) << 16) +
				(int)((buffer[offset + 2] & 0xFF) << 8) + (int)(buffer[offset + 3] & 0xFF);
			// This is the same bounds check for the four-byte length form.
			if (actual_length < 4 || actual_length > buffer.length - offset) {
				throw session.exceptions.createWithState(10481, "HY008");
			}
			readFromStream(tmp_buf, offset + 4, actual_length - 4);
		}
		// The message type is taken from the fifth byte of the raw header before any decryption,
		// so it reflects the packet as received; both length forms end before this byte (bytes
		// 0-1 or 0-3).
		msgType = buffer[offset + 4];
	
		// Packets of 10 bytes or less and 11-byte marker packets are not decrypted.
		if (actual_length <= 10 || (actual_length == 11 && msgType == 12)) {
			return actual_length;
		}
		
		// Decrypt buffer.

		if(session.encryptType!= 0){

			// Remove trailer byte
			actual_length--;

			if (buffer[offset + actual_length] != session.flags) {
				throw session.exceptions.createWithState(10481, "HY008");
			}
			
			int blockSize = session.rc4Encrypt.getBlockSize();
			int extraSize = 0;

			if (blockSize > 0) {
				
				// Remove padding length. Stored as padding length + 1
				actual_length--;
				extraSize = (byte) (buffer[offset + actual_length] - 1);
				
				// At least one full block of padding cannot be valid, so a count of blockSize or
				// more rejects the packet before anything is decrypted.
				if (extraSize >= blockSize) {

					throw session.exceptions.createWithState(10481, "HY008");
				}
				
				// The first 10 bytes are the clear-text packet header and are never encrypted;
				// dataLength counts only the cipher text that follows.
				int dataLength = actual_length - 10; // 10 = number of bytes in header
				
				if (blockSize == 8) {
					
					// With 8-byte blocks the cipher text must be a whole number of blocks; for
					// example a dataLength of 20 leaves 4 and is rejected.
					if ((dataLength & 0x07) > 0) {
						throw session.exceptions.createWithState(10481, "HY008");
					}
				} else {
					// Block size = 16
					if (
						((dataLength & 0x0f) > 0) &&
						((dataLength & 0x07) > 0)) {
						throw session.exceptions.createWithState(10481, "HY008");
					}
				}
				
				try {
					
					// These three types are decrypted in place one 8-byte block at a time, XORing
					// each block with the previous cipher text, which is CBC chaining done by hand
					// so decryptIv carries over from one packet to the next.
					if (session.encryptType == 12 ||
							session.encryptType == 11 || session.encryptType == 2) {

						// Decrypt 8 bytes at a time, chaining each block with the previous ciphertext
						int curLength = offset + 10;
						
						while (curLength < offset + actual_length) {

							// The cipher text must be saved before doFinal overwrites the block in
							// place, because it becomes the chaining value for the next block.
							for (int count = 0; count < 8; count++) {
								session.cipherBlock[count] = buffer[curLength + count];
							}
							
							session.rc4Decrypt.doFinal(buffer, curLength, 8, buffer, curLength);
							
							for (int count = 0; count < 8; count++) {
								buffer[curLength + count] ^= session.recvIv[count];
								session.recvIv[count] = session.cipherBlock[count];
							}
							curLength += 8;
						}
						
					} else {
						// Other block ciphers decrypt all of the data in one in-place call,
						// starting after the 10-byte header.
						session.rc4Decrypt.doFinal(buffer, offset + 10, dataLength, buffer, offset + 10);
					}
					
				} catch (Exception e) {
					String args[] = new String[1];
					args[0] = e.getMessage();
					throw session.exceptions.createWithArgs(10487, args);
				}
				
			} else {
				
				// Stream cipher
				actual_length--;

				if (buffer[offset + actual_length] != 0x00) {
					throw session.exceptions.createWithState(10481, "HY008");
				}
				
				try {
					// update is used instead of doFinal so the stream-cipher state carries on
					// across packets.
					session.rc4Decrypt.update(buffer, offset + 10, actual_length - 10, buffer, offset + 10);
				} catch (Exception e) {
					String args[] = new String[1];
					args[0] = e.getMessage();
					throw session.exceptions.createWithArgs(10487, args);
				}
			}

			// Padding is cut only after decryption because it lies inside the encrypted region;
			// extraSize stays 0 for stream ciphers.
			actual_length -= extraSize;
			
		}
		
		if (session.encryptFlag != 0) {
			
			// Without encryption the trailer byte has not been removed yet
			if (session.encryptType == 0) {
				
				actual_length--;
				if (buffer[offset + actual_length] != session.flags) {
					throw session.exceptions.createWithState(10481, "HY008");
				}
				
			}
            
			// Make sure packet still big enough
			if ((actual_length < (10 + session.sequence))) {
				throw session.exceptions.createWithState(10481, "HY008");
			}

			// Extract MAC from packet and update ongoing hash
			actual_length -= session.sequence;
			System.arraycopy(buffer, offset + actual_length, session.challenge, 0, session.sequence);
			
			try {

				// With chaining, each packet's MAC is first transformed under the last key and the
				// result is stored as the key for the next packet, so packets must be verified in
				// the order they arrive.
				if (session.chainMacKey) {
					session.rc4KeyIn.update
						(
						 ((session.salt1 == null)? Net8Connection.ZERO_BLOCK : session.salt1),
						 0, session.sequence, buffer, offset + actual_length
						 );
					if (session.salt1 == null) {
						session.salt1 = new byte[session.sequence];
					}
					System.arraycopy(buffer, offset + actual_length, session.salt1, 0, session.sequence);
				} else {
					session.rc4KeyIn.update(Net8Connection.ZERO_BLOCK, 0, session.sequence, buffer, offset + actual_length);
				}

				// The digest covers the payload and the transformed MAC bytes, which is why
				// macLength is added back to the length.
				session.md5Recv.update(buffer, offset + 10, actual_length - 10 + session.sequence);
				session.md5Recv.digest(session.response, 0, session.response.length);
			} catch (Exception e) {
				String args[] = new String[1];
				args[0] = e.getMessage();
				throw session.exceptions.createWithArgs(10486, args);
			}

			// A mismatch rejects the whole packet; the running digest state has already moved
			// forward by then.
			if (!Arrays.equals(session.challenge, session.response)) {
				throw session.exceptions.createWithState(10481, "HY008");
			}
			
		}
		
		// Update length in header since trailer, padding and MAC were removed
		if (session.legacyProtocol) {

			buffer[offset + 0] = (byte) (actual_length >> 8);
			buffer[offset + 1] = (byte) (actual_length);

		} else {

			buffer[offset + 0] = (byte) (actual_length >> 24);
			buffer[offset + 1] = (byte) (actual_length >> 16);
			buffer[offset + 2] = (byte) (actual_length >> 8);
			buffer[offset + 3] = (byte) (actual_length);
			
		}
		
		session.logBytes("Unencrypted bytes AFTER OAS decryption:\n", 2, buffer, offset, actual_length);
		
		return actual_length;
	}

}
