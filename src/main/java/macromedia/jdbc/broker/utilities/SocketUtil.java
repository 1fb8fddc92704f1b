package macromedia.jdbc.broker.utilities;

import java.io.IOException;
import java.net.Socket;

/**
 * Socket helpers for the broker, its clients and its data servers.
 */
public final class SocketUtil
{
    private SocketUtil()
    {
    }

    /**
     * Close a socket, ignoring a null socket and any error while closing
     */
    public static void closeSocket(Socket socket)
    {
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
