package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A growable store of bytes held in memory, addressed by 0-based offsets.
 * Writing past the end extends the data; a gap between the end and the write offset reads as
 * zero bytes.
 */
public class ByteSink implements UtilTempBuffer
{
	private static String footprint = "$Revision$";

	private static final int DEFAULT_SIZE = 1024;

	// Largest array the JVM reliably allocates.
	private static final int MAX_CAPACITY = Integer.MAX_VALUE - 8;

	// The data; allocated by the first write.
	private byte[] data;

	// Number of valid bytes in data.
	private int count;

	// Capacity hint for the first allocation.
	private int initialSize;

	// Smallest number of bytes added when the array grows.
	private int growBy;

	public ByteSink()
	{
		this(DEFAULT_SIZE);
	}

	/**
	 * @param initialSize the number of bytes to reserve when data first arrives; the reservation
	 * is never more than twice what that first write needs, so a large hint costs nothing for
	 * small values.
	 */
	public ByteSink(int initialSize)
	{
		this(initialSize, DEFAULT_SIZE);
	}

	/**
	 * @param initialSize see {@link #ByteSink(int)}
	 * @param growBy the smallest number of bytes added each time the store grows
	 */
	public ByteSink(int initialSize, int growBy)
	{
		this.initialSize = initialSize;
		this.growBy = growBy;
	}

	/**
	 * Makes room for needed bytes.
	 */
	private void ensureCapacity(long needed) throws OracleException
	{
		if (needed > MAX_CAPACITY)
		{
			throw new OracleException(1000, "Data exceeds " + MAX_CAPACITY + " bytes");
		}
		int capacity = (data == null) ? 0 : data.length;
		if (needed <= capacity)
		{
			return;
		}
		long newCapacity;
		if (data == null)
		{
			newCapacity = Math.min((long) initialSize, needed * 2);
		}
		else
		{
			newCapacity = Math.max((long) capacity * 2, (long) capacity + growBy);
		}
		if (newCapacity < needed)
		{
			newCapacity = needed;
		}
		if (newCapacity > MAX_CAPACITY)
		{
			newCapacity = MAX_CAPACITY;
		}
		data = (data == null) ? new byte[(int) newCapacity] : Arrays.copyOf(data, (int) newCapacity);
	}

	private void checkOffset(long offset) throws OracleException
	{
		if (offset < 0)
		{
			throw new OracleException(1000, "Invalid offset " + offset);
		}
	}

	// ------------------------------------------------------------------
	// Writing
	// ------------------------------------------------------------------

	@Override
	public int writeByte(long offset, byte b) throws OracleException
	{
		byte[] one = { b };
		return writeRange(offset, one, 0, 1);
	}

	@Override
	public int writeBytes(long offset, byte[] b) throws OracleException
	{
		return writeRange(offset, b, 0, b.length);
	}

	/**
	 * Writes size bytes of buffer at offset, extending the data as needed.
	 * @return the number of bytes written
	 */
	@Override
	public int writeRange(long offset, byte[] buffer, int off, int size) throws OracleException
	{
		checkOffset(offset);
		long end = offset + size;
		ensureCapacity(end);
		if (offset > count)
		{
			// Bytes left over from before a truncate must not show through the gap.
			Arrays.fill(data, count, (int) offset, (byte) 0);
		}
		if (size != 0)
		{
			System.arraycopy(buffer, off, data, (int) offset, size);
		}
		if (end > count)
		{
			count = (int) end;
		}
		return size;
	}

	/**
	 * Appends len bytes of buffer to the end of the data.
	 */
	public void write(byte[] buffer, int off, int len) throws OracleException
	{
		writeRange(count, buffer, off, len);
	}

	/**
	 * Writes size bytes read from the provider at offset.
	 * @return the number of bytes written
	 */
	@Override
	public int writeFrom(long offset, UtilDataProvider provider, int size) throws OracleException
	{
		checkOffset(offset);
		byte[] chunk = new byte[Math.min(size, DEFAULT_SIZE * 8)];
		int total = 0;
		while (total < size)
		{
			int n = provider.readBytes(chunk, 0, Math.min(chunk.length, size - total));
			if (n <= 0)
			{
				break;
			}
			writeRange(offset + total, chunk, 0, n);
			total += n;
		}
		return total;
	}

	/**
	 * Appends everything the provider holds.
	 * @return the number of bytes appended
	 */
	@Override
	public int appendFrom(UtilDataProvider provider) throws OracleException
	{
		byte[] chunk = new byte[DEFAULT_SIZE * 8];
		int total = 0;
		while (!provider.isExhausted())
		{
			int n = provider.readBytes(chunk, 0, chunk.length);
			if (n <= 0)
			{
				break;
			}
			write(chunk, 0, n);
			total += n;
		}
		return total;
	}

	/**
	 * Writes everything the stream holds at offset.
	 * @return the number of bytes written
	 */
	public long writeFrom(long offset, InputStream in) throws OracleException
	{
		checkOffset(offset);
		byte[] chunk = new byte[DEFAULT_SIZE * 8];
		long total = 0;
		try
		{
			int n = in.read(chunk);
			while (n != -1)
			{
				writeRange(offset + total, chunk, 0, n);
				total += n;
				n = in.read(chunk);
			}
		}
		catch (IOException e)
		{
			throw new OracleException(1000, e.getMessage());
		}
		return total;
	}

	/**
	 * Writes v as four bytes, high byte first, at offset.
	 */
	public void writeInt(long offset, int v) throws OracleException
	{
		byte[] b = new byte[4];
		b[0] = (byte) (v >>> 24);
		b[1] = (byte) (v >>> 16);
		b[2] = (byte) (v >>> 8);
		b[3] = (byte) v;
		writeRange(offset, b, 0, 4);
	}

	// ------------------------------------------------------------------
	// Reading
	// ------------------------------------------------------------------

	@Override
	public byte readByte(long offset) throws OracleException
	{
		if (offset < 0 || offset >= count)
		{
			throw new OracleException(1000, "Invalid offset " + offset);
		}
		return data[(int) offset];
	}

	/**
	 * Returns up to size bytes starting at offset; fewer when the data ends first.
	 */
	@Override
	public byte[] readBytes(long offset, int size) throws OracleException
	{
		checkOffset(offset);
		int n = readable(offset, size);
		byte[] result = new byte[n];
		if (n > 0)
		{
			System.arraycopy(data, (int) offset, result, 0, n);
		}
		return result;
	}

	/**
	 * Copies up to size bytes starting at offset into buffer.
	 * @return the number of bytes copied, 0 at or past the end of the data
	 */
	@Override
	public int readRange(long offset, byte[] buffer, int off, int size) throws OracleException
	{
		checkOffset(offset);
		int n = readable(offset, size);
		if (n > 0)
		{
			System.arraycopy(data, (int) offset, buffer, off, n);
		}
		return n;
	}

	/**
	 * Hands up to size bytes starting at offset to the consumer.
	 * @return the number of bytes handed over
	 */
	@Override
	public int readTo(long offset, UtilDataConsumer consumer, int size) throws OracleException
	{
		checkOffset(offset);
		int n = readable(offset, size);
		if (n > 0)
		{
			consumer.writeBytes(data, (int) offset, n);
		}
		return n;
	}

	/**
	 * Reads the eight bytes at offset as a long, high byte first.
	 */
	public long readLong(long offset) throws OracleException
	{
		long v = 0;
		for (int i = 0; i < 8; i++)
		{
			v = (v << 8) | (readByte(offset + i) & 0xFF);
		}
		return v;
	}

	/**
	 * Reads the four bytes at offset as an int, high byte first.
	 */
	public int readInt(long offset) throws OracleException
	{
		int v = 0;
		for (int i = 0; i < 4; i++)
		{
			v = (v << 8) | (readByte(offset + i) & 0xFF);
		}
		return v;
	}

	// Number of bytes that can be read at offset, at most size.
	private int readable(long offset, int size)
	{
		if (offset >= count)
		{
			return 0;
		}
		return (int) Math.min((long) size, count - offset);
	}

	// ------------------------------------------------------------------
	// Streams
	// ------------------------------------------------------------------

	/**
	 * Returns a stream over the data from the start; it sees bytes appended later.
	 */
	@Override
	public InputStream getInputStream()
	{
		return new InputStream()
		{
			private long position = 0;
			private long markPosition = 0;

			@Override
			public int read()
			{
				if (position >= count)
				{
					return -1;
				}
				return data[(int) position++] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len)
			{
				if (len == 0)
				{
					return 0;
				}
				int n = readable(position, len);
				if (n == 0)
				{
					return -1;
				}
				System.arraycopy(data, (int) position, b, off, n);
				position += n;
				return n;
			}

			@Override
			public int available()
			{
				return (int) Math.max(0, count - position);
			}

			@Override
			public boolean markSupported()
			{
				return true;
			}

			@Override
			public void mark(int readLimit)
			{
				markPosition = position;
			}

			@Override
			public void reset()
			{
				position = markPosition;
			}
		};
	}

	/**
	 * Returns a stream that appends to the data.
	 */
	@Override
	public OutputStream getOutputStream()
	{
		return new OutputStream()
		{
			@Override
			public void write(int b) throws IOException
			{
				byte[] one = { (byte) b };
				write(one, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException
			{
				try
				{
					ByteSink.this.write(b, off, len);
				}
				catch (OracleException e)
				{
					throw new IOException(e.getMessage());
				}
			}
		};
	}

	// ------------------------------------------------------------------
	// Size
	// ------------------------------------------------------------------

	/**
	 * Cuts the store down to size bytes and gives back the memory above them.
	 */
	@Override
	public void setSize(int size) throws OracleException
	{
		if (size < 0)
		{
			throw new OracleException(1000, "Invalid size " + size);
		}
		if (count > size)
		{
			count = size;
		}
		if (data != null && data.length > size)
		{
			data = Arrays.copyOf(data, size);
		}
	}

	/**
	 * Nothing to do: every write is complete in memory when it returns.
	 */
	@Override
	public void flush() throws OracleException
	{
	}

	/**
	 * Shortens the data to length bytes; a longer length leaves the data as it is.
	 */
	@Override
	public void truncate(long length) throws OracleException
	{
		checkOffset(length);
		if (length < count)
		{
			count = (int) length;
		}
	}

	/**
	 * Nothing to do: writes never wait, so they are always synchronous.
	 */
	@Override
	public void setSynchronous(boolean sync) throws OracleException
	{
	}

	@Override
	public long size()
	{
		return count;
	}

	/**
	 * Empties the store, keeping its memory for reuse.
	 */
	public void reset()
	{
		count = 0;
	}

	/**
	 * Empties the store and gives back its memory.
	 */
	public void release() throws OracleException
	{
		count = 0;
		data = null;
	}
}
