/*
 * Declares the factory the driver uses to make its connections, statements, metadata, result sets,
 * pooled and XA objects, wrappers and exception sets. BaseConnection reaches it through
 * DriverConnectionFactory.classCreator: after checking that the connection is open, it creates
 * statements and metadata here and records each new statement in its activeStatements table.
 */
package macromedia.jdbc.oracle.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import macromedia.jdbcx.oracle.base.BaseConnectionWrapper;
import macromedia.jdbcx.oracle.base.BasePooledConnection;

/**
 * Makes the JDBC objects of the driver (DriverConnectionFactory.classCreator), so that a
 * variant can hand out subclasses or wrappers in their place.
 */
public interface BaseClassCreator
{
  BaseConnection createConnection();
  macromedia.jdbcx.oracle.base.XAConnectionImpl createXAConnection(macromedia.jdbcx.oracle.base.XAConnectionSource ch, BaseConnection conn) throws SQLException;
  /**
   * Called by BaseConnection.prepareCall; when the caller gives no holdability, it is taken from
   * implConnection.getHoldability().
   */
  CallableStatementBase createCallableStatement(BaseConnection conn, String nativeSQL, int resultSetType, int concurType, int holdType) throws SQLException;
  PooledStatementWrapper createPoolableCallableStatement(CallableStatementBase csb, StatementCache statementPool);
  StatementBase createStatement(Connection conn);
  /**
   * BaseConnection.getMetaData passes a new implConnection.createProtocol() as fakeProtocol on
   * each call, so each call gets a new metadata object.
   */
  BaseDatabaseMetaData createDatabaseMetaData(BaseConnection conn, ProtocolHelper fakeProtocol) throws SQLException;
  ParameterMetaDataImpl createParameterMetaData(ArrayBinder TPR);
  BasePreparedStatement createPreparedStatement(BaseConnection baseConnection, String templateEscapeSql, int rsType, int rsConcurrency, int scrollOpts, boolean hasAtExec, ColumnMap paramNames, String[] alreadySubbedSql) throws SQLException;
  PooledStatementWrapper createPoolablePreparedStatement(BasePreparedStatement bps, StatementCache statementPool);
  BaseResultSet2 createResultSet(OracleStatement statement, ColumnMap paramNames, BaseResultSet wbrs) throws SQLException;
  OracleResultSetMetaData createResultSetMetaData(Object owner, BaseExceptions e);
  /**
   * Backs Connection.createStatement; the no-argument form asks for a forward-only, read-only
   * statement with the holdability of implConnection.
   */
  OracleStatement createBaseStatement(BaseConnection bc, int resultSetType, int concurType, int holdType) throws SQLException;
  macromedia.jdbcx.oracle.base.CallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper bcw, java.sql.CallableStatement cs);
  BaseConnectionWrapper createConnectionWrapper(BasePooledConnection bpc, BaseExceptions e);
  macromedia.jdbcx.oracle.base.DatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData dmd, BaseConnectionWrapper bcw);
  BasePooledConnection createPooledConnection(BaseConnection bc);
  macromedia.jdbcx.oracle.base.BaseStatementWrapper createPreparedStatementWrapper(BaseConnectionWrapper bcw, java.sql.PreparedStatement ps);
  macromedia.jdbcx.oracle.base.ResultSetWrapper createResultSetWrapperWithLink(macromedia.jdbcx.oracle.base.StatementWrapper bsw, java.sql.ResultSet rs, BaseConnectionWrapper bcw) throws SQLException;
  macromedia.jdbcx.oracle.base.ResultSetWrapper createResultSetWrapper(java.sql.ResultSet rs, BaseConnectionWrapper bcw) throws SQLException;
  macromedia.jdbcx.oracle.base.StatementWrapper createStatementWrapper(BaseConnectionWrapper bcw, java.sql.Statement stmt);
  BaseExceptions createExceptions(String lang) throws SQLException;
  BaseExceptions createExceptionsFromMessages(BaseMessages messages, boolean preRead) throws SQLException;
}
