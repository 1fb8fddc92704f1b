/*
 * Wraps a BasePreparedStatement taken from a StatementCache, so that closing the wrapper can hand
 * the underlying statement back to the cache instead of releasing it. Nearly every JDBC method
 * forwards straight to wrappedStatement. After close() sets that reference to null, the resulting
 * NullPointerException is caught and turned into the error built by closedException(). attach()
 * must run before any other call, because it sets the wrapped statement, the cache, the handle and
 * the exceptions factory. The wrapper's poolable flag and the statement's own statementPoolable
 * flag are written by setPoolable() and read by close() and isPoolable() to decide between
 * check-in and a real close.
 */
package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PooledStatementWrapper extends BasePreparedStatement {

	private static String footprint = "$Revision$";
	/**
	 * The delegate for every call. It is null once close() has finished its cleanup, which is how
	 * the forwarding methods detect a closed wrapper.
	 */
	BasePreparedStatement wrappedStatement;
	/**
	 * The cache the statement returns to on close(). Its frozen state, cachedCount and capacity
	 * decide whether check-in is allowed.
	 */
	StatementCache statementCache;
	/**
	 * Copied from the wrapped statement in attach(), so closedException() can still build an error
	 * after wrappedStatement has been set to null.
	 */
	BaseExceptions exceptions;
	/**
	 * Wrapper-level pooling flag. attach() sets it to true and setPoolable() changes it. When it
	 * is false, close() closes the wrapped statement rather than checking it in.
	 */
	boolean poolable;
	// Constructor does nothing
	PooledStatementWrapper() {
	};	
	/**
	 * Forwards without a NullPointerException catch, so on a closed wrapper the exception is not
	 * mapped to closedException() as it is in the methods below.
	 */
	@Override
	protected void resetState(){
		wrappedStatement.resetState();
	}
	/**
	 * Attaches at once. The no-argument constructor leaves every field unset, so attach() has to
	 * be called on such an instance before use.
	 */
	PooledStatementWrapper(BasePreparedStatement stmt, StatementCache statementCache) {
		attach(stmt, statementCache);
	}

	/**
	 * Binds this wrapper to a cached statement. It is callable again on an existing wrapper, and
	 * each call resets poolable to true, whatever an earlier setPoolable() chose.
	 */
	void attach(BasePreparedStatement stmt, StatementCache statementCache) {
		wrappedStatement = stmt;
		wrappedStatement.standalone = false;
		this.statementCache = statementCache;
		// Copies the wrapped statement's handle into this object's inherited field, so both report
		// the same handle.
		statementHandle = wrappedStatement.getStatementHandle();
		// Taken from the statement now because it is needed after wrappedStatement is set to null.
		exceptions = stmt.exceptions;
		poolable=true;
	}

	/**
	 * Builds the error with code 6009. setPoolable() and isPoolable() throw the same code when the
	 * handle or connection is gone.
	 */
	protected SQLException closedException() {
		return exceptions.createByCode(6009);
	}	

	/**
	 * A second close() returns at once, because the first completed close set wrappedStatement to
	 * null.
	 */
	@Override
	public void close() throws SQLException {
		if (wrappedStatement == null) {
			return;
		}
		// Any NullPointerException inside, for example from a null connection or statementCache,
		// ends close() silently rather than reaching the caller.
		try {
			// Holds the connection's monitor so check-in and removal from activeStatements do not
			// interleave with other code that locks the same connection.
			synchronized (wrappedStatement.connection) {
				// Check-in is considered only while the statement still has a handle and the
				// connection has an implConnection whose sqlStateType is not 1. Otherwise control
				// goes straight to the cleanup below.
				if (wrappedStatement.statementHandle != null && wrappedStatement.connection.implConnection!=null && wrappedStatement.connection.implConnection.sqlStateType != 1) {
					// not poolable, or the cache is frozen and cannot take this statement back
					if (!poolable || (statementCache.isFrozen() && (!wrappedStatement.statementPoolable || statementCache.cachedCount == statementCache.capacity))) {
						// Worked cases: a frozen cache with cachedCount 10 and capacity 10 makes
						// the statement close here; the same cache with cachedCount 9 and
						// statementPoolable true checks it in; an unfrozen cache checks in any
						// poolable statement, whatever the count.
						wrappedStatement.close();
						// Returning here skips the activeStatements removal and the reset of
						// cacheKey, cached and wrappedStatement below.
						return;
					}
					// Hands the still-open statement back to the cache for reuse.
					if (wrappedStatement != null)
						statementCache.checkIn(wrappedStatement);
					}
				// Runs after a check-in, and also when the handle or connection test above failed.
				if (wrappedStatement != null) {
					if (wrappedStatement.connection.auxStatementMap != null) {
					}
					if (wrappedStatement.connection.activeStatements != null) {
						// Removes the statement from the connection's active set, keyed by the
						// statement's own key.
						wrappedStatement.connection.activeStatements.remove(
								wrappedStatement.getStatementKey());
					}
				// Clears the statement's cache key and cached flag before this wrapper lets go of
				// it.
				wrappedStatement.cacheKey = null;
				wrappedStatement.cached = false;
				// From here on, forwarding calls throw closedException() and isClosed() returns
				// true.
				wrappedStatement = null;
				}
			}
			} catch (NullPointerException npe) {}
	}

	/**
	 * Forwarding pattern for the methods below: call the wrapped statement and map any
	 * NullPointerException to closedException(). That includes one thrown from inside the wrapped
	 * call itself, not only the one caused by a null wrappedStatement.
	 */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		try {
			return (wrappedStatement.executeQuery(sql));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		try {
			return (wrappedStatement.executeUpdate(sql));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		try {
			return (wrappedStatement.execute(sql));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		try {
			return (wrappedStatement.getMaxFieldSize());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		try {
			wrappedStatement.setMaxFieldSize(max);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getMaxRows() throws SQLException {
		try {
			return(wrappedStatement.getMaxRows());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		try {
			wrappedStatement.setMaxRows(max);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		try {
			wrappedStatement.setEscapeProcessing(enable);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		try {
			return(wrappedStatement.getQueryTimeout());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			wrappedStatement.setQueryTimeout(seconds);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	/**
	 * Unlike the other forwarders, this does nothing on a closed wrapper and swallows
	 * NullPointerException instead of throwing.
	 */
	@Override
	public void cancel() throws SQLException {
		try {
			if (wrappedStatement != null) {
				wrappedStatement.cancel();
			}
		} catch (NullPointerException npe) {}
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		try {
			return(wrappedStatement.getWarnings());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void clearWarnings() throws SQLException	{
		try {
			wrappedStatement.clearWarnings();
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		try {
			wrappedStatement.setCursorName(name);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		try {
			return(wrappedStatement.getResultSet());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getUpdateCount() throws SQLException {
		try {
			return(wrappedStatement.getUpdateCount());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		try {
			return(wrappedStatement.getMoreResults());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		try {
			wrappedStatement.setFetchDirection(direction);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getFetchDirection() throws SQLException {
		try {
			return(wrappedStatement.getFetchDirection());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		try {
			wrappedStatement.setFetchSize(rows);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getFetchSize() throws SQLException {
		try {
			return(wrappedStatement.getFetchSize());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		try {
			return(wrappedStatement.getResultSetConcurrency());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getResultSetType() throws SQLException {
		try {
			return(wrappedStatement.getResultSetType());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		try {
			wrappedStatement.addBatch(sql);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void clearBatch() throws SQLException {
		try {
			wrappedStatement.clearBatch();
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int[] executeBatch() throws SQLException {
		try {
			return(wrappedStatement.executeBatch());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	/**
	 * Returns whatever the wrapped statement reports as its connection. No wrapper of the
	 * connection is created here.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		try {
			return(wrappedStatement.getConnection());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		try {
			return(wrappedStatement.getMoreResults(current));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			return(wrappedStatement.getGeneratedKeys());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		try {
			return(wrappedStatement.executeUpdate(sql, autoGeneratedKeys));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		try {
			return(wrappedStatement.executeUpdate(sql, columnIndexes));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException	{
		try {
			return(wrappedStatement.executeUpdate(sql, columnNames));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		try {
			return(wrappedStatement.execute(sql, autoGeneratedKeys));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes)
			throws SQLException {
		try {
			return(wrappedStatement.execute(sql, columnIndexes));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		try {
			return(wrappedStatement.execute(sql, columnNames));
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		try {
			return(wrappedStatement.getResultSetHoldability());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	/**
	 * The no-argument execute forms run the wrapped statement's own prepared SQL, with the
	 * parameters set through the setters below.
	 */
	@Override
	public ResultSet executeQuery() throws SQLException {
		try {
			return(wrappedStatement.executeQuery());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		try {
			return(wrappedStatement.executeUpdate());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public boolean execute() throws SQLException {
		try {
			return(wrappedStatement.execute());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException{
		try {
			wrappedStatement.setNull(parameterIndex, sqlType);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		try {
			wrappedStatement.setNull(parameterIndex, sqlType, typeName);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x)
			throws SQLException {
		try {
			wrappedStatement.setBoolean(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		try {
			wrappedStatement.setByte(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		try {
			wrappedStatement.setShort(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		try {
			wrappedStatement.setInt(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		try {
			wrappedStatement.setLong(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		try {
			wrappedStatement.setFloat(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		try {
			wrappedStatement.setDouble(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException	{
		try {
			wrappedStatement.setBigDecimal(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException	{
		try {
			wrappedStatement.setString(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException	{
		try {
			wrappedStatement.setBytes(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException	{
		try {
			wrappedStatement.setDate(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException	{
		try {
			wrappedStatement.setTime(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		try {
			wrappedStatement.setTimestamp(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length)	throws SQLException {
		try {
			wrappedStatement.setAsciiStream(parameterIndex, x, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		try {
			wrappedStatement.setUnicodeStream(parameterIndex, x, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) 	throws SQLException {
		try {
			wrappedStatement.setBinaryStream(parameterIndex, x, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void clearParameters() throws SQLException {
		try {
			wrappedStatement.clearParameters();
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		try {
			wrappedStatement.setObject(parameterIndex, x, targetSqlType, scale);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException	{
		try {
			wrappedStatement.setObject(parameterIndex, x, targetSqlType);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		try {
			wrappedStatement.setObject(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void addBatch() throws SQLException {
		try {
			wrappedStatement.addBatch();
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
		try {
			wrappedStatement.setCharacterStream(parameterIndex, reader, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		try {
			wrappedStatement.setRef(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		try {
			wrappedStatement.setBlob(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		try {
			wrappedStatement.setClob(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		try {
			wrappedStatement.setArray(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			return(wrappedStatement.getMetaData());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		try {
			wrappedStatement.setDate(parameterIndex, x, cal);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		try {
			wrappedStatement.setTime(parameterIndex, x, cal);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		try {
			wrappedStatement.setTimestamp(parameterIndex, x, cal);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		try {
			wrappedStatement.setURL(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		try {
			return(wrappedStatement.getParameterMetaData());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	/**
	 * A driver-specific setting, forwarded like the standard ones.
	 */
	@Override
	public void setLongDataCacheSize(int nBytes) throws SQLException {
		try {
			wrappedStatement.setLongDataCacheSize(nBytes);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public int getLongDataCacheSize() throws SQLException {
		try {
			return(wrappedStatement.getLongDataCacheSize());
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x)
			throws SQLException {
		try {
			wrappedStatement.setAsciiStream(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		try {
			wrappedStatement.setAsciiStream(parameterIndex, x, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x)
			throws SQLException {
		try {
			wrappedStatement.setBinaryStream(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		try {
			wrappedStatement.setBinaryStream(parameterIndex, x, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream)
			throws SQLException {
		try {
			wrappedStatement.setBlob(parameterIndex, inputStream);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws SQLException {
		try {
			wrappedStatement.setBlob(parameterIndex, inputStream, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader)
			throws SQLException {
		try {
			wrappedStatement.setCharacterStream(parameterIndex, reader);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader,	long length) throws SQLException {
		try {
			wrappedStatement.setCharacterStream(parameterIndex, reader, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		try {
			wrappedStatement.setClob(parameterIndex, reader);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		try {
			wrappedStatement.setClob(parameterIndex, reader, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value)
			throws SQLException {
		try {
			wrappedStatement.setNCharacterStream(parameterIndex, value);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		try {
			wrappedStatement.setNCharacterStream(parameterIndex, value, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		try {
			wrappedStatement.setNClob(parameterIndex, reader);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		try {
			wrappedStatement.setNClob(parameterIndex, reader, length);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		try {
			wrappedStatement.setNString(parameterIndex, value);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}

	/**
	 * A null delegate counts as closed and is reported as true, not as an error. Otherwise the
	 * answer comes from the wrapped statement.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		try {
			return wrappedStatement.isClosed();
		} catch (NullPointerException e) {
			return true;
		}		
	}

	/**
	 * Uses the same handle and connection test as close(). When it fails, code 6009 is thrown
	 * before either flag changes.
	 */
	@Override
	public void setPoolable(boolean poolable) throws SQLException{
		try {
			if ((wrappedStatement.statementHandle == null) || (wrappedStatement.connection.implConnection==null) || (wrappedStatement.connection.implConnection.sqlStateType == 1)) {
				throw exceptions.createByCode(6009);
			}
			this.poolable=poolable;
		
			// Sets the statement's own flag to the same value, so the frozen-cache branches in
			// close() and isPoolable() read the caller's choice.
			if(poolable){
				wrappedStatement.statementPoolable = true;
			}else{
				wrappedStatement.statementPoolable = false;
			}
	
		// record the call so it can be replayed on the statement later
		if(wrappedStatement.connection.replayMode!=0 && !wrappedStatement.replaying){
			// Recorded only while replayMode is non-zero and the statement is not already
			// replaying, so a replay does not record its own call again. The value is stored under
			// the key "setPoolable".
			wrappedStatement.replayedSettings.put("setPoolable",poolable);
		}
		} catch (NullPointerException e) {
			throw closedException();
		}		
	}

	/**
	 * When the cache is frozen, the answer comes from the statement's flag; otherwise it comes
	 * from the wrapper's flag. setPoolable() keeps the two equal. A later attach() resets only the
	 * wrapper's flag to true, so a frozen cache can still report the statement's earlier false.
	 */
	@Override
	public boolean isPoolable() throws SQLException {
		try {
			if ((wrappedStatement.statementHandle == null) || (wrappedStatement.connection.implConnection==null) || (wrappedStatement.connection.implConnection.sqlStateType == 1)) {
				throw exceptions.createByCode(6009);
			}
			if (statementCache.isFrozen()) {
				return wrappedStatement.statementPoolable;
			} 
			return poolable;
			} catch (NullPointerException e) {
				throw closedException();
			}
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		try {
			wrappedStatement.setNClob(parameterIndex, value);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}
	
	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		try {
			wrappedStatement.setRowId(parameterIndex, x);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	}
	
	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject)	throws SQLException {
		try {
			wrappedStatement.setSQLXML(parameterIndex, xmlObject);
		}
		catch (NullPointerException e) {
			throw closedException();
		}
	} 
	
	@Override
	public boolean isWrapperFor(Class<?> iface) {
		// Delegates to WrapperSupport, passing this wrapper rather than the wrapped statement.
		return WrapperSupport.isWrapperFor(iface, this);
	} 
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		Object tp = WrapperSupport.unwrap(iface, this);
		// A null result from WrapperSupport becomes an SQLException with SQLState HY000 that names
		// the requested class.
		if (tp == null) {
			throw new SQLException("Cannot unwrap object to class "+iface.getCanonicalName(), "HY000");
		}
		// Unchecked cast. It relies on WrapperSupport returning an instance of iface.
		return (T) tp;
	} 
}
