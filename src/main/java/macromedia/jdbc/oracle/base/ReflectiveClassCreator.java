/*
 * Builds each driver object by loading a class named in a static string field, calling its
 * no-argument constructor through Class.forName(...).newInstance(), and then passing the arguments
 * to an init, attach or setParameters method on the new instance. Two error styles are used: where
 * that setup call sits outside the try block, only a load, construct or cast failure yields null
 * and the setup call's own exceptions reach the caller; where it sits inside, any Exception from
 * any step yields null. Errors such as ExceptionInInitializerError are not Exceptions and escape
 * every catch, and callers must check each result for null.
 */
package macromedia.jdbc.oracle.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import macromedia.jdbcx.oracle.base.BaseConnectionWrapper;
import macromedia.jdbcx.oracle.base.BasePooledConnection;

/** <BR><B>SUMMARY: </B>
  *   Creates the JDBC objects through Class.forName(...).newInstance() and
  *   initializes them afterwards; failures to instantiate yield null.
*/ 

public class ReflectiveClassCreator implements BaseClassCreator
{
  private static String footprint = "$Revision$";

//=========================================================================
//	Static Vars of the class
//=========================================================================
	private static String statementWrapperClass = "macromedia.jdbcx.oracle.base.StatementWrapper";
	/**
	 * Fully qualified names handed to Class.forName; each must name a class with an accessible
	 * no-argument constructor, or the matching create method returns null. Several fields hold the
	 * same name, for example poolableCallableStatementClass and poolablePreparedStatementClass
	 * both name PooledStatementWrapper.
	 */
	private static String callableStatementClass = "macromedia.jdbc.oracle.base.CallableStatementBase";
	private static String poolableCallableStatementClass = "macromedia.jdbc.oracle.base.PooledStatementWrapper";
	private static String callableStatementWrapperClass = "macromedia.jdbcx.oracle.base.CallableStatementWrapper";
	private static String connectionClass = "macromedia.jdbc.oracle.base.BaseConnection";
	private static String databaseMetaDataClass = "macromedia.jdbc.oracle.base.BaseDatabaseMetaData";
	private static String parameterMetaDataClass = "macromedia.jdbc.oracle.base.ParameterMetaDataImpl";
	private static String preparedStatementClass = "macromedia.jdbc.oracle.base.BasePreparedStatement";
	private static String xaConnectionClass = "macromedia.jdbcx.oracle.base.XAConnectionImpl";
	private static String preparedStatementWrapperClass = "macromedia.jdbcx.oracle.base.BaseStatementWrapper";
	private static String resultSetWrapperClass = "macromedia.jdbcx.oracle.base.ResultSetWrapper";
	private static String pooledConnectionClass = "macromedia.jdbcx.oracle.base.BasePooledConnection";
	private static String databaseMetaDataWrapperClass = "macromedia.jdbcx.oracle.base.DatabaseMetaDataWrapper";
	private static String connectionWrapperClass = "macromedia.jdbcx.oracle.base.BaseConnectionWrapper";
	private static String callableStatementWrapperClassAlt = "macromedia.jdbcx.oracle.base.CallableStatementWrapper";
	private static String statementClass = "macromedia.jdbc.oracle.base.StatementBase";
	private static String resultSetMetaDataClass = "macromedia.jdbc.oracle.base.OracleResultSetMetaData";
	private static String resultSetClass = "macromedia.jdbc.oracle.base.BaseResultSet2";
	private static String poolablePreparedStatementClass = "macromedia.jdbc.oracle.base.PooledStatementWrapper";
	private static String exceptionsClass = "macromedia.jdbc.oracle.base.BaseExceptions";
	
	/**
	 * Read instead of the plain names when the connection's failoverMode is non-zero; each holds
	 * the same name as its plain counterpart, so both branches build the same type while these
	 * values stand.
	 */
	private static String failoverStatementClass = "macromedia.jdbc.oracle.base.OracleStatement";
	private static String failoverPreparedStatementClass = "macromedia.jdbc.oracle.base.BasePreparedStatement";
	private static String failoverResultSetClass = "macromedia.jdbc.oracle.base.BaseResultSet2";
	
  /**
    * Creates a BaseConnection using its no-argument constructor.
    *
    * @return BaseConnection
  */
  @Override
  public	BaseConnection		createConnection()
  {
	  // No setup call follows, so the connection holds only what its constructor sets; any load,
	  // construct or cast failure returns null.
	  BaseConnection bc = null;
	  try {
		 bc = (BaseConnection)Class.forName(connectionClass).newInstance();
	  } catch (Exception e) {
	  }
	  return bc;
  }

  /**
    * Creates an XA connection for the given connection.
    *
    * @return XAConnectionImpl
  */
  @Override
  public	macromedia.jdbcx.oracle.base.XAConnectionImpl	createXAConnection(macromedia.jdbcx.oracle.base.XAConnectionSource ch, BaseConnection conn) throws SQLException
  {
	  macromedia.jdbcx.oracle.base.XAConnectionImpl bc = null;
	  try {
		 bc = (macromedia.jdbcx.oracle.base.XAConnectionImpl)Class.forName(xaConnectionClass).newInstance();
	  } catch (Exception e) {
	  }
	  // init runs outside the try, so an SQLException from it reaches the caller instead of
	  // becoming null.
	  if (bc != null) {
		bc.init(ch, conn);
	  }
	  return bc;
  }

  /**
    * Used so sub-classes can add their own processing to callable statement creation.
    *
    * @return CallableStatementBase
  */
  @Override
  public	CallableStatementBase	createCallableStatement(BaseConnection conn, String nativeSQL, int resultSetType, int concurType, int holdType) throws SQLException
  {
	  
	  CallableStatementBase cs = null;
	  try {
		 cs = (CallableStatementBase)Class.forName(callableStatementClass).newInstance();
	  } catch (Exception e) {
	  }
	  
	  // As in createXAConnection, only loading or construction failures become null; init errors
	  // propagate.
	  if (cs != null) {
		  cs.init(conn, nativeSQL, resultSetType, concurType, holdType);
	  }
	  return cs;
  }

  /**
    * Used so sub-classes can add their own processing to poolable callable statement creation.
    *
    * @return PooledStatementWrapper
  */
  @Override
  public PooledStatementWrapper	createPoolableCallableStatement(CallableStatementBase csb, StatementCache statementPool)
  {
	  PooledStatementWrapper bc = null;
	  try {
		 bc = (PooledStatementWrapper)Class.forName(poolableCallableStatementClass).newInstance();
	  } catch (Exception e) {
	  }
	  // attach is outside the try, so anything it throws is not caught here, unlike
	  // createPoolablePreparedStatement where an attach failure yields null.
	  if (bc != null) {
		bc.attach(csb, statementPool);
	  }
	  return bc;
  }

  @Override
  public	StatementBase	createStatement(Connection conn) 
  {
	  StatementBase statement = null;
	  try {
		 statement = (StatementBase)Class.forName(statementClass).newInstance();
		 // An exception from init is swallowed and null is returned.
		 statement.init(conn);
	  } catch (Exception e) {
		 // The reset is needed because newInstance may have succeeded before init failed; without
		 // it the partly initialised object would be returned.
		 statement = null;
	  }
	  return statement;
 }


  /**
    * Used so sub-classes can add their own processing to database metadata creation.
    *
    * @return BaseDatabaseMetaData
  */
  @Override
  public	BaseDatabaseMetaData	createDatabaseMetaData(BaseConnection conn, ProtocolHelper fakeProtocol)  
  {
	  BaseDatabaseMetaData bdmd = null;
	  try {
		 bdmd = (BaseDatabaseMetaData)Class.forName(databaseMetaDataClass).newInstance();
		 // If init throws, null is returned.
		 bdmd.init(conn, fakeProtocol);
	  } catch (Exception e) {
		 bdmd = null;
	  }
	  return bdmd;
  }

  /**
    * Used so sub-classes can add their own processing to parameter metadata creation.
    *
    * @return ParameterMetaDataImpl
  */
  @Override
  public	ParameterMetaDataImpl	createParameterMetaData(ArrayBinder TPR)  
  {
	  ParameterMetaDataImpl metaData = null;
	  try {
		 metaData = (ParameterMetaDataImpl)Class.forName(parameterMetaDataClass).newInstance();
		 // The argument goes in through setParameters rather than an init method, and a failure
		 // there also yields null.
		 metaData.setParameters(TPR);
	  } catch (Exception e) {
		 metaData = null;
	  }
	  return metaData;
  }

  /**
    * Creates an appropriate BasePreparedStatement on fail-over or non-fail-over connections.
    *
    * @return BasePreparedStatement
  */
  @Override
  public	BasePreparedStatement	createPreparedStatement(BaseConnection baseConnection, String templateEscapeSql, int rsType, int rsConcurrency, int scrollOpts, boolean hasAtExec, ColumnMap paramNames, String[] alreadySubbedSql) throws SQLException
  {
	BasePreparedStatement bps = null;
	try {
		// failoverMode 0 selects preparedStatementClass and any other value
		// failoverPreparedStatementClass; because the field is read inside the try, a null
		// baseConnection ends in a null result rather than an exception.
		if (baseConnection.failoverMode == 0) {
			 bps = (BasePreparedStatement)Class.forName(preparedStatementClass).newInstance();
		} else {
			 bps = (BasePreparedStatement)Class.forName(failoverPreparedStatementClass).newInstance();
		 }
	  } catch (Exception e) {
	  }
	  
	  // init stays outside the try so its SQLException propagates.
	  if (bps != null) {
		  bps.init(baseConnection, templateEscapeSql, rsType, rsConcurrency, scrollOpts, hasAtExec, paramNames, alreadySubbedSql);
	  }
	  return bps;
  }

  /**
    * @return PooledStatementWrapper
  */
  @Override
  public	PooledStatementWrapper	createPoolablePreparedStatement(BasePreparedStatement bps, StatementCache statementPool)
  {
	  PooledStatementWrapper pps = null;
	  try {
		 pps = (PooledStatementWrapper)Class.forName(poolablePreparedStatementClass).newInstance();
		 // attach is inside the try here, so a failure in it returns null.
		 pps.attach(bps, statementPool);
	  } catch (Exception e) {
		 pps = null;
	  }
	  return pps;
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
		BaseResultSet2 rs = null;
		try {
			// statement.connection is dereferenced inside the try, so a null statement or
			// connection yields a null result set. For example, failoverMode 2 loads
			// failoverResultSetClass, which names BaseResultSet2 just as resultSetClass does.
			if (statement.connection.failoverMode == 0) {
				 rs = (BaseResultSet2)Class.forName(resultSetClass).newInstance();
			} else {
				 rs = (BaseResultSet2)Class.forName(failoverResultSetClass).newInstance();
			 }
		  } catch (Exception e) {
		  }
		  // initFromStatement runs outside the try, so its errors reach the caller.
		  if (rs != null) {
			  rs.initFromStatement(statement, paramNames, wbrs);
		  }
		  return rs;
	 }

  @Override
  public	OracleResultSetMetaData	createResultSetMetaData(Object owner, BaseExceptions e)
  {
	  OracleResultSetMetaData metaData = null;
	  try {
		 metaData = (OracleResultSetMetaData)Class.forName(resultSetMetaDataClass).newInstance();
		 // init receives the owner and the exceptions object; any failure there returns null.
		 metaData.init(owner, e);
	  } catch (Exception ee) {
		 metaData = null;
	  }
	  return metaData;
  }

  /**
    * Creates an appropriate statement on fail-over or non-fail-over connections.
    *
    * @return OracleStatement
  */
  @Override
  public	OracleStatement	createBaseStatement(BaseConnection bc, int resultSetType, int concurType, int holdType) throws SQLException 
  {
	  OracleStatement stmt = null;
	  try {
		 // Mode 0 loads statementClass, the same name createStatement uses, and casts it to
		 // OracleStatement; a failed cast is an Exception and leaves stmt null. Other modes load
		 // failoverStatementClass.
		 if (bc.failoverMode == 0) {
				 stmt = (OracleStatement)Class.forName(statementClass).newInstance();
			} else {
				 stmt = (OracleStatement)Class.forName(failoverStatementClass).newInstance();
			}
	  } catch (Exception e) {
	  }
	  if (stmt != null) {
		  // init, with a final argument of false, runs only on a built object and outside the try,
		  // so its SQLException reaches the caller.
		  stmt.init(bc, resultSetType, concurType, holdType, false);
	  }
	  return stmt;
  }

  @Override
  public macromedia.jdbcx.oracle.base.CallableStatementWrapper createCallableStatementWrapper(BaseConnectionWrapper bcw, java.sql.CallableStatement cs) {
	  macromedia.jdbcx.oracle.base.CallableStatementWrapper bc = null;
	  try {
		 // Loads callableStatementWrapperClassAlt, which holds the same name as
		 // callableStatementWrapperClass.
		 bc = (macromedia.jdbcx.oracle.base.CallableStatementWrapper)Class.forName(callableStatementWrapperClassAlt).newInstance();
		 bc.init(bcw, cs);
	  } catch (Exception e) {
		 bc = null;
	  }
	  return bc;
  }
  @Override
  public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection bpc, BaseExceptions e) {
	  BaseConnectionWrapper bc = null;
	  try {
		 bc = (BaseConnectionWrapper)Class.forName(connectionWrapperClass).newInstance();
		 // init is inside the try, so a failure while setting up around the pooled connection
		 // yields null rather than an exception.
		 bc.init(bpc, e);
	  } catch (Exception ee) {
		 bc = null;
	  }
	  return bc;
  }
  @Override
  public macromedia.jdbcx.oracle.base.DatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData dmd, BaseConnectionWrapper bcw) {
	  macromedia.jdbcx.oracle.base.DatabaseMetaDataWrapper bc = null;
	  try {
		 bc = (macromedia.jdbcx.oracle.base.DatabaseMetaDataWrapper)Class.forName(databaseMetaDataWrapperClass).newInstance();
		 bc.init(dmd, bcw);
	  } catch (Exception ee) {
		 bc = null;
	  }
	  return bc;
  }
  @Override
  public BasePooledConnection createPooledConnection(BaseConnection bc) {
	  BasePooledConnection bpc = null;
	  try {
		 // If init throws, null is returned.
		 bpc = (BasePooledConnection)Class.forName(pooledConnectionClass).newInstance();
		 bpc.init(bc);
	  } catch (Exception ee) {
		 bpc = null;
	  }
	  return bpc;
  }
  @Override
  public macromedia.jdbcx.oracle.base.BaseStatementWrapper  createPreparedStatementWrapper(BaseConnectionWrapper bcw, java.sql.PreparedStatement ps) {
	  macromedia.jdbcx.oracle.base.BaseStatementWrapper bc = null;
	  try {
		 bc = (macromedia.jdbcx.oracle.base.BaseStatementWrapper)Class.forName(preparedStatementWrapperClass).newInstance();
		 bc.init(bcw, ps);
	  } catch (Exception ee) {
		 bc = null;
	  }
	  return bc;
  }
  @Override
  public macromedia.jdbcx.oracle.base.ResultSetWrapper  createResultSetWrapperWithLink(macromedia.jdbcx.oracle.base.StatementWrapper bsw, java.sql.ResultSet rs, BaseConnectionWrapper bcw) throws SQLException {
	  macromedia.jdbcx.oracle.base.ResultSetWrapper bc = null;
	  try {
		 // Same class as createResultSetWrapper but the three-argument init that also links the
		 // statement wrapper; no SQLException leaves this method, since the try catches every
		 // Exception from init.
		 bc = (macromedia.jdbcx.oracle.base.ResultSetWrapper)Class.forName(resultSetWrapperClass).newInstance();
		 bc.init(bsw, rs, bcw);
	  } catch (Exception ee) {
		 bc = null;
	  }
	  return bc;
  }
  @Override
  public macromedia.jdbcx.oracle.base.ResultSetWrapper  createResultSetWrapper(java.sql.ResultSet rs, BaseConnectionWrapper bcw) throws SQLException {
	  macromedia.jdbcx.oracle.base.ResultSetWrapper bc = null; 
	  try {
		 bc = (macromedia.jdbcx.oracle.base.ResultSetWrapper)Class.forName(resultSetWrapperClass).newInstance();
		 // Two-argument init, with no statement wrapper link.
		 bc.init(rs, bcw);
	  } catch (Exception ee) {
		 bc = null;
	  }
	  return bc;
  }
  @Override
  public macromedia.jdbcx.oracle.base.StatementWrapper  createStatementWrapper(BaseConnectionWrapper bcw, java.sql.Statement rs) {
	  macromedia.jdbcx.oracle.base.StatementWrapper bc = null; 
	  try {
		 // init is inside the try, so any failure returns null.
		 bc = (macromedia.jdbcx.oracle.base.StatementWrapper)Class.forName(statementWrapperClass).newInstance();
		 bc.init(bcw, rs);
	  } catch (Exception ee) {
		 bc = null;
	  }
	  return bc;
  }
  @Override
  public BaseExceptions createExceptions(String lang) throws SQLException {
	  BaseExceptions bc = null; 
	  try {
		 bc = (BaseExceptions)Class.forName(exceptionsClass).newInstance();
	  } catch (Exception ee) {
	  }
	  // init is outside the try, so exceptions from init(lang) reach the caller, while
	  // createExceptionsFromMessages turns setup failures into null.
	  if (bc != null) {
		  bc.init(lang);
	  }
	  return bc;
  }
  @Override
  public BaseExceptions createExceptionsFromMessages(BaseMessages messages, boolean preRead) {
	  BaseExceptions bc = null; 
	  try {
		 bc = (BaseExceptions)Class.forName(exceptionsClass).newInstance();
		 // Here a failure in init is swallowed and null is returned.
		 bc.initMessages(messages, preRead);
	  } catch (Exception ee) {
		 bc = null;
	  }
	  return bc;
  }
}
