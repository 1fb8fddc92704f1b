/*
 * Declares a resizable byte store addressed by long offsets. It is written and read as single
 * bytes, arrays or array ranges, or through UtilDataProvider and UtilDataConsumer, and is also
 * exposed as an InputStream and an OutputStream. It can be resized, flushed, truncated and set to
 * synchronous mode, and it reports its size as a long.
 */
package macromedia.jdbc.oracle.util;

import java.io.InputStream;
import java.io.OutputStream;

public interface UtilTempBuffer
{
	public static String footprint = "$Revision$";


	public static final int SEEK_START		= 0;
	public static final int SEEK_CURRENT	= 1;
	public static final int SEEK_END		= 2;


	/**
	 * Offsets are long while size arguments and returned counts are int, so a single call can
	 * request at most Integer.MAX_VALUE bytes even in a larger buffer.
	 */
	public int writeByte(long offset, byte b)
			  throws OracleException;

	public int writeBytes(long offset, byte[] b)
			  throws OracleException;

	public int writeRange(long offset, byte[] buffer, int off, int size)
			  throws OracleException;

	public int writeFrom(long offset, UtilDataProvider provider, int size)
			  throws OracleException;

	public int appendFrom(UtilDataProvider provider)
			  throws OracleException;

	public byte readByte(long offset)
			  throws OracleException;

	public byte[] readBytes(long offset, int size)
			  throws OracleException;

	public int readRange(long offset, byte[] buffer, int off, int size)
			  throws OracleException;

	public int readTo(long offset, UtilDataConsumer consumer, int size)
			  throws OracleException;

	public InputStream getInputStream();

	public OutputStream getOutputStream();

	public void setSize(int size)
			  throws OracleException;

	public void flush()
			  throws OracleException;

	public void truncate(long length)
			  throws OracleException;

	public void setSynchronous(boolean sync)
			  throws OracleException;

	public long size();

}
