package macromedia.jdbc.broker;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import macromedia.jdbc.broker.utilities.LogMessageBuilder;

public class BrokerDataServer {
	// Unique lookup key for the server
	String lookupKey;
	// Unique Server Id
	int serverId;
	// Host address of the Data Server
	String serverHost;
	// Server listener port number reported in the heartbeat
	int serverPort;
	// Reference to the broker this server is attached to
	Broker broker;
	// Process object for the child JVM
	Process process;
	// Open socket of server-side ServerThread that is responding to Data Server
	Socket socket;
	// The total number of active plus aging connections sent to the server
	int connectionCount;
	// The max number of connections that can be passed to this server.
	int maxConnections;
	// Whether the Data Server reported database activity in its last heartbeat
	boolean inUse;
	// Timestamp of when this server became idle
	long idleSince;
	// Timestamps reported by the Data Server
	long startTime;
	long cpuTime;
	long serverReportedTime;
	long gcTime;
	List<String> driverNames = Collections.synchronizedList(new ArrayList<String>());
	ServerState state = ServerState.STARTING;

	enum ServerState {
		STARTING("STARTING"), RUNNING("RUNNING"), AGING("AGING"), SHUTDOWN("SHUTDOWN");
		String name;

		ServerState(String sName) {
			this.name = sName;
		}

		String getName() {
			return name;
		}
	}

	BrokerDataServer(Broker broker, String sLookupKey, String sDriverName) {
		this.lookupKey = sLookupKey;
		this.driverNames.add(sDriverName);
		this.connectionCount = 1;
		this.broker = broker;
		this.maxConnections = broker.brokerConfig.maxConnectionsPerServer;
	}

	// Updates the statistics for this server based on the info received in a
	// heartbeat message
	void updateStatistics(boolean bInUse, long lReportTime, long lCpuTime, long lServerReportedTime, long lGcTime,
			LogMessageBuilder brokerLog) {
		int idleTime = 0;
		if (this.startTime != 0) {
			if (!bInUse) {
				if (this.idleSince == 0)
					this.idleSince = lReportTime;
				else
					idleTime = (int) ((lReportTime - this.idleSince) / 1000);
			} else {
				this.idleSince = 0;
			}

			// Check to see if the data source is idle for longer than the idle timeout
			if (this.state == ServerState.RUNNING) {
				if (idleTime > broker.brokerConfig.serverIdleTimeout) {
					if (brokerLog.isInfoLoggable()) {
						brokerLog.startLogMessage(
								"Data Server had no active connections for the timeout period, shut it down.");
						logStatistics(brokerLog);
						brokerLog.log(Level.INFO, "BrokerDataServer.updateStatistics");
					}
					broker.activeServerMap.removeServer(lookupKey);
					this.state = ServerState.SHUTDOWN;
				}
			} else if (this.state == ServerState.AGING && !bInUse) {
				if (brokerLog.isInfoLoggable()) {
					brokerLog.startLogMessage("Aging Data Server has no active connection, shut it down.");
					logStatistics(brokerLog);
					brokerLog.log(Level.INFO, "BrokerDataServer.updateStatistics");
				}
				broker.agingServers.remove(this);
				this.state = ServerState.SHUTDOWN;
			} else {
				if (brokerLog.isInfoLoggable()) {
					brokerLog.startLogMessage("Server statistics.");
					logStatistics(brokerLog);
					brokerLog.log(Level.INFO, "BrokerDataServer.updateStatistics");
				}
			}
			this.inUse = bInUse;
		} else {
			// Startup of the data server
			this.startTime = lReportTime;
			if (brokerLog.isInfoLoggable()) {
				brokerLog.startLogMessage("Server statistics.");
				logStatistics(brokerLog);
				brokerLog.log(Level.INFO, "BrokerDataServer.updateStatistics");
			}
		}
		this.inUse = bInUse;
		this.cpuTime = lCpuTime;
		this.serverReportedTime = lServerReportedTime;
		this.gcTime = lGcTime;
	}

	// Something has happened to the server. Mark it for shutdown and remove it
	// from the active server map.
	void shutdown(LogMessageBuilder brokerLog) {
		this.state = ServerState.SHUTDOWN;
		if (brokerLog.isInfoLoggable()) {
			brokerLog.startLogMessage("Something happened to the BrokerDataServer.");
			logStatistics(brokerLog);
			brokerLog.log(Level.INFO, "BrokerDataServer.shutdown");
		}
		broker.activeServerMap.removeServer(lookupKey);
	}

	boolean hasDriver(String driverName) {
		return this.driverNames.contains(driverName);
	}

	void addDriver(String driverName) {
		this.driverNames.add(driverName);
	}

	// Indicate that another client connection has been sent to this server
	void incrementConnectionCount(LogMessageBuilder brokerLog) {
		this.connectionCount++;
		if (this.connectionCount >= this.maxConnections) {
			broker.activeServerMap.removeServer(lookupKey);
			if (brokerLog.isInfoLoggable()) {
				brokerLog.startLogMessage(
						"Max allowed connections achieved by Data Server, move server from Active to Aging");
				logStatistics(brokerLog);
				brokerLog.log(Level.INFO, "BrokerDataServer.incrementConnectionCount");
			}
			this.state = ServerState.AGING;
			broker.agingServers.add(this);
		}
	}

	void logStatistics(LogMessageBuilder brokerLog) {
		brokerLog.addIntPair("Server ID", this.serverId);
		brokerLog.addLogPair("Lookup Key", this.lookupKey);
		brokerLog.addLogPair("Server Start", LogMessageBuilder.formatTimestamp(this.startTime));
		brokerLog.addLogPair("Server Address", this.serverHost + ':' + this.serverPort);
		brokerLog.addIntPair("Connections Sent", this.connectionCount);
		brokerLog.addIntPair("Connections Allowed", this.maxConnections);
		brokerLog.addLogPair("Server Inuse", this.inUse);
		brokerLog.addLogPair("ServerState", this.state.getName());
		brokerLog.addListPair("Drivers Serviced", driverNames);
	}
}
