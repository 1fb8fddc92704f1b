/*
 * Message with type 3 and function code 13 whose body is empty in both directions, so it carries
 * nothing beyond the type and code set in its constructor.
 */
package macromedia.jdbc.oracle.net8;

import macromedia.jdbc.oracle.util.OracleException;

public class ResetMessage extends Message2
{
    private static String footprint = "$Revision$";

    public ResetMessage()
    {
        messageType	= 3;
        functionCode	= 13;
    }

    @Override
    public void writeBody(Net8PacketWriter packet) throws OracleException
    {
    }

    @Override
    public void readBody(Net8Reader connection) throws OracleException
    {
    }
}
