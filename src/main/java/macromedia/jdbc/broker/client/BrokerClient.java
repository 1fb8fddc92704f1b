/*
 * Gets a data server address from a broker on the local machine. requestConnection calls
 * connectSocket, which starts the broker process and retries whenever the connection fails.
 * exchangeConnectionRequest then sends a request tagged with a random UUID and the caller's JVM
 * settings, reads back a host and port, and closes the socket. The result is a host:port string
 * that parsePort and parseHost split again. The protocol version is fixed at construction and
 * every request reuses the instance's one BrokerMessage.
 */
package macromedia.jdbc.broker.client;

import com.ddtek.portal.api.LoggerAPI;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import macromedia.jdbc.broker.BrokerConfig;
import macromedia.jdbc.broker.BrokerConstants;
import macromedia.jdbc.broker.utilities.BrokerMessage;
import macromedia.jdbc.broker.utilities.SocketUtil;

public class BrokerClient {


	/** Port number for connecting socket to Broker.
	 */
	public static final int PORT = 10488;


    /**
     * Broker configuration
     */
    final BrokerConfig brokerConfig;
    
    /**
     * Protocol Version 
     */
    private int protocolVersion;
    
    /**
     * Message formatter
     */
    private BrokerMessage messenger;
    
	private Logger logger;
	
	/**
	 * Logging
	 */
	private LoggerAPI logBuilder;
    
    
    /**
     * Constructor
     * @param protocolVersion
     * @param brokerConfig
     */
    public BrokerClient(int protocolVersion, BrokerConfig brokerConfig) {
        messenger = new BrokerMessage(brokerConfig.logBuilder);
        this.protocolVersion = protocolVersion;
        this.brokerConfig = brokerConfig;
        logBuilder = brokerConfig.logBuilder;
    }
    
    /**
     * Initialize broker parameters
     */
    private void setLaunchArgs(String[] args) {
        brokerConfig.parseArguments(args);
    }

    /**
     * Launch broker
     * @throws Exception
     */
    private void launchBroker() throws Exception
    {
        try
        {
            // Starts the broker as a child process in brokerConfig.userDir with its built command
            // line, and does not keep or wait on the Process. doPrivileged means a security
            // manager checks this code's permissions rather than the caller's.
            AccessController.doPrivileged(new PrivilegedExceptionAction()
            {
                public Process startProcess() throws Exception
                {
                    String[] cmdLine = brokerConfig.buildCommandLine();
                    return new ProcessBuilder(cmdLine)
                            .directory(brokerConfig.userDir)
                            .start();
                }

                @Override
                public Object run() throws Exception
                {
                    return startProcess();
                }
            });
        } catch (PrivilegedActionException e)
        {
            // Unwraps the checked exception thrown inside run, such as an IOException from start,
            // so callers see the original failure.
            throw e.getException();
        }
    }
    
	/**
	 * Connect to the broker
	 * @throws Exception
	 */
	private Socket connectSocket() throws Exception {
		Socket brokerSocket = null;
        
		int i = 0;
		while (true)
		{
			try
			{
		        // A null host name makes Socket connect to the loopback interface, so the broker
		        // must listen locally on brokerPortNumber.
		        brokerSocket = new Socket((String) null, brokerConfig.brokerPortNumber);
		        // The config holds seconds and this call takes milliseconds. The timeout bounds
		        // every later read in exchangeConnectionRequest.
		        brokerSocket.setSoTimeout(brokerConfig.serverLaunchTimeout*1000);
		        break;
			}
			catch (Exception e)
			{
	            //
				// Try 5 times to startup broker if it's not started.
                //
                i++;
                // Attempts 1 to 5 each launch the broker, then sleep i seconds (1, 2, 3, 4, 5, so
                // 15 seconds in all) before retrying. The sixth failed connect logs and rethrows
                // that connect's exception, so there are at most six connects and five launches.
                if (i <= 5)
                {
                    if (logBuilder.isInfoLoggable())
                    {
	                	logBuilder.startLogMessage(
		    						"Starting Broker - Attempt " + i);
						logBuilder.log(Level.INFO, 
		                        "BrokerClientPlugin.connectToBroker");                   	
                    }
                    launchBroker();
	                try
	                {
	                    Thread.sleep(i * 1000);
	                }
	                catch (InterruptedException ex)
	                {
	                    // Restores the interrupt flag before rethrowing so callers can still see
	                    // the interrupt.
	                    Thread.currentThread().interrupt();
	                    throw ex;
	                }
                    continue;
                }
                if (logBuilder.isLoggable(Level.SEVERE))
                {
                	logBuilder.startLogMessage("Unable to start Broker. ");
                	logBuilder.addText(e.getMessage());
                	logBuilder.log(Level.SEVERE, 
                    				"BrokerClientPlugin.connectToBroker");
                }
                throw e;
            }
        }
		
        return brokerSocket;
	}

	
	/**
	 * Sends one request over brokerSocket and returns the reply as host:port. The finally block
	 * closes the socket on every path, so it cannot be reused after this call.
	 */
	private String exchangeConnectionRequest(Socket brokerSocket, String driverBuild, BrokerConfig launchParams) throws Exception {

		String brokerAddress = null;
		
        // Create a unique identifier as a UUID.
        String UUID = java.util.UUID.randomUUID().toString();

        	
        // Create the message to write to the broker
        BrokerMessage bm = messenger;
        // Only PROTOCOL_VERSION_1 has a case. For any other version nothing is written here,
        // brokerAddress stays null, and null is returned if no exception occurs.
        switch(protocolVersion)
        {
            case BrokerConstants.PROTOCOL_VERSION_1:
                // Build message header
                bm.writeHeader(protocolVersion, 1);
                // Write data to the broker
                bm.writeString(UUID);
                bm.writeString(driverBuild);
                // The JVM values come from the launchParams argument, while the port and timeout
                // came from the brokerConfig field.
                bm.writeString(launchParams.javaHome.getAbsolutePath());
                bm.writeString(launchParams.jvmArgs);
                bm.writeString(launchParams.jvmClassPath);

                if (logBuilder.isInfoLoggable())
                {
                    // Just before sending a Connection Request
                	logBuilder.startLogMessage("Connection Request");
                	logBuilder.addLogPair("UUID", UUID);
                	logBuilder.addLogPair("Driver Build", driverBuild);
                	logBuilder.addLogPair("JVMPath", launchParams.javaHome);
                	logBuilder.addLogPair("JVMClasspath", launchParams.jvmClassPath);
                	logBuilder.addLogPair("JVMArgs", launchParams.jvmArgs);
                    logBuilder.log(Level.INFO,
                        "BrokerClientPlugin.executeConnectionRequest");
                }
                break;
        }
        
        // Send the message to the broker and receive a reply
        try
        {
            bm.sendMessage(brokerSocket);
            bm.receiveMessage(brokerSocket);
            // A protocol version mismatch is not acted on
            if (protocolVersion != bm.getProtocolVersion())
            {
            }
            
            // An unexpected message type is not acted on
            if (129 != bm.getMessageType())
            {
            }
            
            switch (protocolVersion)
            {
                // Broker protocol version 1
                case BrokerConstants.PROTOCOL_VERSION_1:
                    // Reads the reply fields in this order: the echoed UUID, the server host, then
                    // the listener port as an int.
                    String replyUUID = bm.readString();
                    String replyHost = bm.readString();
                    int replyPort = bm.readInt();

                    if (logBuilder.isInfoLoggable())
                    {
                        // Just before returning a receive message
						logBuilder.startLogMessage("Connection Reply");
						logBuilder.addLogPair("UUID", replyUUID);   
						logBuilder.addLogPair("Server Host", replyHost);
						logBuilder.addLogPair("Server Listener Port", replyPort);
						logBuilder.log(Level.INFO, 
								"BrokerClientPlugin.executeConnectionRequest");
                    }
                    
	                // A UUID mismatch is not acted on
	                if (!UUID.equals(replyUUID))
	                {
	                }
	                
	                // A reply host of localhost and port 19000 gives localhost:19000, which is the
	                // form parsePort and parseHost expect.
	                brokerAddress = replyHost + ":" + replyPort;
	                
	                break;

                default:
            }
        }
        catch(SocketTimeoutException ste) {
			// Timeouts are caught before the general handler so they get their own message. Both
			// handlers log only when SEVERE is loggable and then rethrow the original exception.
			if (logBuilder.isLoggable(Level.SEVERE))
			{
				logBuilder.startLogMessage("Broker socket timed out. ");
				logBuilder.addException(ste, logBuilder.isLoggable(Level.FINE));
				logBuilder.log(Level.SEVERE, "BrokerClientPlugin.executeConnectionRequest");
			}
			throw ste;
        }
        catch(Exception e) {
			if (logBuilder.isLoggable(Level.SEVERE))	{
				logBuilder.startLogMessage("Error communicating with Broker. ");
				logBuilder.addException(e, logBuilder.isLoggable(Level.FINE));
				logBuilder.log(Level.SEVERE, "BrokerClientPlugin.executeConnectionRequest");
			}
			throw e;
        }
		finally {
			SocketUtil.closeSocket(brokerSocket);
		}
		
		return brokerAddress;
	}

	/**
	 * Each call opens its own socket, launching the broker if needed, and the exchange closes that
	 * socket.
	 */
	public String requestConnection(String str, String driverBuild, BrokerConfig brokerConfig) throws Exception {

	    /* Connect to the socket */
	    Socket brokerSocket = connectSocket();

		return exchangeConnectionRequest(brokerSocket, driverBuild, brokerConfig);
	}
	
	/**
	 * Parses the text after the first colon, so host:19000 gives 19000. Null gives -1. Text
	 * without a colon is parsed whole because indexOf returns -1. Non-numeric text throws
	 * NumberFormatException.
	 */
	static public int parsePort(String x) {
    	
		int cbprtListenPort = -1;
	    
        if (x != null)
        {
        	cbprtListenPort = Integer.parseInt(x.substring(x.indexOf(':') + 1));
        }
        
        return cbprtListenPort;
	}	

	/**
	 * Returns the text before the first colon, so host:19000 gives host. Null gives null. Text
	 * without a colon makes substring throw StringIndexOutOfBoundsException.
	 */
	static public String parseHost(String x) {
	    
        String cbprtHostname = null;
        
        if (x != null)
        {
        	cbprtHostname = x.substring(0, x.indexOf(':'));
        }
        
        return cbprtHostname;
	}	
}
