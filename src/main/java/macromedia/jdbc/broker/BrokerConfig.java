package macromedia.jdbc.broker;

import com.ddtek.portal.api.LoggerAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import macromedia.jdbc.broker.utilities.LogMessageBuilder;

// Reads the broker configuration file and processes the command line.
public class BrokerConfig {
	public final LoggerAPI logBuilder;

	public String jvmClassPath = null;
	public File javaHome = null;
	public String jvmArgs = null;
	public int brokerIdleTimeout = 60;
	public int brokerPortNumber = -1;
	public int brokerPingInterval = 30;
	public int maxConnectionsPerServer = 5;
	public int serverIdleTimeout = 300;
	public int serverLaunchTimeout = 30;
	public static int defaultServerLaunchTimeout = 30;
	public int serverListenerPort = 0;
	public final File userDir = new File(System.getProperty("user.dir"));

	public BrokerConfig(Logger logger) {
		initializeLogging();
		this.logBuilder = new LogMessageBuilder(logger);
	}

	public BrokerConfig(LoggerAPI builder) {
		this.logBuilder = builder;
	}

	private void initializeLogging() {
		File logProperties = new File(userDir, BrokerConstants.BROKER_LOGGING_PROPERTIES);
		if (!logProperties.isFile()) {
			logProperties = new File(userDir, BrokerConstants.LOGGING_PROPERTIES);
		}
		if (logProperties.isFile()) {
			LogManager logManager = LogManager.getLogManager();
			try (InputStream in = new FileInputStream(logProperties)) {
				logManager.readConfiguration(in);
			} catch (SecurityException | IOException e) {
			}
		}
	}

	// Options are being parsed assuming this format: --ARG=value
	private static final Pattern optionPattern = Pattern.compile("^--([A-Za-z]+)=(.*)$");

	// Looks through the arguments for Broker config options and attempts to set the
	// appropriate option values
	public boolean parseArguments(String[] args) {
		for (String arg : args) {
			// If the format of an option does not match a pattern that we expect, log it.
			Matcher matcher = optionPattern.matcher(arg);
			boolean optionSetSuccessfully = matcher.matches();
			if (optionSetSuccessfully) {
				optionSetSuccessfully = applyOption(matcher.group(1), matcher.group(2));
			}
			if (!optionSetSuccessfully) {
				if (logBuilder.isSevereLoggable()) {
					logBuilder.startLogMessage("Configuration. Unknown option.");
					logBuilder.addLogPair("arg", arg);
					logBuilder.log(Level.SEVERE, "Broker.Initialize");
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Build a command line from the specified parameters.
	 * 
	 * @return an array of strings suitable for passing to the exec method
	 */
	public String[] buildCommandLine() {
		List<String> cmdLine = new ArrayList<>();
		File javaBin = new File(javaHome, "bin");
		String javaExe = findJavaExecutable(javaHome);
		cmdLine.add(javaExe == null ? "java" : new File(javaBin, javaExe).getAbsolutePath());
		cmdLine.add("-cp");
		cmdLine.add(jvmClassPath);
		cmdLine.add(Broker.class.getCanonicalName());
		// Add options that will be defaulted when processing the command line
		cmdLine.add(String.format("--%s=%d", BrokerConstants.OPT_BROKER_IDLE_TIMEOUT, brokerIdleTimeout));
		cmdLine.add(String.format("--%s=%d", BrokerConstants.OPT_BROKER_PORT_NUMBER, brokerPortNumber));
		cmdLine.add(String.format("--%s=%d", BrokerConstants.OPT_BROKER_PING_INTERVAL, brokerPingInterval));
		cmdLine.add(String.format("--%s=%d", BrokerConstants.OPT_MAX_CONNECTIONS_PER_SERVER, maxConnectionsPerServer));
		cmdLine.add(String.format("--%s=%d", BrokerConstants.OPT_SERVER_IDLE_TIMEOUT, serverIdleTimeout));
		cmdLine.add(String.format("--%s=%d", BrokerConstants.OPT_SERVER_LAUNCH_TIMEOUT, serverLaunchTimeout));

		// Add options that are only passed when they are set
		if (jvmClassPath != null)
			cmdLine.add(String.format("--%s=%s", BrokerConstants.OPT_JVM_CLASSPATH, jvmClassPath));

		if (jvmArgs != null)
			cmdLine.add(String.format("--%s=%s", BrokerConstants.OPT_JVM_ARGS, jvmArgs));

		if (javaHome != null)
			cmdLine.add(String.format("--%s=%s", BrokerConstants.OPT_JVM_PATH, javaHome.getAbsolutePath()));
		return cmdLine.toArray(new String[cmdLine.size()]);
	}

	private static final boolean isWindows = !File.separator.equals("/") ? true : false;

	/**
	 * Locate the Java installation directory by looking at several locations.
	 * 
	 * @return the location of the java installation
	 */
	public static File findJavaHome() {
		File javaDir = null;
		String javaHome = System.getenv("JAVA_HOME");
		if (javaHome == null || !(new File(javaHome)).isDirectory()) {
			javaHome = System.getProperty("java.home");
		}
		File binDir = javaHome == null ? null : new File(javaHome, "bin");
		String exeName = null;
		if (binDir != null && binDir.isDirectory()) {
			exeName = findJavaExecutable(binDir.getParentFile());
		}
		if (exeName != null) {
			javaDir = binDir.getParentFile();
		} else {
			javaDir = null;
		}
		return javaDir;
	}

	/**
	 * Looks for the Java executable in the "bin" directory of a Java JRE/JDK.
	 * 
	 * @param javaHome - location of the Java installation
	 * @return the file name of the Java executable, or null if none was found
	 */
	public static String findJavaExecutable(File javaHome) {
		String javaExe = null;
		File binDir = new File(javaHome, "bin");
		File javaFile = null;
		if (isWindows) {
			javaFile = new File(binDir, "javaw.exe");
			if (!javaFile.isFile()) {
				javaFile = new File(binDir, "java.exe");
			}
		} else {
			javaFile = new File(binDir, "java");
		}
		if (javaFile.isFile()) {
			javaExe = javaFile.getName();
		}
		return javaExe;
	}

	/**
	 * Returns the location of the class that contains the specified class.
	 * 
	 * @param c - a specified class
	 * @return location of class file that contains the specified class
	 */
	public static String getClassLocation(Class<?> c) {
		ClassLoader classLoader = c.getClassLoader();
		String resourceId = c.getCanonicalName().replace('.', '/') + ".class";
		String path = resourceId;

		// Decode the URL as UTF-8, which also handles blank spaces properly.
		try {
			URL resourceURL = classLoader.getResource(resourceId);
			path = URLDecoder.decode(resourceURL.getPath(), "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}

		// Look for a '!', which indicates a zip file
		String dirName;
		if (path.indexOf('!') != -1) {
			dirName = path.substring(0, path.indexOf("!/")); // cuts off file after zip
			dirName = dirName.substring(isWindows ? "file:/".length() : "file:".length()); // remove leading path stuff
		} else {
			dirName = path.replace('/' + resourceId, ""); // Cuts off the class file name
			if (isWindows)
				dirName = dirName.substring(1); // Remove leading slash
		}
		// Fix file separator characters for Windows
		if (!File.separator.equals("/")) {
			dirName = dirName.replace('/', File.separator.charAt(0));
		}
		return dirName;
	}

	// Reads options from a config file.
	private boolean loadConfigReader(Reader configReader) throws IOException {
		try (BufferedReader reader = new BufferedReader(configReader)) {
			String line = null;
			for (line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				// Empty or comment lines are ignored
				if (line.length() == 0)
					continue;
				if (line.startsWith("//") || line.startsWith("#"))
					continue;

				int index = line.indexOf('=');
				String optionName = line.substring(0, (index == -1 ? 0 : index)).toUpperCase().trim();
				String optionValue = line.substring(index + 1).trim();

				if (!applyOption(optionName, optionValue)) {
					// Unknown Broker configuration definitions are noted in the log text,
					// not returned as errors.
					logBuilder.addText(optionName + "=" + optionValue + " - Unknown Broker configuration option");
				}
			}
			return true;
		}
	}

	// Sets an option based on a name and value. Returns false if the option not
	// valid.
	private boolean applyOption(String optionName, String optionValue) {
		boolean bReturn = false;
		int iValue = optionValue.trim().matches("[0-9]+") ? Integer.parseInt(optionValue.trim()) : -1;

		switch (optionName.toUpperCase()) {
		case BrokerConstants.OPT_JVM_CLASSPATH: {
			this.jvmClassPath = optionValue;
			bReturn = true;
			break;
		}
		case BrokerConstants.OPT_JVM_PATH: {
			this.javaHome = new File(optionValue);
			if (!this.javaHome.isDirectory()) {
				String errorText = optionName + " does not specify a valid path to a Java executable";
				if (logBuilder.isLoggable(Level.SEVERE)) {
					logBuilder.startLogMessage(errorText);
					logBuilder.log(Level.SEVERE, "BrokerClientPlugin.connectToBroker");
				}
				throw new IllegalArgumentException(errorText);
			}
			bReturn = true;
			break;
		}
		case BrokerConstants.OPT_JVM_ARGS: {
			this.jvmArgs = optionValue;
			bReturn = true;
			break;
		}
		case BrokerConstants.OPT_BROKER_IDLE_TIMEOUT: {
			if (logBuilder.isConfigLoggable()) {
				logBuilder.addLogPair(BrokerConstants.OPT_BROKER_IDLE_TIMEOUT, optionValue);
			}
			this.brokerIdleTimeout = iValue;
			bReturn = iValue > -1 ? true : false;
			break;
		}
		case BrokerConstants.OPT_BROKER_PING_INTERVAL: {
			if (logBuilder.isConfigLoggable()) {
				logBuilder.addLogPair(BrokerConstants.OPT_BROKER_PING_INTERVAL, optionValue);
			}
			this.brokerPingInterval = iValue;
			bReturn = iValue > -1 ? true : false;
			break;
		}
		case BrokerConstants.OPT_BROKER_PORT_NUMBER: {
			if (logBuilder.isConfigLoggable()) {
				logBuilder.addLogPair(BrokerConstants.OPT_BROKER_PORT_NUMBER, optionValue);
			}
			if (iValue < 1 || iValue > 0xFFFF) {
				if (logBuilder.isSevereLoggable()) {
					logBuilder.startLogMessage("Configuration");
					logBuilder.addLogPair(BrokerConstants.OPT_BROKER_PORT_NUMBER, optionValue);
					logBuilder.addText("Client Listener Port number out of range");
					logBuilder.log(Level.SEVERE, "Broker.Initialize");
				}
				return false;
			}
			bReturn = true;
			this.brokerPortNumber = iValue;
			break;
		}
		case BrokerConstants.OPT_MAX_CONNECTIONS_PER_SERVER: {
			if (logBuilder.isConfigLoggable()) {
				logBuilder.addLogPair(BrokerConstants.OPT_MAX_CONNECTIONS_PER_SERVER, optionValue);
			}
			this.maxConnectionsPerServer = iValue;
			bReturn = iValue > -1 ? true : false;
			break;
		}
		case BrokerConstants.OPT_SERVER_IDLE_TIMEOUT: {
			if (logBuilder.isConfigLoggable()) {
				logBuilder.addLogPair(BrokerConstants.OPT_SERVER_IDLE_TIMEOUT, optionValue);
			}
			this.serverIdleTimeout = iValue;
			bReturn = iValue > -1 ? true : false;
			break;
		}
		case BrokerConstants.OPT_SERVER_LISTENER_PORT: {
			if (logBuilder.isConfigLoggable()) {
				logBuilder.addLogPair(BrokerConstants.OPT_SERVER_LISTENER_PORT, optionValue);
			}
			if (iValue < 1 || iValue > 0xFFFF) {
				if (logBuilder.isSevereLoggable()) {
					logBuilder.startLogMessage("Configuration");
					logBuilder.addLogPair(BrokerConstants.OPT_SERVER_LISTENER_PORT, optionValue);
					logBuilder.addText("Server Listener Port number out of range");
					logBuilder.log(Level.SEVERE, "Broker.Initialize");
				}
				return false;
			}
			bReturn = true;
			this.serverListenerPort = iValue;
			break;
		}
		case BrokerConstants.OPT_SERVER_LAUNCH_TIMEOUT: {
			if (logBuilder.isConfigLoggable()) {
				logBuilder.addLogPair(BrokerConstants.OPT_SERVER_LAUNCH_TIMEOUT, optionValue);
			}
			this.serverLaunchTimeout = iValue;
			bReturn = iValue > -1 ? true : false;
			break;
		}
		default:
			break;
		}
		return bReturn;
	}
}
