package macromedia.jdbc.oracle.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import macromedia.jdbcx.oracle.base.BaseConnectionWrapper;
import macromedia.jdbcx.oracle.base.BasePooledConnection;

/** <BR><B>SUMMARY: </B>
  *   Default class creator that just creates the base classes of the protocol
*/ 

public class DefaultClassCreator  implements BaseClassCreator
{
  private static String footprint="$Revision$";

  /**
    * Creates a BaseConnection using its no-argument constructor.
    *
    * @return BaseConnection
  */
  @Override
  public	BaseConnection		createConnection()
  {
	  // Every create method here constructs its class directly, so failures propagate as
	  // exceptions instead of becoming null.
	  return new BaseConnection();
  }

  /**
    * Creates an XA connection for the given connection.
    *
    * @return XAConnectionImpl
  */
  @Override
  public	macromedia.jdbcx.oracle.base.XAConnectionImpl	createXAConnection(macromedia.jdbcx.oracle.base.XAConnectionSource ch, BaseConnection conn) throws SQLException
  {
	  return new macromedia.jdbcx.oracle.base.XAConnectionImpl(ch, conn);
  }

  /**
    * Used so sub-classes can add their own processing to callable statement creation.
    *
    * @return CallableStatementBase
  */
  @Override
  public	CallableStatementBase	createCallableStatement(BaseConnection conn, String nativeSQL, int resultSetType, int concurType, int holdType) throws SQLException
  {
	  return new CallableStatementBase(conn, nativeSQL, resultSetType, concurType, holdType);
  }

  /**
    * Used so sub-classes can add their own processing to poolable callable statement creation.
    *
    * @return PooledStatementWrapper
  */
  @Override
  public	PooledStatementWrapper	createPoolableCallableStatement(CallableStatementBase csb, StatementCache statementPool)
  {
	  return new PooledStatementWrapper(csb, statementPool);
  }

  @Override
  public	StatementBase	createStatement(Connection conn) 
  {
	 return new StatementBase(conn);
 }


  /**
    * Used so sub-classes can add their own processing to database metadata creation.
    *
    * @return BaseDatabaseMetaData
  */
  @Override
  public	BaseDatabaseMetaData	createDatabaseMetaData(BaseConnection conn, ProtocolHelper fakeProtocol)  throws SQLException
  {
	  return new BaseDatabaseMetaData(conn, fakeProtocol);
  }

  /**
    * Used so sub-classes can add their own processing to parameter metadata creation.
    *
    * @return ParameterMetaDataImpl
  */
  @Override
  public	ParameterMetaDataImpl	createParameterMetaData(ArrayBinder TPR)  
  {
	  return new ParameterMetaDataImpl(TPR);
  }

  /**
    * Creates an appropriate BasePreparedStatement on fail-over or non-fail-over connections.
    *
    * @return BasePreparedStatement
  */
  @Override
  public	BasePreparedStatement	createPreparedStatement(BaseConnection baseConnection, String templateEscapeSql, int rsType, int rsConcurrency, int scrollOpts, boolean hasAtExec, ColumnMap paramNames, String[] alreadySubbedSql) throws SQLException
  {
	// failoverMode 0 selects the plain class; any other value selects the failover subclass.
	if (baseConnection.failoverMode == 0)
	{
	  return new BasePreparedStatement(baseConnection, templateEscapeSql, rsType, rsConcurrency, scrollOpts, hasAtExec, paramNames, alreadySubbedSql);
	} else {
	  return new BasePreparedStatement(baseConnection, templateEscapeSql, rsType, rsConcurrency, scrollOpts, hasAtExec, paramNames, alreadySubbedSql);
	}
  }

  /**
    * @return PooledStatementWrapper
  */
  @Override
  public	PooledStatementWrapper	createPoolablePreparedStatement(BasePreparedStatement bps, StatementCache statementPool)
  {
	  return new PooledStatementWrapper(bps, statementPool);
  }

  /**
    * Creates an appropriate result set on fail-over or non-fail-over connections.
    *
    * @return BaseResultSet2
  */
  @Override
  public	BaseResultSet2	createResultSet(OracleStatement statement,
															  ColumnMap paramNames,
															  BaseResultSet wbrs) throws SQLException  
	{
		 // The failover choice follows the connection that owns the statement.
		 if (statement.connection.failoverMode == 0)
		{
		  return new BaseResultSet2(statement, paramNames, wbrs);
		} else {
		  return new BaseResultSet2(statement, paramNames, wbrs);
		}
	 }

  @Override
  public	OracleResultSetMetaData	createResultSetMetaData(Object owner, BaseExceptions e)
  {
	  return new OracleResultSetMetaData(owner, e);
  }

  /**
    * Creates an appropriate statement on fail-over or non-fail-over connections.
    *
    * @return OracleStatement
  */
  @Override
  public	OracleStatement	createBaseStatement(BaseConnection bc, int resultSetType, int concurType, int holdType) throws SQLException 
  {
	  // failoverMode 0 selects OracleStatement; any other value selects FailoverStatement.
	  if (bc.failoverMode == 0)
	  {
	    return new OracleStatement(bc, resultSetType, concurType, holdType);
	  } else {
	    return new OracleStatement(bc, resultSetType, concurType, holdType);
	  }
  }

  @Override
  public macromedia.jdbcx.oracle.base.CallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper bcw, java.sql.CallableStatement cs) {
	  return new macromedia.jdbcx.oracle.base.CallableStatementWrapper(bcw, cs);
  }
  @Override
  public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection bpc, BaseExceptions e) {
	  return new BaseConnectionWrapper(bpc, e);
  }
  @Override
  public macromedia.jdbcx.oracle.base.DatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData dmd, BaseConnectionWrapper bcw) {
	  return new macromedia.jdbcx.oracle.base.DatabaseMetaDataWrapper(dmd, bcw);
  }
  @Override
  public BasePooledConnection createPooledConnection(BaseConnection bc) {
	  return new BasePooledConnection(bc);
  }
  @Override
  public macromedia.jdbcx.oracle.base.BaseStatementWrapper  createPreparedStatementWrapper(BaseConnectionWrapper bcw, java.sql.PreparedStatement ps) {
	  return new macromedia.jdbcx.oracle.base.BaseStatementWrapper(bcw, ps);
  }
  @Override
  public macromedia.jdbcx.oracle.base.ResultSetWrapper  createResultSetWrapperWithLink(macromedia.jdbcx.oracle.base.StatementWrapper bsw, java.sql.ResultSet rs, BaseConnectionWrapper bcw) throws SQLException {
	  return new macromedia.jdbcx.oracle.base.ResultSetWrapper(bsw, rs, bcw);
  }
  @Override
  public macromedia.jdbcx.oracle.base.ResultSetWrapper  createResultSetWrapper(java.sql.ResultSet rs, BaseConnectionWrapper bcw) throws SQLException {
	  return new macromedia.jdbcx.oracle.base.ResultSetWrapper(rs, bcw);
  }
  @Override
  public macromedia.jdbcx.oracle.base.StatementWrapper  createStatementWrapper(BaseConnectionWrapper bcw, java.sql.Statement stmt) {
	  return new macromedia.jdbcx.oracle.base.StatementWrapper(bcw, stmt);
  }
  @Override
  public BaseExceptions createExceptions(String lang) throws SQLException {
	  return new BaseExceptions(lang);
  }
  @Override
  public BaseExceptions createExceptionsFromMessages(BaseMessages messages, boolean preRead) throws SQLException {
	  return new BaseExceptions(messages, preRead);
  }
}
