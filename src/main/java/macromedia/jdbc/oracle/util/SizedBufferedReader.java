package macromedia.jdbc.oracle.util;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * A buffered reader whose buffer is no larger than the data it is expected to deliver.
 */
public class SizedBufferedReader extends BufferedReader
{
	private static String footprint = "$Revision$";

	// Largest buffer allocated, in characters.
	private static final int MAX_BUFFER = 65536;

	/**
	 * @param sizeHint the number of characters the reader is expected to deliver; the buffer
	 * holds that many, at least 1 and at most 65536
	 */
	public SizedBufferedReader(Reader in, long sizeHint)
	{
		super(in, (int) Math.max(1, Math.min(sizeHint, MAX_BUFFER)));
	}
}
