package macromedia.jdbc.broker;

import com.ddtek.portal.api.LoggerAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import macromedia.jdbc.broker.utilities.BrokerLogStream;

/**
 * The Broker manages the lifecycle of a set of Data Servers. When one is
 * requested it will either return one which is running with a matching JVM
 * path, JVM arguments and JVM classpath, or start a new Data Server with them.
 * 
 * Once the broker is initialized, it spawns two threads to listen for
 * communication from Data Servers and from clients. The main thread monitors
 * the Data Servers and shuts the broker down once it has been idle long
 * enough.
 */
public class Broker {

	/**
	 * The State of the broker
	 */
	public enum State {
		/**
		 * The Broker has been started but it has not finished its
		 * initialization.
		 */
		STARTING,

		/**
		 * The Broker has completed the initial startup and is operating
		 * normally.
		 */
		RUNNING,

		/**
		 * The Broker it is in the process of shutting down.
		 */
		SHUTTING_DOWN;
	};

	/** Holds all of the configuration information for this Broker */
	final BrokerConfig brokerConfig;

	/** The Logger for this broker */
	final static Logger logger = Logger.getLogger(BrokerConstants.LOGGER_NAME);

	/** Time when all servers became idle */
	long brokerInactivityStart;

	/** The list of Servers which are active */
	ActiveServerMap activeServerMap;

	/** The list of Servers which are aging */
	List<BrokerDataServer> agingServers = Collections.synchronizedList(new ArrayList<BrokerDataServer>());

	/** Configuration File */
	File configFile;

	/** The current state of the Broker */
	State state = State.STARTING;

	/**
	 * Signalled when the client listener stops
	 */
	PendingRequest brokerWaitNotify = new PendingRequest(this);

	/**
	 * The Log message builder for the Broker. The broker's stdout and stderr
	 * are redirected to this logging instance.
	 */
	LoggerAPI logBuilder;

	/**
	 * Construct the Broker object which have all defaults set
	 */
	private Broker() {
		brokerConfig = new BrokerConfig(logger);
		logBuilder = brokerConfig.logBuilder;
	}

	/**
	 * Initialize the Broker with the command line arguments
	 * 
	 * @param args
	 *            the arguments supplied on the command line
	 * @return true if the broker configured correctly
	 */
	private boolean initialize(String[] args) {

		if (logBuilder.isInfoLoggable()) {
			logBuilder.startLogMessage("Configuration");
			logBuilder.addLogPair("Process", ManagementFactory.getRuntimeMXBean().getName());
			logBuilder.addLogPair("Broker Directory", brokerConfig.userDir.getAbsolutePath());
			logBuilder.log(Level.INFO, "Broker.Initialize");
		}

		try {
			// Close stdin, stdout, stderr and replace them so their output is
			// logged
			System.in.close();
			System.setIn(new EmptyInputStream());
			System.out.close();
			System.setOut(new BrokerLogStream(logBuilder, "stdout"));
			System.err.close();
			System.setErr(new BrokerLogStream(logBuilder, "stderr"));
		} catch (Exception e) {
			if (logBuilder.isSevereLoggable()) {
				logBuilder.startLogMessage("Configuration");
				logBuilder.addLogPair("Cannot redirect streams", e.getMessage());
				logBuilder.addException(e, true);
				logBuilder.log(Level.SEVERE, "Broker.Initialize");
			}
			return false;
		}

		// Parse all up the arguments
		if (!brokerConfig.parseArguments(args)) {
			return false;
		}

		// We must have a client listener port number
		if (brokerConfig.brokerPortNumber == -1) {
			if (logBuilder.isSevereLoggable()) {
				logBuilder.startLogMessage("Configuration");
				logBuilder.addLogPair("ClientListenerPort not specified in ", String.join(" ", args));
				logBuilder.log(Level.SEVERE, "Broker.Initialize");
			}
			return false;
		}

		activeServerMap = new ActiveServerMap(this);
		state = State.RUNNING;

		return true;
	}

	/**
	 * The stdin stream is expected to be closed but some code may use it
	 * though. We do not expect it to have any data.
	 */
	private static class EmptyInputStream extends InputStream {
		@Override
		public int read() throws IOException {
			return -1;
		}
	}

	/** Run the Broker */
	private void runBroker(String[] args) {

		if (!initialize(args)) {
			return;
		}

		// Start the threads which wait on a port for messages from the Data
		// Servers and from the clients.
		BrokerServerListener serverListener = new BrokerServerListener(this, logger);
		Thread serverThread = new Thread(serverListener);
		serverThread.setName("ServerListener");
		serverThread.start();

		ClientListener clientListener = new ClientListener(this, logger);
		Thread clientThread = new Thread(clientListener);
		clientThread.setName("ClientListener");
		clientThread.start();

		// Time since only aging Data Servers have been running
		long agingSince = 0;

		// Check to see if the Broker should terminate
		while (state == State.RUNNING) {

			// Wait before checking whether it is time to shut down
			try {
				Thread.sleep((Math.min(10, (brokerConfig.brokerPingInterval))) * 1000L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			/*
			 * Logic to determine if the broker should die. No Data Servers
			 * may have been running for the broker idle timeout. Aging Data
			 * Servers which are still there after twice the server idle
			 * timeout are ignored.
			 */

			// Get a snapshot of the status of this broker as the time we want
			// to use the data
			int activeCount = activeServerMap.size();
			int agingCount = agingServers.size();

			if (logBuilder.isInfoLoggable()) {
				logBuilder.startLogMessage("Monitoring Data Server Usage");
				logBuilder.addLogPair("Active Data Server count", Integer.valueOf(activeCount));
				logBuilder.addLogPair("Aging Data Server count", Integer.valueOf(agingCount));
				logBuilder.log(Level.INFO, "Broker.monitor");
			}

			// If there are no Data Servers running start the timer. And once
			// none have been running for the broker idle timeout stop this
			// Broker.
			if (activeCount + agingCount == 0) {
				if (brokerInactivityStart == 0) {
					brokerInactivityStart = System.currentTimeMillis();

					if (logBuilder.isInfoLoggable()) {
						logBuilder.startLogMessage();
						logBuilder.addLogPair("from", Integer.valueOf(0));
						logBuilder.addLogPair("to", Long.valueOf(brokerInactivityStart));
						logBuilder.log(Level.INFO, "Broker.monitor");
					}

				} else if (System.currentTimeMillis() - brokerInactivityStart > brokerConfig.brokerIdleTimeout * 1000L) {

					if (logBuilder.isInfoLoggable()) {
						logBuilder.startLogMessage("Monitoring Data Server Usage");
						logBuilder.addLogPair("There have been no Data Servers running for",
								brokerConfig.brokerIdleTimeout + " seconds");
						logBuilder.addText("Shutdown the Broker");
						logBuilder.log(Level.INFO, "Broker.monitor");
					}

					state = State.SHUTTING_DOWN;
				}

				// The active count is 0 but there are aging servers start the
				// aging timer. Once the aging servers have been there for twice
				// the server idle timeout start the broker idle timer, and
				// after the broker idle timeout shutdown the broker.
			} else if (activeCount == 0 && agingCount != 0) {
				if (agingSince == 0) {
					agingSince = System.currentTimeMillis();
				} else {
					if (System.currentTimeMillis() - agingSince > (brokerConfig.serverIdleTimeout * 2000L)) {
						agingCount = 0;

						if (brokerInactivityStart == 0) {
							brokerInactivityStart = System.currentTimeMillis();
							if (logBuilder.isInfoLoggable()) {
								logBuilder.startLogMessage("Monitoring Data Server Usage");
								logBuilder.addLogPair("Aging Server has not responded for ",
										brokerConfig.serverIdleTimeout + " seconds");
								logBuilder.addText("Starting the shutdown timer for the Broker");
								logBuilder.log(Level.INFO, "Broker.monitor");
							}

						} else if (System.currentTimeMillis() - brokerInactivityStart > brokerConfig.brokerIdleTimeout
								* 1000L) {
							if (logBuilder.isInfoLoggable()) {
								logBuilder.startLogMessage("Monitoring Data Server Usage");
								logBuilder.addLogPair("There have been no Data Servers running for ",
										brokerConfig.brokerIdleTimeout + " seconds");
								logBuilder.addText("Shutdown the Broker");
								logBuilder.log(Level.INFO, "Broker.monitor");
							}
							state = State.SHUTTING_DOWN;
						}
					}
				}

				// There are active Data Servers, clear the inactivity timers
			} else {
				if (logBuilder.isInfoLoggable()) {
					logBuilder.startLogMessage();
					logBuilder.addLogPair("from", Long.valueOf(brokerInactivityStart));
					logBuilder.addLogPair("to", Integer.valueOf(0));
					logBuilder.log(Level.INFO, "Broker.monitor");
				}

				brokerInactivityStart = 0;
				agingSince = 0;
			}

			if (logBuilder.isInfoLoggable()) {
				logBuilder.startLogMessage("Monitoring Data Server Usage");
				logBuilder.addLogPair("active", Integer.valueOf(activeCount));
				logBuilder.addLogPair("aging", Integer.valueOf(agingCount));
				logBuilder.addLogPair("start", Long.valueOf(brokerInactivityStart));
				logBuilder.addLogPair("inactivity", Long.valueOf(System.currentTimeMillis() - brokerInactivityStart));
				logBuilder.addLogPair("idle timeout", Long.valueOf(brokerConfig.brokerIdleTimeout * 1000L));
				logBuilder.addLogPair("state", state == null ? "null" : state.toString());
				logBuilder.log(Level.INFO, "Broker.monitor");
			}
		}

		/*
		 * Stop the client thread pool and the listener threads.
		 */
		clientListener.executor.shutdown();

		serverThread.interrupt();
		clientThread.interrupt();
	}

	/**
	 * The Entry point into the broker VM.
	 */
	public static void main(String[] args) {
		new Broker().runBroker(args);
		System.exit(0);
	}
}
