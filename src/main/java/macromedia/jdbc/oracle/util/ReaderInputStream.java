package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads a character stream as an ASCII byte stream, one byte per character; characters outside
 * ASCII become '?'.
 */
public class ReaderInputStream extends InputStream
{
	private static String footprint = "$Revision$";

	private Reader source;

	public ReaderInputStream(Reader source)
	{
		this.source = source;
	}

	@Override
	public int read() throws IOException
	{
		int c = source.read();
		if (c == -1)
		{
			return -1;
		}
		return (c < 0x80) ? c : '?';
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}
}
