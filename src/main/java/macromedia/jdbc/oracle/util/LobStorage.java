package macromedia.jdbc.oracle.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Backing store for large object data that does not stay in memory: a temporary file written
 * and read at byte offsets. Regions never written read as zero bytes.
 */
public class LobStorage
{
	private static String footprint = "$Revision$";

	private File file;

	private RandomAccessFile raf;

	public LobStorage()
	{
	}

	/**
	 * Creates the temporary file; its name starts with name.
	 */
	public void open(String name) throws OracleException
	{
		try
		{
			file = TempFileFactory.createTempFile(name);
			raf = new RandomAccessFile(file, "rw");
		}
		catch (IOException e)
		{
			throw new OracleException(1000, e.getMessage());
		}
	}

	/**
	 * Writes all of data at offset.
	 */
	public void write(long offset, byte[] data) throws OracleException
	{
		try
		{
			raf.seek(offset);
			raf.write(data);
		}
		catch (IOException e)
		{
			throw new OracleException(1000, e.getMessage());
		}
	}

	/**
	 * Fills data with the bytes stored at offset; bytes past the end of the file are zero.
	 */
	public void read(long offset, byte[] data) throws OracleException
	{
		try
		{
			raf.seek(offset);
			int total = 0;
			while (total < data.length)
			{
				int n = raf.read(data, total, data.length - total);
				if (n == -1)
				{
					break;
				}
				total += n;
			}
			for (int i = total; i < data.length; i++)
			{
				data[i] = 0;
			}
		}
		catch (IOException e)
		{
			throw new OracleException(1000, e.getMessage());
		}
	}

	/**
	 * Cuts the stored data to length bytes.
	 */
	public void truncate(long length) throws OracleException
	{
		try
		{
			if (raf.length() > length)
			{
				raf.setLength(length);
			}
		}
		catch (IOException e)
		{
			throw new OracleException(1000, e.getMessage());
		}
	}

	/**
	 * Closes and deletes the file.
	 */
	public void close() throws IOException
	{
		try
		{
			raf.close();
		}
		finally
		{
			file.delete();
		}
	}
}
