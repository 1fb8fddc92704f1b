package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Opens the plain TCP socket of a connection. The connect properties SOCKETDEFAULTSENDBUFFERSIZE
 * and SOCKETDEFAULTRECEIVEBUFFERSIZE set the socket buffer sizes; 0 or no value keeps the
 * system's size.
 */
public final class SocketFactory
{
	private static String footprint = "$Revision$";

	private SocketFactory()
	{
	}

	/**
	 * An unknown host is error 1021, any other failure to connect 1018.
	 */
	public static Socket createSocket(String host, int port, Properties props) throws OracleException
	{
		Socket socket = new Socket();
		try
		{
			int size = intProperty(props, "SOCKETDEFAULTSENDBUFFERSIZE");
			if (size > 0)
				socket.setSendBufferSize(size);
			size = intProperty(props, "SOCKETDEFAULTRECEIVEBUFFERSIZE");
			if (size > 0)
				socket.setReceiveBufferSize(size);
			InetSocketAddress address = new InetSocketAddress(host, port);
			if (address.isUnresolved())
				throw new UnknownHostException(host);
			socket.connect(address);
			return socket;
		}
		catch (UnknownHostException e)
		{
			close(socket);
			throw new OracleException(1021, host);
		}
		catch (IOException e)
		{
			close(socket);
			throw new OracleException(1018, e.getMessage());
		}
	}

	private static int intProperty(Properties props, String name)
	{
		String value = (props == null) ? null : props.getProperty(name);
		try
		{
			return (value == null) ? 0 : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static void close(Socket socket)
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// the socket never connected
		}
	}
}
