/*
 * Accepts client connections on the broker's client port and runs each accepted socket as a
 * ClientSideThread on a thread pool. run opens the listening socket and loops on accept until an
 * I/O error. It then closes the socket, sets the broker to SHUTTING_DOWN and signals
 * brokerWaitNotify; a failure to open the port has the same effect. The executor field is shared
 * with Broker, which shuts it down once its monitor loop ends.
 */
package macromedia.jdbc.broker;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import macromedia.jdbc.broker.utilities.LogMessageBuilder;

public class ClientListener implements Runnable 
{
    Broker broker;
    Logger logger;
    ThreadPoolExecutor executor;
    LogMessageBuilder logBuilder;

    /**
     * Registered client sides, at most 10
     */
    List<ClientSideThread> clientSides = Collections.synchronizedList(new ArrayList<ClientSideThread>());
    
    public ClientListener(Broker broker, Logger logger)
    {
        this.broker = broker;
        this.logger = logger;
        // Core and maximum are both 500, so at most 500 clients are served at once. The queue is
        // unbounded, so further clients wait in it rather than being rejected. The 30 second
        // keep-alive has no effect here, because no thread exists above the core size.
        this.executor = new ThreadPoolExecutor(
         		500, // Core pool size
                500, // Maximum pool size
                30L, // How long to keep extra threads alive when
                		//  they are idle for this amount of time
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ClientThreadFactory());
        
        logBuilder = new LogMessageBuilder(Logger.getLogger(BrokerConstants.LOGGER_NAME));
    }
    
    @Override
	public void run() 
    {
        ServerSocket serverSocket = null;
        boolean listening = true;

        try
        {
        	try
        	{
        		// Broker.initialize stops the broker when brokerPortNumber is -1, so this runs
        		// only with a configured port.
        		serverSocket = new ServerSocket(broker.brokerConfig.brokerPortNumber);
        	}
        	catch (IOException e)
        	{
        		if (logBuilder.isSevereLoggable())
        		{
        			logBuilder.addText("Could not open Client Listener. ");
        			logBuilder.addText(e.getMessage()+". ");
        			logBuilder.addText("Shut down Client Listener.");
        			logBuilder.log(Level.SEVERE, "BrokerClientListener.run");
        		}
        		// The return below still runs the finally block, where serverSocket is null and
        		// nothing is closed. It skips the shutdown steps at the end of run, which is why
        		// they are repeated here.
        		broker.state = Broker.State.SHUTTING_DOWN;
        		broker.brokerWaitNotify.signalReady();
                return;
        	}
        	
        	if (logBuilder.isFinestLoggable())
        	{
        		logBuilder.startLogMessage("Broker Client Listener Initialized");
        		logBuilder.addIntPair("ClientListenerPort", serverSocket.getLocalPort());
        		logBuilder.log(Level.FINEST, "BrokerClientListener.run");
        	}

        	// Accept connections
        	while (listening)
        	{
        		try
        		{
        			Socket client = serverSocket.accept();

        			if (logBuilder.isFinestLoggable())
        			{
        				logBuilder.startLogMessage("Broker Client Listener Initialized. ");
        				logBuilder.addText("Accept - ");
        				logBuilder.addLogPair("Remote Client Address", client.getRemoteSocketAddress().toString());
        				logBuilder.log(Level.FINEST, "BrokerClientListener.run");
        			}

        			ClientSideThread clientSide = new ClientSideThread(broker, this, client);
        			// Each ClientSideThread closes its own socket when it finishes, so ownership
        			// of the socket passes to the pool thread here.
        			executor.execute(clientSide);
        		}
        		catch (IOException e)
        		{
        			if (logBuilder.isSevereLoggable())
        			{
        				logBuilder.startLogMessage("Client Listener error. ");
        				logBuilder.addText(e.getMessage()+". ");
        				logBuilder.addText("Shut down Client Listener.");
        				logBuilder.log(Level.SEVERE, "BrokerClientListener.run");
        			}
        			// Any I/O error from accept ends the loop for good. The socket is then closed
        			// and the whole broker shuts down.
        			listening = false;
        		}
        	}
        }
        finally
        {
        	if (serverSocket != null)
        	{
        		if (logBuilder.isFinestLoggable())
        		{
        			logBuilder.startLogMessage("Client Server Listener closing")
        			          .log(Level.FINEST, "BrokerClientListener.run");
        		}
        		try
        		{
        			serverSocket.close();
        			serverSocket = null;
        		} catch (IOException e) {}
        	}
        }
        
        /*
         * The listener has stopped, so let the whole broker shut down.
         */
        broker.state = Broker.State.SHUTTING_DOWN;
        broker.brokerWaitNotify.signalReady();
    }
    
    void addClientSide(ClientSideThread clientSide)
    {
    	// Only the first 10 client sides are kept. Later ones are dropped and do not replace
    	// earlier entries.
    	if (clientSides.size() < 10)
    		clientSides.add(clientSide);
    }
    
    class ClientThreadFactory implements ThreadFactory
    {
    	int threadCount = 1;
    	
        public Thread newThread(Runnable r) 
        {
        	
        	Thread t = new Thread(r);
        	// The count starts at 1, so threads are named "Client Thread1", "Client Thread2", and
        	// so on.
        	t.setName("Client Thread"+threadCount++);
        	return t;
        }
    }
}
