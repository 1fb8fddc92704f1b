/*
 * Sends function code 8 whose body is only the short given to the constructor, written with
 * writeShort; nothing is read from the reply body.
 */
package macromedia.jdbc.oracle.net8;

import macromedia.jdbc.oracle.util.OracleException;

public class ShortValueMessage extends Message2
{
    private static String footprint = "$Revision$";

    private short shortValue;

    public ShortValueMessage(short shortValue)
    {
        messageType	= 3;
        functionCode	= 8;

        this.shortValue	= shortValue;
    }

    @Override
    public void writeBody(Net8PacketWriter packet) throws OracleException
    {
        packet.writeShort(shortValue);
    }

    @Override
    public void readBody(Net8Reader connection) throws OracleException
    {
    }
}
