package macromedia.jdbc.oracle.util;

/**
 * The bytes of a large object locator together with the number of them in use; the array may be
 * longer than the data it holds.
 */
public class LobBuffer
{
	private static String footprint = "$Revision$";

	private byte[] bytes;

	private int dataLength;

	public LobBuffer(byte[] bytes, int dataLength)
	{
		this.bytes = bytes;
		this.dataLength = dataLength;
	}
}
