/*
 * Declares a byte source read one byte or one range at a time, with mark, unmark and reset and a
 * test for exhaustion.
 */
package macromedia.jdbc.oracle.util;

public interface UtilDataProvider
{
	public static String footprint = "$Revision$";


	public byte getByte()
			  throws OracleException;

	public int readBytes(byte[] bytes, int offset, int length)
			  throws OracleException;

	public void mark()
			  throws OracleException;

	public void unmark()
			  throws OracleException;

	public boolean isExhausted();

	public void reset();
}
