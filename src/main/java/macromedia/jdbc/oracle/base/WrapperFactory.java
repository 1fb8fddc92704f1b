/*
 * Returns the standard wrappers for database metadata, result sets and statements by calling their
 * constructors directly. There is no reflection and no separate init step, and each method only
 * hands its arguments on to the matching Standard wrapper class.
 */
package macromedia.jdbc.oracle.base;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import macromedia.jdbcx.oracle.base.BaseConnectionWrapper;
import macromedia.jdbcx.oracle.base.DatabaseMetaDataWrapper;
import macromedia.jdbcx.oracle.base.ResultSetWrapper;
import macromedia.jdbcx.oracle.base.StandardDatabaseMetaDataWrapper;
import macromedia.jdbcx.oracle.base.StandardResultSetWrapper;
import macromedia.jdbcx.oracle.base.StandardStatementWrapper;
import macromedia.jdbcx.oracle.base.StatementWrapper;

/**
 *	Used to return standard, non-finalizing wrappers.
 */

public class WrapperFactory extends DefaultClassCreator {

	//	Used to log changes to this java file.
	private static String footprint =
		"$Revision$";

	@Override
	public DatabaseMetaDataWrapper createDatabaseMetaDataWrapper(
		DatabaseMetaData dbmd,
		BaseConnectionWrapper connectionWrapper) {
		return new StandardDatabaseMetaDataWrapper(dbmd, connectionWrapper);
	}

	@Override
	public ResultSetWrapper createResultSetWrapperWithLink(
		StatementWrapper stmtWrapper,
		ResultSet rs,
		BaseConnectionWrapper connW)
		throws SQLException {
		// Both result set methods build the same wrapper class, but only this one passes a
		// statement wrapper to it.
		return new StandardResultSetWrapper(stmtWrapper, rs, connW);
	}

	@Override
	public ResultSetWrapper createResultSetWrapper(
		ResultSet rs,
		BaseConnectionWrapper connW)
		throws SQLException {
		return new StandardResultSetWrapper(rs, connW);
	}

	@Override
	public StatementWrapper createStatementWrapper(
		BaseConnectionWrapper connW,
		Statement stmt) {
		return new StandardStatementWrapper(connW, stmt);
	}

}
