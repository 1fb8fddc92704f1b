/*
 * Sends an XA transaction call (type 3, function 104) built from the values given to
 * setTransaction, and reads back a UB4 return code. setTransaction must be called before write,
 * because write dereferences the Xid. The body lists lengths and flags first, then the optional
 * context, then the global transaction id and branch qualifier padded with zeros to 128 bytes.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.OracleException;

public class XaTransactionRequest extends Message2 {
   
   private static String footprint = "$Revision$";

   public XaTransactionRequest (OracleImplConnection implConn) {
	   	messageType = 3;
		functionCode = 104;
		this.implConn = implConn;
	}

	public void setTransaction (byte flags, int timeout, int requestFlags, byte[]context, Xid xid) {
		this.flags = flags;
		this.timeout = timeout;
		this.requestFlags = requestFlags;
		this.context = context;
		this.xid = xid;
	}

	@Override
	public void write(Net8PacketWriter writer) throws OracleException
	{
		writer.writeShort(flags);

		// Flags value 5 sends no context: the presence byte is 0, the length is 0 and the context
		// bytes are skipped, as they also are when context is null.
		if (flags==5)
		{
			writer.writeByte((byte)0);	
		}
		else
		{
			writer.writeByte((byte)1);	
		}

		if (flags==5 || context==null)
		{
			writer.writeIntCompact(0);
		}
		else
		{
			writer.writeIntCompact(context.length);	
		}
		writer.writeIntCompact(xid.getFormatId());
		byte[] gtrid = xid.getGlobalTransactionId();
		byte[] bqual = xid.getBranchQualifier();
		writer.writeIntCompact (gtrid.length);
		writer.writeIntCompact (bqual.length);

		writer.writeByte((byte)1);
		writer.writeIntCompact(128);	
		writer.writeIntCompact(timeout);	
		writer.writeIntCompact(requestFlags);	
		writer.writeByte((byte) 1);

		if (flags==5 || context==null)
		{
		}
		else
			writer.writeBytes(context, 0, context.length);	


		// Protocol 0 with a server at 1002000000 or above, and protocol 4 or later, take one extra
		// compact zero here; protocols 1 to 3 do not.
		if (implConn.protocolVersion==0)
		{
			if (implConn.serverVersion2>=1002000000L )	
			{
				writer.writeIntCompact (0);
			}
		}
		else if (implConn.protocolVersion>=4)
		{
				writer.writeIntCompact (0);	
		}


		writer.writeBytes(gtrid, 0, gtrid.length);
		writer.writeBytes(bqual, 0, bqual.length);
		// The ids are padded to 128 bytes; for example, a 64-byte gtrid and a 16-byte bqual leave
		// 48 zeros. If together they exceed 128 bytes, no padding is written.
		int rest = 128 - (gtrid.length+bqual.length);
		if (rest>0)
			writer.writeZeros(rest);
	}

	@Override
	public void read(Net8Reader reader) throws OracleException, SQLException
	{
		returnCode = reader.readUB4();
	}
	private byte flags;
	private byte[] context;
	private Xid xid;
	/**
	 * Stays -1 until read stores the server's code.
	 */
	public int returnCode = -1;
	private int timeout = 60;
	private int requestFlags;
   private OracleImplConnection implConn;

}
