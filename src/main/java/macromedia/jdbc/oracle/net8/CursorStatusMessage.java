/*
 * Sends function code 5 whose body is a cursor id written as a short followed by a row count
 * written as a compact int; the reply body is not read.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

public class CursorStatusMessage extends Message2
{
    private static String footprint = "$Revision$";

    private short cursorId;
    private int rowCount;

    /**
     * Cursor id and row count stay zero unless their setters run before writeBody.
     */
    public CursorStatusMessage()
    {
        messageType	= 3;
        functionCode	= 5;
    }

    @Override
    public void readBody(Net8Reader connection) throws OracleException,SQLException
    {
    }

    @Override
    public void writeBody(Net8PacketWriter packet) throws OracleException
    {
        packet.writeShort(cursorId);
        packet.writeIntCompact(rowCount);
    }

	public int getRowCount()
	{
		return rowCount;
	}

    public void setRowCount(int newRowCount)
	{
		this.rowCount = newRowCount;
    }

    public short getCursorId()
	{
		return cursorId;
    }

    public void setCursorId(short newCursorId)
	{
		this.cursorId = newCursorId;
    }
}
