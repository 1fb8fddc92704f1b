/*
 * Holds the shared names and numeric codes the broker uses: logging property file names, the
 * logger name, configuration option keys, protocol and message codes, role ids and small limits.
 */
package macromedia.jdbc.broker;

public class BrokerConstants {
	// Names of the logging property files
	public static final String BROKER_LOGGING_PROPERTIES = "ddbrokerlogging.properties";
	/**
	 * Read only when the broker-specific file above is not found in the working directory.
	 */
	public static final String LOGGING_PROPERTIES = "ddlogging.properties";

	public static final String LOGGER_NAME = "datadirect.cloud.broker";

	// Options we need to pass on the command line
	public static final String OPT_JVM_CLASSPATH = "JVMCLASSPATH";
	public static final String OPT_JVM_PATH = "JVMPATH";
	public static final String OPT_JVM_ARGS = "JVMARGS";

	/**
	 * BrokerConfig.applyOption upper-cases the incoming name before comparing it with these keys,
	 * so they must stay upper case; buildCommandLine writes them out as --NAME=value.
	 */
	public static final String OPT_BROKER_PORT_NUMBER = "BROKERPORTNUMBER";
	public static final String OPT_MAX_CONNECTIONS_PER_SERVER = "MAXCONNECTIONSPERSERVER";
	public static final String OPT_SERVER_LISTENER_PORT = "SERVERLISTENERPORT";
	public static final String OPT_BROKER_PING_INTERVAL = "BROKERPINGINTERVAL";
	public static final String OPT_SERVER_LAUNCH_TIMEOUT = "SERVERLAUNCHTIMEOUT";
	public static final String OPT_SERVER_IDLE_TIMEOUT = "SERVERIDLETIMEOUT";
	public static final String OPT_BROKER_IDLE_TIMEOUT = "BROKERIDLETIMEOUT";

	public static final int PROTOCOL_VERSION_1 = 1;

	/**
	 * A message from a Data Server to BrokerServerSideThread must carry this type, or its
	 * connection is dropped.
	 */
	public static final int HEARTBEAT_MESSAGE_TYPE = 2;

	public static final int ROLE_CLIENT = 1;
	public static final int ROLE_SERVER = 2;
	public static final int ROLE_BROKER = 3;

	public static final int BUFFER_SIZE = 128;
	public static final int MAX_RETRIES = 6;

	/**
	 * The private constructor stops instances from being made.
	 */
	private BrokerConstants() {
	}
}
