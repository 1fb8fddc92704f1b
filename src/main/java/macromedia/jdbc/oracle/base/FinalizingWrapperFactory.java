/*
 * Builds the JDBC wrappers for database metadata, result sets and statements by loading each
 * wrapper class from its name at run time. It creates the instance with its no-argument
 * constructor, then calls init with the wrapped object and the connection wrapper. Every create
 * method repeats the lookup by name on each call. Any failure from loading, creating or init is
 * rethrown as an SQLException where the method declares one, and otherwise as an unchecked
 * RuntimeException.
 */
package macromedia.jdbc.oracle.base;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import macromedia.jdbcx.oracle.base.BaseConnectionWrapper;
import macromedia.jdbcx.oracle.base.DatabaseMetaDataWrapper;
import macromedia.jdbcx.oracle.base.ResultSetWrapper;
import macromedia.jdbcx.oracle.base.StatementWrapper;

public class FinalizingWrapperFactory extends ReflectiveClassCreator {

	//	Used to log changes to this java file.
	private static String footprint =
		"$Revision$";

	/**
	 * These three class names are resolved with Class.forName. Each class needs a public
	 * no-argument constructor and must be of the type its create method casts to, or that create
	 * call fails.
	 */
	static String statementWrapperClassName = "macromedia.jdbcx.oracle.base.BaseStatementWrapper40WithFinalize"; //$NON-NLS-1$
	static String resultSetWrapperClassName = "macromedia.jdbcx.oracle.base.BaseResultSetWrapper40WithFinalize"; //$NON-NLS-1$
	static String metaDataWrapperClassName = "macromedia.jdbcx.oracle.base.BaseDatabaseMetaDataWrapper40WithFinalize"; //$NON-NLS-1$

	@Override
	public DatabaseMetaDataWrapper createDatabaseMetaDataWrapper(
		DatabaseMetaData dbmd,
		BaseConnectionWrapper connW) {
		DatabaseMetaDataWrapper metadataWrapper = null;
		try {
			// The instance is built empty and only becomes usable after init below.
			metadataWrapper = (DatabaseMetaDataWrapper)Class.forName(metaDataWrapperClassName).newInstance();
			metadataWrapper.init(dbmd, connW);
		} catch (Exception ex) {
			// This method declares no SQLException, so the failure is wrapped in an unchecked
			// exception instead.
			throw new RuntimeException(ex);
		}
		return metadataWrapper;
	}

	@Override
	public ResultSetWrapper createResultSetWrapperWithLink(StatementWrapper stmtWrapper,
		ResultSet rs,
		BaseConnectionWrapper connW)
		throws SQLException {
		ResultSetWrapper resultSetWrapper = null;
		try {
			resultSetWrapper = (ResultSetWrapper)Class.forName(resultSetWrapperClassName).newInstance();
			// Unlike createResultSetWrapper, init here also receives the statement wrapper along
			// with the result set and connection wrapper.
			resultSetWrapper.init(stmtWrapper, rs, connW);
		} catch (Exception ex) {
			throw new SQLException(ex);
		}
		return resultSetWrapper;
	}

	@Override
	public ResultSetWrapper createResultSetWrapper(ResultSet rs, BaseConnectionWrapper connW)
		throws SQLException {
		ResultSetWrapper resultSetWrapper = null;
		try {
			resultSetWrapper = (ResultSetWrapper)Class.forName(resultSetWrapperClassName).newInstance();
			resultSetWrapper.init(rs, connW);
		} catch (Exception ex) {
			throw new SQLException(ex);
		}
		return resultSetWrapper;
	}

	@Override
	public StatementWrapper createStatementWrapper(BaseConnectionWrapper connW,
		Statement stmt) {
		StatementWrapper stmtWrapper = null;
		try {
			stmtWrapper = (StatementWrapper)Class.forName(statementWrapperClassName).newInstance();
			stmtWrapper.init(connW, stmt);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return stmtWrapper;
	}

}
