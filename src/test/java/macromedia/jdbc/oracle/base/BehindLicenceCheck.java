package macromedia.jdbc.oracle.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.oracle.OracleDriver;
import macromedia.jdbcspy.oracle.SpyClassUtility;
import macromedia.jdbcspy.oracle.SpyLoggerForDriver;

/**
 * The start of the tests behind the licence check (tests only). It builds a connection with the
 * classes that BaseDriver.connect uses, in its order, and enters BaseConnection at the step right
 * after the licence check, which stays in force for every program.
 */
public final class BehindLicenceCheck
{
	private BehindLicenceCheck()
	{
	}

	public static BaseConnection connect(String url, String user, String password) throws SQLException
	{
		return connect(url, user, password, null);
	}

	/** With spyAttributes, the connection is wrapped by the spy as BaseDriver.connect does after open. */
	public static Connection connectWithSpy(String url, String user, String password, String spyAttributes)
			throws Exception
	{
		BaseConnection connection = connect(url, user, password, null);
		SpyLoggerForDriver spy = new SpyLoggerForDriver();
		spy.setOptions(BaseConnection.parseSpyOptions(spyAttributes));
		return SpyClassUtility.wrapConnection(connection, spy);
	}

	public static BaseConnection connect(String url, String user, String password, Properties extra)
			throws SQLException
	{
		String rootName = DriverConnectionFactory.driverShortName(new OracleDriver());
		BaseConnection connection = DriverConnectionFactory.newConnection(rootName);
		BaseConnectionProperties props = new BaseConnectionProperties();
		BaseExceptions exceptions = DriverConnectionFactory.classCreator.createExceptions(rootName);
		if (!DriverConnectionFactory.loadUrlParser(rootName).parse(rootName, url.trim(), props))
		{
			throw exceptions.createByCode(6030);
		}
		Properties userProps = new Properties();
		if (extra != null)
		{
			userProps.putAll(extra);
		}
		userProps.setProperty("user", user);
		userProps.setProperty("password", password);
		props.addAll(userProps);
		connection.implConnection.configure(props, connection, exceptions);
		BaseDriverPropertyInfos infos = connection.getDriverPropertyInfos();
		props.addDriverPropertyInfos(infos);
		props.validate(infos, exceptions);

		// open's steps before the licence check, then the steps after it
		connection.connectProps = props;
		connection.exceptions = exceptions;
		connection.debug = BaseDriver.createDebug(props);
		connection.driverName = connection.typeName;
		connection.warnings = new ErrorFactory(exceptions.getMessages());
		connection.implConnection.initialize(connection, props, connection.warnings, exceptions, connection.debug);
		connection.openLicensed();
		return connection;
	}
}
