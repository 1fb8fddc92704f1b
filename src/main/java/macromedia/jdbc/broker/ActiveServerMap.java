package macromedia.jdbc.broker;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import macromedia.jdbc.broker.utilities.LogMessageBuilder;

/**
 * Used to manage all servers which are running and are either executing SQL
 * statements or are awaiting new requests.
 */
public class ActiveServerMap {

	/** The Broker to which this active instances belongs */
	Broker broker;

	/** Map of all Server currently managed */
	private Map<String, BrokerDataServer> servers = new HashMap<String, BrokerDataServer>();

	/**
	 * Construct and instance of an ActiveServerMap for the parent broker
	 * 
	 * @param broker
	 *            the broker to which this active server map belongs
	 */
	public ActiveServerMap(Broker broker) {
		this.broker = broker;
	}

	/**
	 * Lookup an instance of the specified Data Server lookup key or start a new
	 * server if one is not found.
	 * 
	 * @param lookupKey
	 *            the lookup key used to lookup the server
	 * @param driver
	 *            the name of the driver requested by the client
	 * @param jvmPath
	 *            The path to the JVM used to create the Data Server
	 * @param jvmArgs
	 *            The command line arguments used to create the Data Server
	 * @param jvmClasspath
	 *            the classpath used to create the Data Server
	 * @param logBuilder
	 *            the log builder to use for logging messages
	 * @return Returns the Data Server which matches the specified parameters
	 */
	public BrokerDataServer lookupOrCreateServer(String lookupKey, String driver, String jvmPath, String jvmArgs,
			String jvmClasspath, LogMessageBuilder logBuilder) {

		BrokerDataServer server = null;
		boolean existingMatch = true;

		synchronized (this) {
			server = servers.get(lookupKey);

			// If the server doesn't exist add one to the active server map
			if (server == null) {
				existingMatch = false;
				server = new BrokerDataServer(broker, lookupKey, driver);
				server.serverId = new PendingRequest(server).getRequestId();
				servers.put(lookupKey, server);
			}
		}

		// This component either needs to start a new Data Server or check to
		// see if the existing server has loaded the desired driver.
		if (!existingMatch) {
			// We must create a new server. First start a Data Server
			String address = "localhost:" + broker.brokerConfig.serverListenerPort;

			if (logBuilder.isInfoLoggable()) {
				logBuilder.startLogMessage("Matching Data Server not found, start new Data Server");
				logBuilder.addLogPair("Lookup Key", lookupKey);
				logBuilder.addLogPair("Driver", driver);
				logBuilder.addLogPair("JVMPath", jvmPath);
				logBuilder.addLogPair("JVMArgs", jvmArgs);
				logBuilder.addLogPair("JVMClasspath", jvmClasspath);
				logBuilder.log(Level.INFO, "BrokerActiveServerMap.lookupOrCreateDataServer");
			}

			startServer(server, jvmPath, jvmArgs, jvmClasspath, address, broker.brokerConfig.brokerPingInterval,
					logBuilder);

		} else {

			if (server.hasDriver(driver)) {

				if (logBuilder.isInfoLoggable()) {
					logBuilder.startLogMessage("Matching Data Server found");
					server.logStatistics(logBuilder);
					logBuilder.log(Level.INFO, "BrokerActiveServerMap.lookupOrCreateDataServer");
				}
				// Increment the number of connections on this server
				server.incrementConnectionCount(logBuilder);

			} else {
				if (logBuilder.isInfoLoggable()) {
					logBuilder.startLogMessage("Matching Data Server found");
					server.logStatistics(logBuilder);
					logBuilder.addText("The desired Driver is not been loaded on this Data Server, but this server");
					logBuilder.log(Level.INFO, "BrokerActiveServerMap.lookupOrCreateDataServer");
				}

				server.incrementConnectionCount(logBuilder);
			}

			// Wait until the pending request of this server is ready
			PendingRequest.findById(server.serverId).awaitReady(logBuilder);
		}

		return server;
	}

	/**
	 * Start a Data Server and wait for it to reply to the Broker
	 * 
	 * @param server
	 *            The server which will be started
	 * @param jvmPath
	 *            the path to the JVM used to create the Data Server
	 * @param jvmArgs
	 *            The command line arguments used to create the Data Server
	 * @param jvmClasspath
	 *            the classpath used to create the Data Server
	 * @param brokerAddress
	 *            The address for the Broker which the Data Server will
	 *            connect once it is started
	 * @param heartbeat
	 *            The heartbeat interval passed to the Data Server
	 * @param logBuilder
	 *            the log builder to use when recording messages
	 */
	private void startServer(BrokerDataServer server, String jvmPath, String jvmArgs, String jvmClasspath,
			String brokerAddress, int heartbeat, LogMessageBuilder logBuilder) {

		int serverId = server.serverId;
		PendingRequest request = PendingRequest.findById(serverId);
		String lookupKey = server.lookupKey;

		// Execute this part of the start server step assuming the caller may
		// not have permission to start a new JVM.
		try {
			server.process = java.security.AccessController.doPrivileged(new java.security.PrivilegedExceptionAction<Process>() {
				public Process run() throws Exception {
					return launch();
				}

				public Process launch() throws Exception {

					// Validate the specified Java Home
					File javaHomeDir = new File(jvmPath);
					File javaBinPath = new File(javaHomeDir, "bin");

					if (BrokerConfig.findJavaExecutable(javaHomeDir) == null) {

						// The JVM path holds no java executable
						logBuilder.startLogMessage("Could not start Data Server");
						logBuilder.addLogPair("Lookup Key", lookupKey);
						logBuilder.addLogPair("JVMPath", jvmPath);
						logBuilder.addLogPair("JVMArgs", jvmArgs);
						logBuilder.addLogPair("JVMClasspath", jvmClasspath);
						logBuilder.addText(
								"The java.home property does not represent a valid path " + "to the java executable.");
						logBuilder.log(Level.SEVERE, "BrokerActiveServerMap.startConnectServer");

						return null;
					}

					// Build the command line used to start the server
					if (logBuilder.isConfigLoggable()) {
						logBuilder.startLogMessage("About to launch the server").log(Level.CONFIG,
								"BrokerActiveServerMap.startConnectServer");
					}

					ArrayList<String> commandLine = new ArrayList<String>();
					commandLine.add(new File(javaBinPath, BrokerConfig.findJavaExecutable(javaHomeDir)).getAbsolutePath());

					for (String arg : jvmArgs.split("[ \t\r\n]")) {
						if (!arg.isEmpty()) {
							commandLine.add(arg);
						}
					}
					commandLine.add("-cp");
					commandLine.add(jvmClasspath);
					commandLine.add("macromedia.phoenix.sql.BrokerServer");
					commandLine.add("--port");
					commandLine.add("0");
					commandLine.add("--brokeraddr");
					commandLine.add(brokerAddress);
					commandLine.add("--brokerheartbeat");
					commandLine.add(Integer.toString(heartbeat));
					commandLine.add("--brokerserverid");
					commandLine.add(Integer.toString(serverId));

					// Null error and output options
					commandLine.add("--nullerror");
					commandLine.add("true");
					commandLine.add("--nulloutput");
					commandLine.add("true");

					// Launch the Data Server
					ProcessBuilder processBuilder = new ProcessBuilder(
							commandLine.toArray(new String[commandLine.size()]));

					processBuilder.redirectErrorStream(true);

					if (logBuilder.isConfigLoggable()) {
						logBuilder.startLogMessage(String.join(" ", commandLine.toArray(new String[0]))).log(
								Level.CONFIG, "BrokerActiveServerMap.startConnectServer");
					}

					return processBuilder.start();
				}
			});
		} catch (PrivilegedActionException e) {
			if (logBuilder.isSevereLoggable()) {
				Exception exception = e.getException();
				logBuilder.startLogMessage("Could not start Data Server");
				logBuilder.addLogPair("Lookup Key", lookupKey);
				logBuilder.addLogPair("JVMPath", jvmPath);
				logBuilder.addLogPair("JVMArgs", jvmArgs);
				logBuilder.addLogPair("JVMClasspath", jvmClasspath);
				logBuilder.addText(exception.getMessage());
				logBuilder.log(Level.SEVERE, "BrokerActiveServerMap.startConnectServer");
			}
		}

		if (server.process == null) {
			// The server cannot be started: remove it and release the callers waiting for it,
			// which reply without a server address
			removeServer(lookupKey);
			request.signalReady();
			return;
		}

		if (logBuilder.isInfoLoggable()) {
			logBuilder.startLogMessage("Waiting for Data Server initial reply");
			logBuilder.addLogPair("Lookup Key", lookupKey);
			logBuilder.addLogPair("JVMPath", jvmPath);
			logBuilder.addLogPair("JVMArgs", jvmArgs);
			logBuilder.addLogPair("JVMClasspath", jvmClasspath);
			logBuilder.log(Level.INFO, "BrokerActiveServerMap.startConnectServer");
		}
		request.awaitReady(logBuilder);
	}

	/**
	 * Remove the server from the active server map
	 * 
	 * @param lookupKey
	 *            the server lookup key which uniquely identifies this server
	 */
	synchronized void removeServer(String lookupKey) {
		servers.remove(lookupKey);
	}

	/**
	 * Return the number of servers which are active
	 * 
	 * @return the number of servers in the active map
	 */
	synchronized int size() {
		return servers.size();
	}
}
