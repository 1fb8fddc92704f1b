package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.base.BaseExceptions;

/**
 * Two Net8Connections over a loopback socket pair: "client" writes, "server" reads (or the other
 * way round). Small packet sizes make values cross packet boundaries.
 */
final class Net8Loopback implements AutoCloseable
{
	final Socket clientSocket;
	final Socket serverSocket;
	final Net8Connection client;
	final Net8Connection server;

	Net8Loopback(int packetSize) throws IOException, SQLException
	{
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			clientSocket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
			serverSocket = listener.accept();
		}
		clientSocket.setSoTimeout(5000);
		serverSocket.setSoTimeout(5000);
		OracleImplConnection impl = new OracleImplConnection();
		BaseExceptions exceptions = new BaseExceptions("Oracle");
		client = new Net8Connection(clientSocket, impl, packetSize, exceptions, null);
		server = new Net8Connection(serverSocket, impl, packetSize, exceptions, null);
	}

	/** Switches both ends to 4-byte packet lengths, as ServerInfoReader does for version 315. */
	void useLongHeaders()
	{
		for (Net8Connection c : new Net8Connection[] { client, server })
		{
			c.legacyProtocol = false;
			c.minHeaderLen = 4;
		}
	}

	static byte[] readRaw(Socket socket, int length) throws IOException
	{
		byte[] b = new byte[length];
		InputStream in = socket.getInputStream();
		int n = 0;
		while (n < length)
		{
			int r = in.read(b, n, length - n);
			if (r < 0)
				throw new IOException("end of stream after " + n);
			n += r;
		}
		return b;
	}

	@Override
	public void close() throws IOException
	{
		clientSocket.close();
		serverSocket.close();
	}
}
