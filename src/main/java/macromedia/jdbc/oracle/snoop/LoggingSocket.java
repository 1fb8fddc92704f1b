package macromedia.jdbc.oracle.snoop;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * A socket that passes everything to a connected socket and writes a hex dump of the bytes sent
 * and received to a log. Net8Connection uses it (when the connection's socket is one) to add
 * labels and the dumps of the unencrypted bytes around network encryption.
 * <p>
 * Dump lines hold up to 16 bytes: a direction mark ("> " sent, "< " received), the bytes as
 * upper-case hex and then their printable form ('.' for other bytes). A line is continued by
 * the next bytes of the same direction until setLineStart(true) ends it.
 */
public class LoggingSocket extends Socket
{
	private static String footprint = "$Revision$";

	private static final int BYTES_PER_LINE = 16;

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Bytes on the current dump line. */
	public int column;

	private boolean lineStart = true;

	private int direction;

	private final StringBuilder text = new StringBuilder();

	private final Socket socket;

	private final PrintStream log;

	private InputStream input;

	private OutputStream output;

	public LoggingSocket(Socket socket, PrintStream log)
	{
		this.socket = socket;
		this.log = log;
	}

	/**
	 * true ends the current dump line, so the next output starts on a new line.
	 */
	public synchronized void setLineStart(boolean lineStart)
	{
		if (lineStart && !this.lineStart)
		{
			endLine();
		}
		this.lineStart = lineStart;
	}

	public synchronized void println(String line)
	{
		log.println(line);
		log.flush();
	}

	/**
	 * @param rw 1 for bytes sent, 2 for bytes received
	 */
	public synchronized void logBytes(int rw, byte[] b, int off, int len)
	{
		for (int i = off; i < off + len; i++)
		{
			if (!lineStart && rw != direction)
			{
				endLine();
			}
			if (lineStart)
			{
				log.print(rw == 1 ? "> " : "< ");
				direction = rw;
				lineStart = false;
			}
			int v = b[i] & 0xFF;
			log.print(HEX[v >> 4]);
			log.print(HEX[v & 0x0F]);
			log.print(' ');
			text.append(v >= 0x20 && v < 0x7F ? (char) v : '.');
			if (++column == BYTES_PER_LINE)
			{
				endLine();
			}
		}
		log.flush();
	}

	// Pads a short line, prints the printable form and starts a new line.
	private void endLine()
	{
		for (int i = column; i < BYTES_PER_LINE; i++)
		{
			log.print("   ");
		}
		log.print(' ');
		log.println(text);
		text.setLength(0);
		column = 0;
		lineStart = true;
	}

	@Override
	public synchronized InputStream getInputStream() throws IOException
	{
		if (input == null)
		{
			input = new FilterInputStream(socket.getInputStream())
			{
				@Override
				public int read() throws IOException
				{
					int c = in.read();
					if (c >= 0)
					{
						logBytes(2, new byte[] { (byte) c }, 0, 1);
					}
					return c;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException
				{
					int n = in.read(b, off, len);
					if (n > 0)
					{
						logBytes(2, b, off, n);
					}
					return n;
				}
			};
		}
		return input;
	}

	@Override
	public synchronized OutputStream getOutputStream() throws IOException
	{
		if (output == null)
		{
			output = new FilterOutputStream(socket.getOutputStream())
			{
				@Override
				public void write(int c) throws IOException
				{
					logBytes(1, new byte[] { (byte) c }, 0, 1);
					out.write(c);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException
				{
					logBytes(1, b, off, len);
					out.write(b, off, len);
				}
			};
		}
		return output;
	}

	@Override
	public void setSoTimeout(int timeout) throws SocketException
	{
		socket.setSoTimeout(timeout);
	}

	@Override
	public int getSoTimeout() throws SocketException
	{
		return socket.getSoTimeout();
	}

	@Override
	public void shutdownOutput() throws IOException
	{
		socket.shutdownOutput();
	}

	@Override
	public synchronized void close() throws IOException
	{
		setLineStart(true);
		socket.close();
	}
}
