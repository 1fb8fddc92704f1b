/*
 * Opens physical connections to the server from bean-style properties and hands them out as plain,
 * pooled or XA connections. Each getter without arguments falls back to the stored user and
 * password, and all six getters end in connect, which turns the properties into a driver URL and a
 * Properties set. The pooled and XA getters open the physical connection first and then let the
 * class creator wrap it. The XA path also passes this source along with the connection.
 */
package macromedia.jdbcx.oracle;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

import macromedia.jdbc.oracle.OracleDriver;
import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.DriverConnectionFactory;
import macromedia.jdbc.oracle.base.WrapperSupport;
import macromedia.jdbcx.oracle.base.BaseDataSource;
import macromedia.jdbcx.oracle.base.DriverXAResource;
import macromedia.jdbcx.oracle.base.XAConnectionSource;

/**
 * The driver's data source: plain, pooled (BasePooledConnection) and XA (XAConnectionImpl)
 * connections to the server named by serverName, portNumber and serviceName. Each physical
 * connection is made by the driver, as for DriverManager, from the URL
 * jdbc:macromedia:oracle://serverName[:portNumber] and the other properties.
 */
public class OracleDataSource extends BaseDataSource
   implements DataSource, ConnectionPoolDataSource, XADataSource, XAConnectionSource, Serializable
{
   private static String footprint = "$Revision$";

   private static final long serialVersionUID = 1L;

   /**
    * One driver instance is shared by every data source in the class loader. Because it is static,
    * it is not part of the serialized form.
    */
   private static final OracleDriver driver = new OracleDriver();

   private String serverName;
   private int portNumber;
   private String serviceName;
   private String user;
   private String password;
   /**
    * Zero means no loginTimeout property is sent to the driver.
    */
   private int loginTimeout;

   /**
    * Transient, so a deserialized data source starts with no log writer.
    */
   private transient PrintWriter logWriter;

   public void setServerName(String serverName)
   {
      this.serverName = serverName;
   }

   public void setPortNumber(int portNumber)
   {
      this.portNumber = portNumber;
   }

   public void setServiceName(String serviceName)
   {
      this.serviceName = serviceName;
   }

   public void setUser(String user)
   {
      this.user = user;
   }

   public void setPassword(String password)
   {
      this.password = password;
   }

   public Connection getConnection() throws SQLException
   {
      // Null stored credentials are not an error here: connect simply leaves those properties out.
      return getConnection(user, password);
   }

   public Connection getConnection(String user, String password) throws SQLException
   {
      return connect(user, password);
   }

   public PooledConnection getPooledConnection() throws SQLException
   {
      return getPooledConnection(user, password);
   }

   public PooledConnection getPooledConnection(String user, String password) throws SQLException
   {
      // If connect throws, no pooled connection is created and the SQLException reaches the caller
      // unchanged.
      return DriverConnectionFactory.classCreator.createPooledConnection(connect(user, password));
   }

   public XAConnection getXAConnection() throws SQLException
   {
      return getXAConnection(user, password);
   }

   public XAConnection getXAConnection(String user, String password) throws SQLException
   {
      return DriverConnectionFactory.classCreator.createXAConnection(this, connect(user, password));
   }

   public DriverXAResource createDriverXAResource(BaseConnection connection) throws SQLException
   {
      return new OracleXAResource(connection);
   }

   /**
    * A physical connection through the driver's connect, which checks the licence and the
    * properties as it does for DriverManager.
    */
   private BaseConnection connect(String user, String password) throws SQLException
   {
      String url = "jdbc:" + getSubProtocolPrefix() + ":oracle://" + (serverName == null ? "" : serverName);
      // Port 0, the unset default, adds no ":port" suffix, so the driver's own default applies.
      if (portNumber != 0)
         url += ":" + portNumber;
      Properties props = new Properties();
      // Each property is set only when it has a value, because Properties, like Hashtable, throws
      // NullPointerException on a null value.
      if (serviceName != null)
         props.setProperty("serviceName", serviceName);
      if (user != null)
         props.setProperty("user", user);
      if (password != null)
         props.setProperty("password", password);
      if (loginTimeout != 0)
         props.setProperty("loginTimeout", String.valueOf(loginTimeout));
      // The result is cast to BaseConnection because the pooled and XA wrappers need that type.
      return (BaseConnection) driver.connect(url, props);
   }

   public PrintWriter getLogWriter()
   {
      return logWriter;
   }

   public void setLogWriter(PrintWriter out)
   {
      logWriter = out;
   }

   public void setLoginTimeout(int seconds)
   {
      loginTimeout = seconds;
   }

   public int getLoginTimeout()
   {
      return loginTimeout;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      // Always throws: this data source exposes no java.util.logging parent logger.
      throw new SQLFeatureNotSupportedException();
   }

   public boolean isWrapperFor(Class<?> iface)
   {
      return WrapperSupport.isWrapperFor(iface, this);
   }

   public <T> T unwrap(Class<T> iface) throws SQLException
   {
      Object result = WrapperSupport.unwrap(iface, this);
      if (null == result)
         throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
      // The cast checks the type that WrapperSupport found, so a mismatch fails here instead of at
      // the caller.
      return iface.cast(result);
   }
}
