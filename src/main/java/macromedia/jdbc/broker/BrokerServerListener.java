/*
 * Accepts Data Server connections on the server listener port and hands each socket to its own
 * BrokerServerSideThread on a new thread. The accept waits with a timeout taken from the broker
 * ping interval, so the loop wakes up regularly to check whether the broker state has become
 * SHUTTING_DOWN. When the loop ends, the server socket is closed, and the broker is then marked
 * SHUTTING_DOWN and brokerWaitNotify is signalled.
 */
package macromedia.jdbc.broker;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import macromedia.jdbc.broker.utilities.LogMessageBuilder;

public class BrokerServerListener implements Runnable {

	Broker broker;
	Logger logger;
	LogMessageBuilder brokerLog;
	List<ClientSideThread> handlers = Collections.synchronizedList(new ArrayList<ClientSideThread>());

	public BrokerServerListener(Broker broker, Logger logger) {
		this.broker = broker;
		this.logger = logger;
		this.brokerLog = new LogMessageBuilder(Logger.getLogger(BrokerConstants.LOGGER_NAME));
	}

	public void run() {
		ServerSocket ss = null;
		int threadNumber = 1;
		try {
			try {
				// With the default ping interval of 30 seconds, the accept below gives up every
				// 30000 ms. An interval of 0 would make it wait forever, so the shutdown check
				// would run only after a connection arrives.
				ss = new ServerSocket(broker.brokerConfig.serverListenerPort);
				// Use heartbeat interval as the timeout for the accept so the
				// loop can check to see if other work is needed.

				ss.setSoTimeout(this.broker.brokerConfig.brokerPingInterval * 1000);
				// When no port was configured (the field defaults to 0), the socket binds any free
				// port. The bound port is then stored back into the shared config object.
				if (this.broker.brokerConfig.serverListenerPort <= 0) {
					// Record the actual server port number
					this.broker.brokerConfig.serverListenerPort = ss.getLocalPort();
				}
			} catch (IOException e) {
				if (brokerLog.isSevereLoggable()) {
					brokerLog.addText("Could not open Server Listener. ");
					brokerLog.addText(e.getMessage() + ". ");
					brokerLog.addText("Shut down Server Listener.");
					brokerLog.log(Level.SEVERE, "BrokerServerListener.run");
				}
				// If the port cannot be opened, the broker is marked as shutting down and
				// signalled before returning; the finally block still runs but finds ss null.
				broker.state = Broker.State.SHUTTING_DOWN;
				broker.brokerWaitNotify.signalReady();
				return;
			}

			if (brokerLog.isFinestLoggable()) {
				brokerLog.startLogMessage("Broker Server Listener Initialized");
				brokerLog.addIntPair("ServerListenerPort", ss.getLocalPort());
				brokerLog.log(Level.FINEST, "BrokerServerListener.run");
			}
			boolean bThreadLoop = true;
			while (bThreadLoop) {

				try {
					Socket socket = ss.accept();
					if (brokerLog.isFinestLoggable()) {
						brokerLog.startLogMessage("Broker Server Listener Initialized. ");
						brokerLog.addText("Accept - ");
						brokerLog.addLogPair("Remote Server Address", socket.getRemoteSocketAddress().toString());
						brokerLog.log(Level.FINEST, "BrokerServerListener.run");
					}
					// Each connection gets its own thread, so a slow Data Server does not hold up
					// further accepts; threadNumber only names the threads.
					BrokerServerSideThread handler = new BrokerServerSideThread(socket);
					Thread handlerThread = new Thread(handler);
					handlerThread.setName("DataServer Thread" + threadNumber++);
					handlerThread.start();
				} catch (SocketTimeoutException e) {
					// Check each time to see if we aren't trying to shut down
					if (broker.state == Broker.State.SHUTTING_DOWN)
						bThreadLoop = false;
				} catch (IOException e) {
					// Socket died
					if (brokerLog.isSevereLoggable()) {
						brokerLog.startLogMessage("Server Listener error. ");
						brokerLog.addText(e.getMessage() + ".  ");
						brokerLog.addText("Shut down Server Listener.");
						brokerLog.log(Level.SEVERE, "BrokerServerListener.run");
					}
					// Any I/O failure other than a timeout ends the loop without a retry.
					bThreadLoop = false;
				}
			}
		} finally {
			if (ss != null) {
				if (brokerLog.isFinestLoggable()) {
					brokerLog.startLogMessage("Broker Server Listener closing");
					brokerLog.log(Level.FINEST, "BrokerServerListener.run");
				}
				try {
					ss.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached after the accept loop ends for any reason, but not after the early return when
		// the port could not be opened.
		broker.state = Broker.State.SHUTTING_DOWN;
		broker.brokerWaitNotify.signalReady();
	}

	/**
	 * Keeps at most ten handlers; further ones are dropped without notice, and nothing in this
	 * class reads the list.
	 */
	void retainHandler(ClientSideThread handler) {
		if (handlers.size() < 10)
			handlers.add(handler);
	}
}
