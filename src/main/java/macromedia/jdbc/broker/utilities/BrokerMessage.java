/*
 * Builds and parses binary messages sent over a socket, using one 6-byte header of protocol
 * version byte, type byte and a 4-byte big-endian total length, followed by a payload of
 * big-endian integers and 2-byte-length-prefixed UTF-8 strings. To send, call writeHeader, then
 * the write methods to append at the cursor, then sendMessage, which patches the real length into
 * the header, writes the buffer and resets the cursor. To receive, call receiveMessage, which
 * reads exactly one message and leaves the cursor just past the header, then the read methods
 * consume fields in the order they were written. Both directions share one buffer and cursor, so
 * an instance holds only one message at a time.
 */
package macromedia.jdbc.broker.utilities;

import com.ddtek.portal.api.LoggerAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * Represents a message sent between drivers and broker, and provides marshalling to sock and from sock
 */
public class BrokerMessage
{
    /**
     * Starts at 1024 bytes and never shrinks: grow adds half its length on writes, and
     * receiveMessage swaps in a larger array when the header announces a longer message.
     */
    byte [] buffer = new byte[1 * 1024] ;
    /**
     * Count of bytes received; read methods check against it, and it stays 0 while a message is
     * being written.
     */
    int messageLength = 0 ;
    /**
     * Write cursor while building a message, read cursor after receiving one.
     */
    int position = 0 ;
    private final LoggerAPI logger ;

    public BrokerMessage(LoggerAPI logger)
    {
        this.logger = logger ;
    }

    /**
     * Initialize for writing a message
     *
     * @param protocolVersion   supported protocol version
     * @param messageType       message type
     */
    public void writeHeader(int protocolVersion, int messageType )
    {
        position = 0;
        messageLength = 0;
        writeByte(protocolVersion);
        writeByte(messageType);
        // Placeholder for bytes 2 to 5, overwritten by writeLength once the final size is known.
        writeInt(0); // Message length is unknown, we'll write it when we send the message
    }

    public void writeByte(int aByte)
    {
        // A single grow is enough for up to 8 bytes because the buffer is never smaller than 1024
        // and each growth adds at least 512.
        if (position + 1 > buffer.length)
        {
            grow();
        }
        // Keeps only the low 8 bits, so 300 is stored as 44.
        buffer[position++] = (byte) (aByte & 0xff);
    }

    public void writeLong(long v)
    {
        if (position + 8 > buffer.length)
        {
            grow();
        }
        // Big-endian, most significant byte first; the unsigned shift fills the top byte without
        // sign bits.
        buffer[position++] = (byte)(v >>> 56);
        buffer[position++] = (byte)((v >> 48) & 0xff);
        buffer[position++] = (byte)((v >> 40) & 0xff);
        buffer[position++] = (byte)((v >> 32) & 0xff);
        buffer[position++] = (byte)((v >> 24) & 0xff);
        buffer[position++] = (byte)((v >> 16) & 0xff);
        buffer[position++] = (byte)((v >> 8) & 0xff);
        buffer[position++] = (byte)(v & 0xff);
    }

    public void writeInt(int v)
    {
        if (position + 4 > buffer.length)
        {
            grow();
        }
        buffer[position++] = (byte)(v >>> 24);
        buffer[position++] = (byte)((v >> 16) & 0xff);
        buffer[position++] = (byte)((v >> 8) & 0xff);
        buffer[position++] = (byte)(v & 0xff);
    }

    public void writeShort(int v)
    {
        if (position + 2 > buffer.length)
        {
            grow();
        }
        buffer[position++] = (byte)((v >> 8) & 0xff);
        buffer[position++] = (byte)(v & 0xff);
    }

    public void writeBytes(byte[] bytes, int offset, int length)
    {
        // The 2-byte prefix is read back as an unsigned value by readShort inside readString.
        writeShort(length);
        // Loops because one growth may not cover a large array: with 1024 bytes, position 10 and
        // length 3000, the buffer grows to 1536, 2304, then 3456.
        while (position + length > buffer.length)
        {
            grow();
        }
        System.arraycopy(bytes, offset, buffer, position, length);
        position += length;
    }

    public void writeString(String str)
    {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        writeBytes(bytes, 0, bytes.length);
    }

    public void sendMessage(Socket socket) throws IOException 
    {
        boolean success = false;
        IOException exception = null;
        try
        {
            // The length counts the header too, so a header plus one int is sent as 10.
            writeLength(position);
            OutputStream os = socket.getOutputStream();
            os.write(buffer, 0, position);
            os.flush();
            success = true;
        }
        catch (IOException e)
        {
            exception = e;
            throw e;
        }
        finally
        {
            // Logging sits in finally so failed sends are recorded as well; the IOException is
            // still rethrown.
            if ( logger.isFinestLoggable())
            {
                logger.startLogMessage();
                logMessage(socket, success, position, exception);
                logger.log(Level.FINEST, "BrokerMessage.sendMessage");
            }
            // Reset even after a failure, so the next message must begin with writeHeader.
            messageLength = 0;
            position = 0;
        }
    }

    private void logMessage(Socket socket, boolean success, int length, Exception exception)
    {
        logger.addLogPair( "local", socket.getLocalPort() )
                .addLogPair( "remote", socket.getPort() );
        // Each header field is logged only if enough bytes exist, since a failed receive can stop
        // partway through the header.
        if (length > 0)
        {
            logger.addLogPair("protocol", (int) buffer[0]);
        }
        if (length > 1)
        {
            logger.addLogPair("type", (int) buffer[1]);
        }
        if (length > 5)
        {
            logger.addLogPair("length", readLength());
        }
        if (length > 6)
        {
            final StringBuilder message = new StringBuilder();
            for (int i = 6 ; i < length ; i++)
            {
                // Payload bytes are escaped, so for example byte 0x01 appears as \x01 and brackets
                // cannot break the log pair format.
                LogMessageBuilder.appendEscapedByte(message, buffer[i]);
            }
            logger.addLogPair("message", message.toString());
        }
        logger.addLogPair( "success", success );
        if (exception != null)
        {
            logger.addLogPair("e", exception.getMessage());
        }
    }

    private void writeLength(int newLength)
    {
        buffer[2] = (byte) (newLength >>> 24);
        buffer[3] = (byte) ((newLength >> 16) & 0xff);
        buffer[4] = (byte) ((newLength >> 8) & 0xff);
        buffer[5] = (byte) (newLength & 0xff);
    }

    public void receiveMessage(Socket socket) throws IOException
    {
        int totalBytes = 0;
        // Requests only the 6 header bytes first so no bytes of a following message are consumed;
        // afterwards the target becomes the total length from the header.
        int desiredTotalBytes = 6; // Until the header is read
        boolean readLengthFromHeader = false;
        boolean success = false;
        IOException exception = null;
        position = 0;
        messageLength = 0;
        try
        {
            InputStream is = socket.getInputStream();
            while (true)
            {
                // read may return fewer bytes than asked, so the loop keeps filling from
                // totalBytes.
                int increment = is.read(buffer, totalBytes, desiredTotalBytes - totalBytes);
                // End of stream mid-message and a clean close before any byte get different
                // messages; these are unchecked exceptions, so the catch below leaves exception
                // null for them.
                if (increment == -1)
                {
                    if (totalBytes > 0)
                    {
                        throw new RuntimeException("Broker message protocol error - message shorter than length indicates");
                    }
                    else
                    {
                        throw new RuntimeException("Connection closed");
                    }
                }
                totalBytes += increment;
                if (totalBytes >= 6 && !readLengthFromHeader)
                {
                    desiredTotalBytes = readLength();
                    // A length below 6 cannot even cover the header.
                    if (desiredTotalBytes < 6)
                    {
                        throw new RuntimeException("Broker message protocol error - invalid message length");
                    }
                    if (desiredTotalBytes > buffer.length)
                    {
                        // Sized exactly to the announced length, keeping the header bytes already
                        // read.
                        byte[] newBuffer = new byte[desiredTotalBytes];
                        System.arraycopy(buffer, 0, newBuffer, 0, totalBytes);
                        buffer = newBuffer;
                    }
                    readLengthFromHeader = true;
                }
                // With a header length of 14, the loop stops once 8 more bytes follow the header.
                if (totalBytes >= desiredTotalBytes)
                {
                    success = true;
                    break;
                }
            }
        }
        catch (IOException e)
        {
            exception = e;
            throw e;
        }
        finally
        {
            // Set in finally, so messageLength reflects bytes actually read even on failure, and
            // reads start right after the header.
            messageLength = totalBytes;
            position = 6;
            if ( logger.isFinestLoggable())
            {
                logger.startLogMessage();
                logMessage(socket, success, totalBytes, exception);
                logger.log(Level.FINEST, "BrokerMessage.getMessageBytes");
            }
        }     
    }

    public int getProtocolVersion()
    {
        // Returns the signed byte, so versions above 127 come back negative, unlike getMessageType
        // which masks to 0 through 255.
        return buffer[0] ;
    }

    private int readLength()
    {
        // The first byte is not masked, so a length with its top bit set reads as negative and is
        // rejected by the check in receiveMessage.
        return (buffer[2] << 24) | ((buffer[3] << 16) & 0x00ff0000) | ((buffer[4] << 8) & 0x0000ff00) | (buffer[5] & 0x000000ff) ;
    }

    public int getMessageType()
    {
        return buffer[1] & 0xff ;
    }

    public String readString() throws RuntimeException
    {
        // Reads the 2-byte prefix, then checks the string bytes fit before messageLength.
        int length = readShort();
        if ((position + length) > messageLength)
        {
            throw new RuntimeException("Broker message protocol error - reading past end of message");
        }
        String newString = new String(buffer, position, length, StandardCharsets.UTF_8);
        position += length;
        return newString;
    }

    public long readLong() throws RuntimeException
    {
        if ((position + 8) > messageLength)
        {
            throw new RuntimeException("Broker message protocol error - reading past end of message");
        }
        return ((long) (buffer[position++] & 0xff) << 56)
                | ((long) (buffer[position++] & 0xff) << 48)
                | ((long) (buffer[position++] & 0xff) << 40)
                | ((long) (buffer[position++] & 0xff) << 32)
                | ((long) (buffer[position++] & 0xff) << 24)
                | ((long) (buffer[position++] & 0xff) << 16)
                | ((long) (buffer[position++] & 0xff) << 8)
                | ((long) (buffer[position++] & 0xff));
    }

    public int readInt() throws RuntimeException
    {
        if ((position + 4) > messageLength)
        {
            throw new RuntimeException("Broker message protocol error - reading past end of message");
        }
        return (buffer[position++] << 24)
                | ((buffer[position++] << 16) & 0x00ff0000)
                | ((buffer[position++] << 8) & 0x0000ff00)
                | (buffer[position++] & 0x000000ff);
    }

    public int readShort() throws RuntimeException
    {
        if ((position + 2) > messageLength)
        {
            throw new RuntimeException("Broker message protocol error - reading past end of message");
        }
        // Both bytes are masked, giving an unsigned result from 0 to 65535.
        return ((buffer[position++] << 8) & 0x0000ff00)
                | (buffer[position++] & 0x000000ff);
    }

    public int readByte() throws RuntimeException
    {
        if ((position + 1) > messageLength)
        {
            throw new RuntimeException("Broker message protocol error - reading past end of message");
        }
        // Unlike readShort, returns the signed value from -128 to 127.
        return buffer[position++];
    }

   private void grow()
   {
       byte[] newBuffer = new byte[buffer.length + (buffer.length / 2)];
       // Only bytes up to position hold written data, so only those are copied.
       System.arraycopy(buffer, 0, newBuffer, 0, position);
       buffer = newBuffer;
   }
}
