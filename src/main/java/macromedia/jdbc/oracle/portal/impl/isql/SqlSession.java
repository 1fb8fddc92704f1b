package macromedia.jdbc.oracle.portal.impl.isql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The connection of an interactive SQL run and the commands that use it. Messages and errors go
 * through the InteractiveSql that owns the session.
 */
class SqlSession implements AutoCloseable {

  private final InteractiveSql isql;
  private Connection connection;
  private String user;
  private String password;
  private int maxRows;

  SqlSession(InteractiveSql isql) {
    this.isql = isql;
  }

  void setUser(String user) {
    this.user = user;
  }

  void setPassword(String password) {
    this.password = password;
  }

  /**
   * Opens a connection. A url that does not start with "jdbc:" is taken as the part after the
   * driver's prefix. The stored user and password are passed when set.
   */
  void connect(String driverFullName, String url, int maxRows) {
    this.maxRows = maxRows;
    String fullUrl = url.regionMatches(true, 0, "jdbc:", 0, 5) ? url : driverFullName + url;
    Properties props = new Properties();
    if (user != null)
      props.setProperty("user", user);
    if (password != null)
      props.setProperty("password", password);
    try {
      connection = DriverManager.getConnection(fullUrl, props);
      isql.printMessage("Connected", true);
    } catch (SQLException e) {
      isql.printException(e, false);
    }
  }

  /** Closes the connection, if any, without a message. */
  void resetConnection() {
    if (connection != null) {
      try {
        connection.close();
      } catch (SQLException e) {
        // the connection is dropped either way
      }
      connection = null;
    }
  }

  void disconnect() {
    if (isConnected()) {
      resetConnection();
      isql.printMessage("Disconnected", true);
    }
  }

  /** "ON" or "OFF" sets auto-commit; no argument prints the current setting. */
  void setAutocommit(String option) {
    if (!isConnected())
      return;
    try {
      if (option != null)
        connection.setAutoCommit("ON".equalsIgnoreCase(option));
      isql.printMessage("AUTOCOMMIT " + (connection.getAutoCommit() ? "ON" : "OFF"), true);
    } catch (SQLException e) {
      isql.printException(e, false);
    }
  }

  void commit() {
    if (!isConnected())
      return;
    try {
      connection.commit();
      isql.printMessage("Committed", true);
    } catch (SQLException e) {
      isql.printException(e, false);
    }
  }

  void rollback() {
    if (!isConnected())
      return;
    try {
      connection.rollback();
      isql.printMessage("Rolled back", true);
    } catch (SQLException e) {
      isql.printException(e, false);
    }
  }

  void showSchemas(String schemaPattern) {
    if (!isConnected())
      return;
    try (ResultSet rs = connection.getMetaData().getSchemas(null, schemaPattern)) {
      isql.printGrid(rs);
    } catch (SQLException e) {
      isql.printException(e, false);
    }
  }

  void showTables(String schemaPattern, String tablePattern) {
    if (!isConnected())
      return;
    try (ResultSet rs = connection.getMetaData().getTables(null, schemaPattern, tablePattern, null)) {
      isql.printGrid(rs);
    } catch (SQLException e) {
      isql.printException(e, false);
    }
  }

  void showColumns(String schemaPattern, String tablePattern, String columnPattern) {
    if (!isConnected())
      return;
    try {
      DatabaseMetaData meta = connection.getMetaData();
      try (ResultSet rs = meta.getColumns(null, schemaPattern, tablePattern, columnPattern)) {
        isql.printGrid(rs);
      }
    } catch (SQLException e) {
      isql.printException(e, false);
    }
  }

  /**
   * Runs a statement. Its rows are printed as a grid when grid is set, else delimited, at most the
   * maximum row count; otherwise the update count is printed.
   *
   * @return true if the statement gave rows
   */
  boolean executeSql(String sql, boolean grid) {
    if (!isConnected())
      return false;
    try (Statement stmt = connection.createStatement()) {
      stmt.setMaxRows(maxRows);
      if (stmt.execute(sql)) {
        try (ResultSet rs = stmt.getResultSet()) {
          if (grid)
            isql.printGrid(rs);
          else
            isql.printDelimited(rs);
        }
        return true;
      }
      isql.printMessage(stmt.getUpdateCount() + " row(s) affected", true);
    } catch (SQLException e) {
      isql.printException(e, false);
    }
    return false;
  }

  private boolean isConnected() {
    if (connection == null)
      isql.printError("Not connected", true);
    return connection != null;
  }

  @Override
  public void close() throws SQLException {
    if (connection != null) {
      connection.close();
      connection = null;
    }
  }
}
