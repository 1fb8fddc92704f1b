package macromedia.jdbc.oracle.util.logging;

import java.util.logging.Logger;

import macromedia.jdbc.oracle.base.BaseConnectionProperties;

/**
 * Creates the logger of a connection. All connections log through the driver's logger
 * "macromedia.jdbc.oracle", so levels and handlers are set in the java.util.logging
 * configuration.
 */
public final class DriverLoggerFactory
{
	public static final String LOGGER_NAME = "macromedia.jdbc.oracle";

	private DriverLoggerFactory()
	{
	}

	public static DriverLogger createLogger(BaseConnectionProperties props)
	{
		return new DriverLogger(Logger.getLogger(LOGGER_NAME));
	}
}
