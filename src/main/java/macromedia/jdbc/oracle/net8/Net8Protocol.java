package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * Drives the TTC request/response exchange over the data packets (type 6) of one Net8Connection.
 * A request is one or more messages written with send, ended by finishRequest or
 * finishRequestWithAck, which send the last packet. readResponse loads the first packet of the
 * reply; readMessageType then returns the code of each reply message and the process methods
 * read its body into the given message object.
 *
 * Message header as written by send: the code byte (messageType); for function calls (3) and
 * piggyback calls (17) the function number and a sequence number byte follow. The first message
 * of a request is preceded by the two data-flag bytes of the data packet, and by the piggyback
 * call that closes the cursors queued with addCursorId, if any.
 */
public class Net8Protocol
{
    private static String footprint = "$Revision$";

    /**
     * Piggyback code and the function number of the close-cursors call.
     */
    private static final int PIGGYBACK_CODE = 17;
    private static final int CLOSE_CURSORS_FUNCTION = 105;

    public Net8Reader reader;
    public Net8PacketWriter writer;

    private Net8Connection session;

    // true between the first send of a request and finishRequest
    private boolean requestStarted = false;

    // sequence number of the function calls, 1 to 127
    private int sequence = 0;

    // cursor ids waiting to be closed with the next request
    private short[] cursorIds = new short[16];
    private int cursorCount = 0;

    public Net8Protocol(Net8Connection session)
    {
        this.session = session;
        reader = session.getDataReader();
        writer = session.getDataWriter();
    }

    /**
     * Writes one message, header and body, into the current request.
     */
    public void send(Message2 message) throws SQLException
    {
        try
        {
            startRequest();
            writeHeader(message.messageType, message.functionCode);
            message.write(writer);
            message.writeBody(writer);
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
    }

    /**
     * Sends the last packet of the request.
     */
    public void finishRequest() throws SQLException
    {
        try
        {
            writer.flushWithReset();
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
        finally
        {
            requestStarted = false;
        }
    }

    /**
     * Sends the last packet of a request whose answer is read next with readResponse.
     */
    public void finishRequestWithAck() throws SQLException
    {
        finishRequest();
    }

    /**
     * Loads the first packet of the reply and steps over its two data-flag bytes.
     */
    public void readResponse() throws SQLException
    {
        try
        {
            reader.reset();
            if (reader.getMsgType() == 12)
            {
                // The server broke off the call.
                session.handleBreak();
                throw session.exceptions.createWithState(6078, "HY008");
            }
            reader.skip(2);
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
    }

    /**
     * Returns the code of the next reply message, a signed byte (222 reads as -34).
     */
    public int readMessageType() throws SQLException
    {
        try
        {
            return reader.readByte();
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
    }

    /**
     * Reads the body of a reply message (code 8 and the negotiation replies) into message.
     */
    public void processMessage(Message2 message) throws SQLException
    {
        try
        {
            message.read(reader);
            message.readBody(reader);
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
    }

    public void processError(ErrorResponse error) throws SQLException
    {
        processMessage(error);
    }

    public void processOutParams(OutParameterResponse params) throws SQLException
    {
        processMessage(params);
    }

    public void processDescriptor(TypeDescriptor descriptor) throws SQLException
    {
        processMessage(descriptor);
    }

    /**
     * Queues a server cursor to be closed with the next request.
     */
    public void addCursorId(short cursorId)
    {
        if (cursorCount == cursorIds.length)
        {
            short[] larger = new short[cursorIds.length * 2];
            System.arraycopy(cursorIds, 0, larger, 0, cursorCount);
            cursorIds = larger;
        }
        cursorIds[cursorCount++] = cursorId;
    }

    /**
     * Writes the queued cursor ids into out as a close-cursors piggyback call (17/105: byte 1,
     * the count, then each id, all as compact numbers) and empties the queue. Nothing is
     * written when no cursor is queued. The server sends no reply of its own for it.
     */
    public void processCursorResponse(Net8PacketWriter out) throws SQLException
    {
        if (cursorCount == 0)
            return;
        try
        {
            out.writeByte((byte) PIGGYBACK_CODE);
            out.writeByte((byte) CLOSE_CURSORS_FUNCTION);
            out.writeByte((byte) nextSequence());
            out.writeByte((byte) 1);
            out.writeIntCompact(cursorCount);
            for (int i = 0; i < cursorCount; i++)
                out.writeIntCompact(cursorIds[i]);
        }
        catch (OracleException oe)
        {
            throw session.exceptions.translate(oe);
        }
        finally
        {
            cursorCount = 0;
        }
    }

    /**
     * The first message of a request starts the data packet: packet type 6, two zero data-flag
     * bytes, then the pending cursor closes.
     */
    private void startRequest() throws OracleException, SQLException
    {
        if (requestStarted)
            return;
        requestStarted = true;
        writer.setProtocolVersion(6);
        writer.writeShortBE(0);
        processCursorResponse(writer);
    }

    private void writeHeader(int code, int function) throws OracleException
    {
        writer.writeByte((byte) code);
        if (code == 3 || code == PIGGYBACK_CODE)
        {
            writer.writeByte((byte) function);
            writer.writeByte((byte) nextSequence());
        }
    }

    private int nextSequence()
    {
        sequence = (sequence % 127) + 1;
        return sequence;
    }
}
