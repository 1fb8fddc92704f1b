/*
 * Turns a byte stream into a Reader: each byte becomes the char of the same value, 0 to 255, read
 * one byte at a time until the request is filled or the input ends.
 */
package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads an ASCII byte stream as characters, one character per byte.
 */
public class ByteStreamReader extends Reader
{
	private static String footprint = "$Revision$";

	private InputStream source;

	public ByteStreamReader(InputStream source)
	{
		this.source = source;
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException
	{
		int count = 0;
		while (count < length)
		{
			int b = source.read();
			if (b == -1)
			{
				break;
			}
			buffer[offset + count++] = (char) (b & 0xFF);
		}
		// Returns -1 only when a nonzero request read nothing, so a zero-length request gets 0
		// even at end of stream.
		return (count == 0 && length > 0) ? -1 : count;
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}
}
