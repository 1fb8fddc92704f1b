/*
 * Call of type 3 with function code 2 whose body is the bytes 1 and 0. The reply is a single SB2
 * stored as sessionStatus, which stays -1 until read runs.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

public class SessionInfoRequest extends Message2
{
    private static String footprint = "$Revision$";

    public short sessionStatus;

    public SessionInfoRequest()
    {
	  messageType = 3;
	  functionCode = 2;
      sessionStatus = -1;
    }

    @Override
    public void write(Net8PacketWriter writer) throws OracleException
    {
      writer.writeByte((byte)1);
      writer.writeByte((byte)0);
    }

    @Override
    public void read(Net8Reader reader) throws OracleException, SQLException
    {
      short status = reader.readSB2();
      sessionStatus = status;
    }
}
