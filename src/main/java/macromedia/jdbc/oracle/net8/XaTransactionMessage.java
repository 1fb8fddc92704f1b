/*
 * Builds an XA transaction request with function code 103 from the flags, timeout, recovery flags
 * and Xid set through configure, and reads back a return code and an opaque context. writeBody
 * writes a fixed header of lengths and marker bytes, then the context when present, the global and
 * branch ids padded to 128 bytes, and, for fieldVersion 5 or above, the client program and host
 * strings. The context read by one reply is what a later write with flags other than 1 sends, so
 * such a write needs configure and an earlier readBody first.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.OracleException;

public class XaTransactionMessage extends Message2
{
    private static String footprint = "$Revision$";

    private byte xaFlags;
    private byte[] context;
    private Xid xid;
    /**
     * Stays -1 until readBody has read a reply.
     */
    public int returnCode = -1;
    /**
     * Defaults to 60 until configure replaces it.
     */
    private int timeout = 60;
    private int recoveryFlags;
    OracleImplConnection	connection;

    public XaTransactionMessage(OracleImplConnection connection)
    {
        messageType	= 3;
        functionCode	= 103;

        this.connection = connection;
    }

    public void configure(byte xaFlags, int timeout, int recoveryFlags, Xid xid)
    {
        this.xaFlags = xaFlags;
        this.timeout = timeout;
        this.recoveryFlags = recoveryFlags;
        this.xid = xid;
    }

    public byte[] getContext()
    {
        return context;
    }


    @Override
    public void writeBody(Net8PacketWriter packet) throws OracleException
    {
        boolean hasContext = false;
        packet.writeShort(xaFlags);
        // flag value 1 starts without an existing context
        if (xaFlags == 1)
        {
          packet.writeByte((byte)0);
          packet.writeIntCompact(0);
        }
		else
		{
			// Any other flag value needs the context from an earlier readBody. Only its length
			// goes in the header; the context bytes follow later, just before the ids.
			packet.writeByte((byte)1);
			packet.writeIntCompact(context.length);
			hasContext = true;
        }

        packet.writeIntCompact(xid.getFormatId());
        byte bBranch[];
        byte bGlobal[] = xid.getGlobalTransactionId();
        int countBranch = 0;
        int countGlobal = bGlobal.length;
        bBranch = xid.getBranchQualifier();
        countBranch = bBranch.length;
        int countTotal = countGlobal + countBranch;
        packet.writeIntCompact(countGlobal);
        packet.writeIntCompact(countBranch);
        packet.writeByte((byte)1);
        // 128 is the fixed size of the id area that is padded below.
        packet.writeIntCompact(128);
        packet.writeIntCompact(recoveryFlags);
        packet.writeIntCompact(timeout);
		packet.writeByte((byte)1);
        packet.writeByte((byte)1);
        packet.writeByte((byte)1);

        if (connection.fieldVersion >= 5)
        {
            // The header gives each string's String.length, its char count, and the strings
            // themselves are written after the ids.
            if (connection.clientProgram != null)
            {
                packet.writeByte((byte)1);
                packet.writeIntCompact(connection.clientProgram.length());
            }
            else
            {
				packet.writeByte((byte)0);
                packet.writeIntCompact(0);
            }
            if (connection.clientHost != null)
            {
                packet.writeByte((byte)1);
                packet.writeIntCompact(connection.clientHost.length());
            }
            else
            {
                packet.writeByte((byte)0);
                packet.writeIntCompact(0);
            }
        }
        if (hasContext)
        {
            packet.writeBytes(context, 0, context.length);
        }
        packet.writeBytes(bGlobal, 0, bGlobal.length);
        packet.writeBytes(bBranch, 0, bBranch.length);
        // pad the transaction ids to 128 bytes
        countTotal = 128 - (countGlobal + countBranch);
        // Ids totalling 128 bytes or more get no padding: 64 + 64 writes none, while 20 + 10
        // writes 98 zeros.
        if (countTotal > 0 )
        {
            packet.writeZeros(countTotal);
        }

        packet.writeByte((byte)0);
        if (connection.fieldVersion >= 5)
        {
            if (connection.clientProgram != null)
            {
                packet.writeString(connection.clientProgram);
            }
            if (connection.clientHost != null)
            {
                packet.writeString(connection.clientHost);
            }
        }
    }

    @Override
    public void readBody(Net8Reader connection) throws OracleException,SQLException
    {
        returnCode = connection.readUB4();
        int contextLength = connection.readUB4();
        // A negative context length is rejected before any buffer is made.
        if (contextLength < 0)
        {
            throw new SQLException("Invalid XA context length: " + contextLength);
        }
        context = readContext(connection, contextLength);
    }

    // reads the context in pieces so that the buffer only grows with the data received
    private static byte[] readContext(Net8Reader connection, int length) throws OracleException,SQLException
    {
        // With length 0 the loop never runs and an empty array is returned. With length 20000 the
        // loop reads chunks of 8192, 8192 and 3616 bytes.
        int chunkSize = Math.min(length, 8192);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0)
        {
            int n = Math.min(remaining, chunk.length);
            connection.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
