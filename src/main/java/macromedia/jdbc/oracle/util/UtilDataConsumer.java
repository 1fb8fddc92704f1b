/*
 * Declares a byte sink that takes single bytes or array ranges, can be flushed, reports a position
 * and can be advanced by a length.
 */
package macromedia.jdbc.oracle.util;

public interface UtilDataConsumer
{
	public static String footprint = "$Revision$";


	public void writeByte(byte b)
			  throws OracleException;

	public void writeBytes(byte[] bytes, int offset, int length)
			  throws OracleException;

	public void flush()
			  throws OracleException;

	public int getPosition()
			  throws OracleException;

	public void advance(int length)
			  throws OracleException;
}
