package macromedia.jdbc.broker.server;

import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import macromedia.jdbc.broker.BrokerConstants;
import macromedia.jdbc.broker.utilities.BrokerMessage;
import macromedia.jdbc.broker.utilities.LogMessageBuilder;
import macromedia.jdbc.broker.utilities.SocketUtil;

/**
 * Heartbeat thread that communicates with the Broker to inform the
 * broker of the Server's current status and receive shutdown messages
 */
public class ServerHeartbeat implements Runnable
{
	/**
	 * Host name of the broker
	 */
    String host;
    
    /**
     * Port the broker is listening on
     */
    int port;
    
    /**
     * Session ID assigned to this server
     */
    int sessionId;

	/**
	 * Reply timeout in milliseconds
	 */
	int timeoutMillis;
	
	/**
	 * Instance ID
	 */
	int instanceId;
	
	/**
	 * Logger
	 */
	Logger logger;
	
	private LogMessageBuilder brokerLogger;
	
    Method usageMethod = null;
    
	/**
	 * Constructor
	 * @param hostName Host name and port of the broker, separated by a colon
	 * @param sessionID Session ID of the server assigned by the broker
	 * @param timeoutSeconds Heartbeat timeout in seconds
	 * @param instanceID Instance ID
	 * @param method Static method invoked to get the database usage
	 */
	public ServerHeartbeat(String hostName, int sessionID, int timeoutSeconds, int instanceID,
	        Method method)
	{
		// hostName must contain a colon; without one substring throws before any field is set.
		int colon = hostName.indexOf(':');
		host = hostName.substring(0, colon);
		port = Integer.parseInt(hostName.substring(colon + 1));
		sessionId = sessionID;
		// For example a 10 second timeout gives 10000 ms per reply wait.
		timeoutMillis = timeoutSeconds * 1000;
		instanceId = instanceID;
		usageMethod = method;
	
		logger = Logger.getLogger(BrokerConstants.LOGGER_NAME);
		brokerLogger = new LogMessageBuilder(Logger.getLogger(BrokerConstants.LOGGER_NAME));
	}

	/**
	 * Send heartbeats until shutdown, then exit once no databases are in use
	 */
	@Override
	public void run()
	{
		Socket client=null;
		BrokerMessage bm = new BrokerMessage(brokerLogger);
		
		try {
			client = new Socket(host, port);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE)) {
                brokerLogger.startLogMessage("Unable to connect to Broker. ");
                brokerLogger.addText(e.getMessage());
                brokerLogger.log(Level.SEVERE, "Session.connect");
			}
			return;
		}
		
		// A null usage method is only logged here; each later getDatabaseUsage call catches the
		// failure and reports zero databases.
		if (usageMethod == null)
		{
			if (logger.isLoggable(Level.SEVERE)) {
				brokerLogger.startLogMessage("Server Shutdown. ");
				brokerLogger.addText("Unable to get database usage information.");
				brokerLogger.log(Level.SEVERE, "Session.connect");
			}
		}		
		
		try {
			// Begin the loop that will send heartbeats and receive shutdown messages
			while(true)
			{
				try {

					// Get database usage
					int numDatabases = getDatabaseUsage();

					// Message type 2 is a heartbeat; the broker reads the fields in the order
					// written below.
					bm.writeHeader(BrokerConstants.PROTOCOL_VERSION_1, BrokerConstants.HEARTBEAT_MESSAGE_TYPE);
					bm.writeInt(instanceId);
					bm.writeInt(sessionId);
					bm.writeInt(numDatabases);
					bm.writeLong(System.currentTimeMillis());
					bm.writeLong(getCpuTime());
					// The fourth long is always sent as zero.
					bm.writeLong(0);
					bm.writeLong(getGcTime());
					bm.sendMessage(client);
				
					// Read the reply
					boolean replyReceived = true;
					try
					{
						// A timeout is not an error: the loop sends the next heartbeat without
						// waiting any longer.
						client.setSoTimeout(timeoutMillis);	
						bm.receiveMessage(client);
					}
					catch(SocketTimeoutException ste)
					{
						replyReceived = false;
					}
					catch(Exception je)
					{
						if (logger.isLoggable(Level.SEVERE))
						{
			                brokerLogger.startLogMessage("Error receiving message from Broker. ");
			                brokerLogger.addText(je.getMessage());
			                brokerLogger.log(Level.SEVERE, "Server.Heartbeat");
						}
						break;
					}
					
					// Check the type
					if (replyReceived)
					{
						// Type 3 is the shutdown message; any other type is logged and the
						// heartbeats go on.
						if(bm.getMessageType() == 3)
						{
							if (logger.isLoggable(Level.INFO))
							{
				                brokerLogger.startLogMessage("Server Shutdown message from Broker.");
				                brokerLogger.log(Level.INFO, "Server.Shutdown");

							}
							break;
						}
						else
						{
							if (logger.isLoggable(Level.INFO))
							{
								brokerLogger.startLogMessage("Unknown message from Broker. ");
				                brokerLogger.addText("This message will be ignored.");
				                brokerLogger.log(Level.INFO, "Server.Heartbeat");
							}
						}
					}
				}
				catch(IOException ioex) {
					if (logger.isLoggable(Level.SEVERE))
					{
						brokerLogger.startLogMessage("Error communicating with Broker. ");
		                brokerLogger.addText(ioex.getMessage());
		                brokerLogger.log(Level.SEVERE, "Server.Heartbeat");
					}
					break;
				}
			}
		}
		finally {
			// Reached on shutdown, a connection error or any other exception; the process waits
			// until no databases are in use and then exits.
			SocketUtil.closeSocket(client);
			
			// Wait until there are no databases
			int numDatabases = 0;
			while(true) {
				numDatabases = getDatabaseUsage();
				if(numDatabases <= 0) {
					break;
				}
				else {
					try {
						// Polls database usage once per second.
						Thread.sleep(1 * 1000);
					}
					catch(InterruptedException ie) {}
				}
			}
			// Ends the whole JVM, not just this thread.
			System.exit(0);
		}
	}
	
	/**
	 * Get cpu time
	 * @return The cpu time
	 */
	private static long getCpuTime()
    {
        OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        // 1 rather than 0 is reported when process CPU time is unavailable.
        if (bean == null)
            return 1;

        try
        {
            // check if process cpu time is available
            Method m = bean.getClass().getMethod("getProcessCpuTime");

            // Looked up by reflection because getProcessCpuTime exists only on some platform
            // implementations of the bean.
            return ((Long) m.invoke(bean)).longValue();

        } 
        catch (Exception e)
        {
            // process cpu time not available, return 1
            return 1;
        }
    }

    /**
     * Get GC time
     * @return The GC Time
     */
    private static long getGcTime()
    {
        long gcTime = 0;
        List<GarbageCollectorMXBean> listMBeans = ManagementFactory.getGarbageCollectorMXBeans();
		for (GarbageCollectorMXBean mXBean : listMBeans) {
    		// Sums the accumulated collection time in milliseconds across all collectors; for
    		// example 120 and 30 give 150.
    		gcTime += mXBean.getCollectionTime();
		}
        return gcTime;
    }

    /**
     * Get database usage
     * @return The database usage
     */
    private int getDatabaseUsage()
    {
    	int numUsage = 0; 
        try
        {
        	// A null or failing method, or a non-Integer result, is logged and counted as zero.
        	numUsage =  (Integer) usageMethod.invoke(null);
        } catch (Exception e)
        {
			if (logger.isLoggable(Level.SEVERE))
			{
				brokerLogger.startLogMessage("Error getting database usage information. ");
                brokerLogger.addText(e.getMessage());
                brokerLogger.log(Level.SEVERE, "Server.Heartbeat");
			}
        }
        return numUsage;
    }	
	
}
