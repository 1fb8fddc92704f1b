package macromedia.jdbc.broker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import macromedia.jdbc.broker.utilities.BrokerMessage;
import macromedia.jdbc.broker.utilities.LogMessageBuilder;
import macromedia.jdbc.broker.utilities.SocketUtil;

public class ClientSideThread implements Runnable 
{
    public ClientSideThread(Broker broker, ClientListener listener, Socket socket)
    {
        this.broker = broker;
        this.listener = listener;
        this.socket = socket;
        logBuilder = new LogMessageBuilder(Logger.getLogger(BrokerConstants.LOGGER_NAME));
        protocol = new BrokerMessage(logBuilder);

        logBuilder.addText("ClientSideThread created: "+Thread.currentThread().getName())
        	.log(Level.FINE, "BrokerClientSideThread");
    }
    
    void setSocket(Socket socket)
    {
    	this.socket = socket;
    }
    
	final boolean isWindows = System.getProperty("os.name")
			.toLowerCase().indexOf("win") >= 0;

	/**
	 * The ClientListener associated with this worker thread
	 */
	ClientListener listener;

    /** The protocol in use on this object */
    BrokerMessage protocol;
    
    /** The communications socket for this client */
    Socket socket;
    
    /** The Broker object which owns this clientSide Thread */
    Broker broker;

    /** The Log message builder for this object */
    LogMessageBuilder logBuilder;
	
	/**
	 * Handle logic for the ConnectProtocol received from a client. Only the
	 * driver name is taken from the driverBuild.
	 *
	 * @param uuid a unique identifier used to match this Client to its associated server
	 * @param driverBuild The exact driver build
	 * @param serverJVMPath The path to the Java VM to use to start the server
	 * @param serverJVMArgs The JVM command line arguments used to create the server
	 * @param serverJVMClasspath The JVM classpath used to create the server
	 */
	private void handleConnectionRequest(String uuid, String driverBuild,
			String serverJVMPath, String serverJVMArgs,
			String serverJVMClasspath) {
		String driverName = null;
		String lookupKey = null;

		Matcher matcher = Pattern
				.compile(
						"^\\[[^\\]]+\\]\\[(.+) [JO]DBC Driver\\]Driver Version: ([^ ]+) \\(([^)]+)\\)$")
				.matcher(driverBuild);
		if (!matcher.matches()) {
			// Reply without a server host, as when no Data Server is available
			protocol.writeHeader(BrokerConstants.PROTOCOL_VERSION_1, 129);
			protocol.writeString(uuid);
			if (logBuilder.isSevereLoggable()) {
				logBuilder.startLogMessage("Connection Reply message. ");
				logBuilder.addText("Driver build not recognized.");
				logBuilder.addLogPair("UUID", uuid);
				logBuilder.addLogPair("Driver Build", driverBuild);
				logBuilder.log(Level.SEVERE,
								"connectionRequest_ConnectProtocol_V1.run");
			}
			return;
		}
		driverName = matcher.group(1);

		/*
		 * The lookup key identifies Data Servers started with the same JVM
		 * path, arguments and classpath.
		 */
		lookupKey = serverJVMPath + '|' + serverJVMArgs + '|'
				+ serverJVMClasspath;

		BrokerDataServer server = broker.activeServerMap.lookupOrCreateServer(
				lookupKey, driverName, serverJVMPath, serverJVMArgs,
				serverJVMClasspath, logBuilder);

		// Write the connection response
		protocol.writeHeader(BrokerConstants.PROTOCOL_VERSION_1, 129);

        protocol.writeString(uuid);

		if (null == server.serverHost) {

			if (logBuilder.isSevereLoggable()) {
				logBuilder.startLogMessage("Connection Reply message. ");
				logBuilder.addText("Timeout waiting for Data Server initialization.");
				logBuilder.addLogPair("UUID", uuid);
				logBuilder.addLogPair("Server Host", server.serverHost);
				logBuilder.addIntPair("Server Listener", server.serverPort);
				logBuilder.log(Level.SEVERE,
								"connectionRequest_ConnectProtocol_V1.run");
			}
		} else {
			protocol.writeString(server.serverHost);
			protocol.writeInt(server.serverPort);
			if (logBuilder.isInfoLoggable()) {
				logBuilder.startLogMessage("Connection Reply message. ");
				logBuilder.addText("Received Data Server initialization message.");
				logBuilder.addLogPair("UUID", uuid);
				logBuilder.addLogPair("Server Host", server.serverHost);
				logBuilder.addIntPair("Server Listener", server.serverPort);
				logBuilder.log(Level.INFO,
								"connectionRequest_ConnectProtocol_V1.run");
			}
		}
	}    
    
    /** Handle all of the work for the ClientSideThread */
    public void run() {

        logBuilder.addText("ClientSideThread started: "+Thread.currentThread().getName())
    		.log(Level.FINE, "BrokerClientSideThread");

        OutputStream os = null;
        InputStream is = null;
        
        try
        {
            os = socket.getOutputStream();
            is = socket.getInputStream();

            protocol.receiveMessage(socket);
            
            int protocolVersion = protocol.getProtocolVersion();
	        int messageType     = protocol.getMessageType();

	        // We should only see connection request on the client side. If we don't handle properly
        	if (messageType != 1)
        	{
        		if (logBuilder.isSevereLoggable())
        		{
	        		logBuilder.startLogMessage("Protocol Error. ");
	        		logBuilder.addText("Incoming message is not of type ConnectionRequest");
	        		logBuilder.addIntPair("Message Type", messageType);
	        		logBuilder.log(Level.SEVERE, "BrokerClientSideThread.run");
			        }
        	}
        	else
        	{
		        switch (protocolVersion)
		        {
		        case BrokerConstants.PROTOCOL_VERSION_1:
			
			        String uuid = protocol.readString();
			        String driverBuild = protocol.readString();
			        String serverJVMPath = protocol.readString();
			        String serverJVMArgs = protocol.readString();
			        String serverJVMClasspath = protocol.readString();
			        	        
			        if (logBuilder.isInfoLoggable())
			        {
	        			logBuilder.startLogMessage("Connection Request");
	        			logBuilder.addLogPair("UUID", uuid);
	        			logBuilder.addLogPair("Driver Build", driverBuild);
	        			logBuilder.addLogPair("ServerJVMPath", serverJVMPath);
	        			logBuilder.addLogPair("ServerJVMArgs", serverJVMArgs);
	        			logBuilder.addLogPair("ServerJVMClasspath", serverJVMClasspath);
	        			logBuilder.log(Level.INFO, "BrokerClientSideThread.run");
			        }

			        handleConnectionRequest(uuid, driverBuild, serverJVMPath, serverJVMArgs, serverJVMClasspath);
			
			        protocol.sendMessage(socket);
			        break;
			        
		        default:
		        	if (logBuilder.isSevereLoggable())
		        	{
		        		logBuilder.startLogMessage("Protocol Error. ");
		        		logBuilder.addText("Incoming message has an invalid protocol version");
		        		logBuilder.addIntPair("Protocol Version", protocolVersion);
		        		logBuilder.log(Level.SEVERE, "BrokerClientSideThread.run");
		        	}
        	}
        }
        }
        catch (Exception e)
        {
        	if (logBuilder.isSevereLoggable())
        	{
        		logBuilder.startLogMessage("Communication Error. ");
        		logBuilder.addText("Unable to communicate with Client. ");
        		logBuilder.addText(e.getMessage());
        		logBuilder.addText("Exit thread.");
        		logBuilder.log(Level.SEVERE, "BrokerClientSideThread.run");
        	}
        }
        finally 
        {
        	SocketUtil.closeSocket(socket);   // Ensure the connection is closed
            logBuilder.addText("ClientSideThread finished: "+Thread.currentThread().getName())
                     .log(Level.FINE, "BrokerClientSideThread");
        }
    }	
}
