package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.OAuthHandlerAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Lightweight one-shot HTTP listener used to complete the OAuth redirect flow. */
public class OAuthCallbackServer extends Thread
{
    private ServerSocket serverSocket;
    private Socket socket;
    private OAuthHandlerAPI oauthHandler;
    /** Port on localhost to listen on. */
    private int port;

    /**
     * Create a callback server for the redirect.
     *
     * @param oauthHandler handler called once the request is received
     * @param port port on localhost used to listen for the redirect
     */
    public OAuthCallbackServer(OAuthHandlerAPI oauthHandler, int port) throws IOException
    {
		this.oauthHandler = oauthHandler;
        this.port = port;
		init();
	}

    /** Bind to localhost for a single callback redirect. */
    private void init() throws IOException
    {
		InetAddress localAddress = InetAddress.getByName(null);
        serverSocket = new ServerSocket(port, 0, localAddress);
	}

    /** Accept a single request; for GET, forward the path to the OAuth handler, then close. */
	@Override
	public void run()
	{
		try
		{
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			socket = serverSocket.accept();
			InputStream in = socket.getInputStream();

			int c = 0;
			while (c >= 0) {
				c = in.read();
				switch (c) {
					case -1:
					case '\r':
						// ignore end of stream and CR
						continue;
					case '\n':
						// end of line
						c = -2;
						continue;
					default:
						buff.write((byte) c);
				}
			}
			String str = buff.toString("UTF-8");
			if (str.startsWith("GET")) {
                String path = str.split(" ")[1];
				writeAll(socket.getOutputStream(),
						"HTTP/1.1 200 OK\r\n" + "\r\n",
						"Fetching OAuth Tokens...");
				socket.shutdownOutput();
				ThreadPause.sleepUninterruptibly(1000L);

                // trigger code exchange step
				oauthHandler.doOAuth2Token(path);
			}
		}
		catch (Exception e)
		{
			// respond with the error string in body
			try
			{
				if (socket == null) return;
				writeAll(socket.getOutputStream(),
                        "HTTP/1.1 400 Bad Request\r\n" + "\r\n",
						e.getMessage() != null ? e.getMessage() : e.toString());
				socket.shutdownOutput();
			}
			catch (IOException e2)
			{
				e2.printStackTrace(System.err);
			}
		}
		finally
		{
			close();
		}
	}

    /** Release any client and server sockets owned by this callback handler. */
    public void close()
	{
		try
		{
			if (socket != null) socket.close();
			if (serverSocket != null) serverSocket.close();
		}
		catch (IOException e)
		{
			// ignore
		}
	}
	/** byte[] is the only non-string written. Everything else gets converted to byte[] using toString() */
    private void writeAll(OutputStream out, Object... data) throws IOException
	{
		for (Object o : data)
		{
			if (o instanceof byte[])
				out.write((byte[]) o);
			else
				out.write(o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
