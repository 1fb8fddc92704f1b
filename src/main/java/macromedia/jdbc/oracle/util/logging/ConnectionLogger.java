package macromedia.jdbc.oracle.util.logging;

import java.sql.SQLException;

/**
 * The logging of one connection: its DriverLogger, and the rule that decides which logged
 * exceptions are marked for a dump.
 */
public class ConnectionLogger
{
	private final DriverLogger driverLogger;

	public ConnectionLogger(DriverLogger driverLogger)
	{
		this.driverLogger = driverLogger;
	}

	public DriverLogger getDriverLogger()
	{
		return driverLogger;
	}

	/**
	 * An exception of SQL state class 08 (the connection is lost or could not be made) is marked
	 * for a dump; any other is not.
	 */
	public boolean shouldDump(SQLException exception)
	{
		String state = exception.getSQLState();
		return state != null && state.startsWith("08");
	}
}
