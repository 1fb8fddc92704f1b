package macromedia.jdbc.oracle.util;

/**
 * A fixed-size byte buffer for building and reading NTLM messages. Numbers are little-endian,
 * as NTLM sends them. One offset serves for writing and reading; seek moves it.
 */
public class NtlmBuffer
{
	private final byte[] data;

	private int offset;

	/**
	 * An empty buffer to be filled with exactly capacity bytes.
	 */
	public NtlmBuffer(int capacity)
	{
		data = new byte[capacity];
	}

	/**
	 * A buffer over a received message, read from the start.
	 */
	public NtlmBuffer(byte[] message)
	{
		data = message;
	}

	public void appendBytes(byte[] bytes)
	{
		System.arraycopy(bytes, 0, data, offset, bytes.length);
		offset += bytes.length;
	}

	public void putByte(byte value)
	{
		data[offset++] = value;
	}

	public void putShort(short value)
	{
		data[offset++] = (byte) value;
		data[offset++] = (byte) (value >> 8);
	}

	public void putInt(int value)
	{
		putShort((short) value);
		putShort((short) (value >> 16));
	}

	public int getWriteOffset()
	{
		return offset;
	}

	public int getCapacity()
	{
		return data.length;
	}

	/**
	 * The whole buffer.
	 */
	public byte[] getBytes()
	{
		return data;
	}

	/**
	 * Reads the next count bytes.
	 */
	public byte[] readBytes(int count)
	{
		byte[] result = new byte[count];
		System.arraycopy(data, offset, result, 0, count);
		offset += count;
		return result;
	}

	/**
	 * Reads the next count bytes (the same as readBytes).
	 */
	public byte[] getBytes(int count)
	{
		return readBytes(count);
	}

	public byte getByte()
	{
		return data[offset++];
	}

	public short readShort()
	{
		int low = data[offset++] & 0xFF;
		int high = data[offset++] & 0xFF;
		return (short) (low | (high << 8));
	}

	public int readInt()
	{
		int low = readShort() & 0xFFFF;
		int high = readShort() & 0xFFFF;
		return low | (high << 16);
	}

	public void seek(int position)
	{
		offset = position;
	}
}
