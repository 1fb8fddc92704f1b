package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A UtilDataConsumer that buffers bytes for an output stream and writes them out on flush or
 * when the buffer is full. The position counts every byte taken since the stream was made.
 */
public class ProtocolStream implements UtilDataConsumer
{
	private static String footprint = "$Revision$";

	private final OutputStream out;

	private byte[] buffer;

	private int fill;

	private int position;

	public ProtocolStream(OutputStream out, int bufferSize)
	{
		this.out = out;
		this.buffer = new byte[bufferSize];
	}

	/**
	 * Sets the buffer size; bytes already buffered are kept.
	 */
	public void setBufferSize(int size)
	{
		byte[] resized = new byte[Math.max(size, fill)];
		System.arraycopy(buffer, 0, resized, 0, fill);
		buffer = resized;
	}

	@Override
	public void writeByte(byte b) throws OracleException
	{
		if (fill == buffer.length)
			drain();
		buffer[fill++] = b;
		position++;
	}

	@Override
	public void writeBytes(byte[] bytes, int offset, int length) throws OracleException
	{
		while (length > 0)
		{
			if (fill == buffer.length)
				drain();
			int n = Math.min(length, buffer.length - fill);
			System.arraycopy(bytes, offset, buffer, fill, n);
			fill += n;
			offset += n;
			length -= n;
			position += n;
		}
	}

	@Override
	public void flush() throws OracleException
	{
		drain();
		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			throw new OracleException(1018, e.getMessage());
		}
	}

	@Override
	public int getPosition() throws OracleException
	{
		return position;
	}

	/**
	 * Moves the position on by writing length zero bytes.
	 */
	@Override
	public void advance(int length) throws OracleException
	{
		for (int i = 0; i < length; i++)
			writeByte((byte) 0);
	}

	private void drain() throws OracleException
	{
		if (fill == 0)
			return;
		try
		{
			out.write(buffer, 0, fill);
		}
		catch (IOException e)
		{
			throw new OracleException(1018, e.getMessage());
		}
		fill = 0;
	}
}
