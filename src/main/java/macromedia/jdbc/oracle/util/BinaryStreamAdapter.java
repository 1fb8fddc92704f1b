package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Presents a binary stream as its hexadecimal text in ASCII: every source byte gives two bytes,
 * the upper-case digits of its high and low nibble (0x1F is read as '1', 'F').
 */
public class BinaryStreamAdapter extends InputStream
{
	private static String footprint = "$Revision$";

	private InputStream source;

	/** Low digit of the last byte read, or -1 when the next byte starts a new source byte. */
	private int pendingDigit = -1;

	public BinaryStreamAdapter(InputStream source)
	{
		this.source = source;
	}

	@Override
	public int read() throws IOException
	{
		if (pendingDigit != -1)
		{
			int digit = pendingDigit;
			pendingDigit = -1;
			return digit;
		}
		int b = source.read();
		if (b == -1)
		{
			return -1;
		}
		pendingDigit = StringUtil.hexDigits[b & 0x0F];
		return StringUtil.hexDigits[(b >> 4) & 0x0F];
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}
}
