/*
 * Wraps a physical PreparedStatement so that a connection handle can give it out. Each
 * PreparedStatement method here forwards to the wrapped object, while the plain Statement methods,
 * wrapResultSet and closedException come from StatementWrapper. init stores the same statement in
 * the superclass and in preparedStatement. release clears preparedStatement before calling
 * super.release, and from then on every forwarding method here hits a NullPointerException and
 * throws closedException instead. A SQLException from the physical statement goes to
 * exceptionListener.onException and is then rethrown unchanged, and close reports this wrapper
 * through exceptionListener.statementClosed.
 */
package macromedia.jdbcx.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Calendar;

/**
 * BaseStatementWrapper implements java.sql.PreparedStatement for a connection handle by wrapping
 * the physical prepared statement and forwarding the calls to it; the Statement calls are
 * forwarded by StatementWrapper. Closing it tells the pooled connection's statement listeners.
 */
public class BaseStatementWrapper extends StatementWrapper implements PreparedStatement
{
   private static String footprint = "$Revision$";

   /**
    * Holds the same object passed to super.init, typed as PreparedStatement. It becomes null
    * after release(), like the statement of the superclass.
    */
   protected PreparedStatement preparedStatement;

   /**
    * With the no-arg constructor preparedStatement stays null until init runs. Until then every
    * forwarding method below takes its NullPointerException path to closedException, and close
    * returns at once.
    */
   public BaseStatementWrapper()
   {
   }

   /**
    * Builds a ready wrapper in one step. It has the same effect as the no-arg constructor followed
    * by init with the same two arguments.
    */
   public BaseStatementWrapper(BaseConnectionWrapper _conWrapper, PreparedStatement _pstmt)
   {
      init(_conWrapper, _pstmt);
   }

   /**
    * Both references must name the same object. The Statement methods inherited from
    * StatementWrapper act on the superclass copy, while executeQuery, the setters and close's null
    * check act on preparedStatement. Storing the statement in only one of them would leave the
    * wrapper half open.
    */
   public void init(BaseConnectionWrapper _conWrapper, PreparedStatement _pstmt)
   {
      // The superclass is set up first. This gives it the handle, and through it the
      // exceptionListener that the methods below report to.
      super.init(_conWrapper, _pstmt);
      // This keeps the PreparedStatement type, so the parameter methods can call the statement
      // without a cast on every call.
      preparedStatement = _pstmt;
   }

   /**
    * Release the wrapped statement object
    */
   @Override
   public void release()
   {
      // preparedStatement is cleared before the superclass releases its own reference. After this,
      // close returns without acting, and each method below turns the resulting
      // NullPointerException into closedException rather than reaching the driver.
      preparedStatement = null;
      super.release();
   }

   /**
    * Closes the statement; the pooled connection's statement listeners are told of it.
    */
   @Override
   public void close() throws SQLException
   {
      // A wrapper that was released, or never initialised, leaves here. It touches neither the
      // superclass nor the statement listeners.
      if (preparedStatement == null)
         return;
      super.close();
      // This runs only if super.close returned normally. If super.close throws, the SQLException
      // leaves close and no statementClosed is sent. The wrapper itself, not the physical
      // statement, is passed, so a listener is given the object the application held.
      exceptionListener.statementClosed(this);
   }

   /**
    * The physical result set goes through the inherited wrapResultSet before it is returned. The
    * two catches cover separate cases. The error from closedException is thrown inside a catch
    * block, so it is never passed to exceptionListener. A SQLException from the driver is reported
    * first and then rethrown as the same object, so the caller sees the driver's message and
    * SQLState. Any other RuntimeException passes through untouched.
    */
   public ResultSet executeQuery() throws SQLException {
       try {
         return wrapResultSet(preparedStatement.executeQuery());
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The update count is a plain int and is returned exactly as the physical statement gives it.
    * For example, an update that touches 3 rows yields 3, with nothing to wrap.
    */
   public int executeUpdate() throws SQLException {
       try {
         return preparedStatement.executeUpdate();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The setters keep no copy of any parameter value; each value lives only in the physical
    * statement. parameterIndex is not checked here. An index with no matching marker, such as 0
    * (JDBC counts from 1), is rejected by the physical statement, and that SQLException goes to
    * exceptionListener before it is rethrown.
    */
   public void setNull(int parameterIndex, int sqlType) throws SQLException {
       try {
         preparedStatement.setNull(parameterIndex, sqlType);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setBoolean(int parameterIndex, boolean x) throws SQLException {
       try {
         preparedStatement.setBoolean(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Values pass through in their Java type. Any range or conversion rule for the target column is
    * applied by the physical statement, not by the wrapper.
    */
   public void setByte(int parameterIndex, byte x) throws SQLException {
       try {
         preparedStatement.setByte(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setShort(int parameterIndex, short x) throws SQLException {
       try {
         preparedStatement.setShort(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setInt(int parameterIndex, int x) throws SQLException {
       try {
         preparedStatement.setInt(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setLong(int parameterIndex, long x) throws SQLException {
       try {
         preparedStatement.setLong(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setFloat(int parameterIndex, float x) throws SQLException {
       try {
         preparedStatement.setFloat(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setDouble(int parameterIndex, double x) throws SQLException {
       try {
         preparedStatement.setDouble(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * A null BigDecimal is forwarded as is. How the physical statement treats a null argument is
    * its own affair, because the wrapper does not turn it into a setNull call.
    */
   public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
       try {
         preparedStatement.setBigDecimal(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * A null or empty String is forwarded unchanged, in the same way as the other reference-typed
    * setters.
    */
   public void setString(int parameterIndex, String x) throws SQLException {
       try {
         preparedStatement.setString(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setBytes(int parameterIndex, byte[] x) throws SQLException {
       try {
         preparedStatement.setBytes(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
       try {
         preparedStatement.setDate(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
       try {
         preparedStatement.setTime(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
       try {
         preparedStatement.setTimestamp(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The int-length stream setters here and the long-length ones further down reach different
    * overloads on the physical statement. The wrapper never converts one form to the other.
    */
   public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
       try {
         preparedStatement.setAsciiStream(parameterIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is forwarded even though the JDBC interface marks setUnicodeStream deprecated. Whether
    * the physical driver supports it decides the outcome.
    */
   public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
       try {
         preparedStatement.setUnicodeStream(parameterIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
       try {
         preparedStatement.setBinaryStream(parameterIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Only the physical statement holds parameter values, so this one call clears everything. There
    * is no wrapper-side state to reset with it.
    */
   public void clearParameters() throws SQLException {
       try {
         preparedStatement.clearParameters();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is the three-argument form. The java.sql.Types code is passed through without any check
    * against the value's class.
    */
   public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
       try {
         preparedStatement.setObject(parameterIndex, x, targetSqlType);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setObject(int parameterIndex, Object x) throws SQLException {
       try {
         preparedStatement.setObject(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Only the boolean is returned. Unlike executeQuery, this method wraps nothing itself.
    */
   public boolean execute() throws SQLException {
       try {
         return preparedStatement.execute();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This queues the parameter set already held by the physical statement. The batch is built and
    * kept there.
    */
   public void addBatch() throws SQLException {
       try {
         preparedStatement.addBatch();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
       try {
         preparedStatement.setCharacterStream(parameterIndex, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setRef(int parameterIndex, Ref x) throws SQLException {
       try {
         preparedStatement.setRef(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setBlob(int parameterIndex, Blob x) throws SQLException {
       try {
         preparedStatement.setBlob(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setClob(int parameterIndex, Clob x) throws SQLException {
       try {
         preparedStatement.setClob(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setArray(int parameterIndex, Array x) throws SQLException {
       try {
         preparedStatement.setArray(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The ResultSetMetaData from the physical statement is handed out unwrapped, unlike the result
    * set from executeQuery. Under JDBC it may be null when the statement cannot describe its
    * result in advance.
    */
   public ResultSetMetaData getMetaData() throws SQLException {
       try {
         return preparedStatement.getMetaData();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The Calendar is passed on unchanged. Any time-zone adjustment it drives happens inside the
    * physical statement.
    */
   public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
       try {
         preparedStatement.setDate(parameterIndex, x, cal);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException {
       try {
         preparedStatement.setTime(parameterIndex, x, cal);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException {
       try {
         preparedStatement.setTimestamp(parameterIndex, x, cal);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This overload adds the SQL type name that JDBC uses for user-defined and REF parameters. It
    * is forwarded as given.
    */
   public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
       try {
         preparedStatement.setNull(parameterIndex, sqlType, typeName);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
       try {
         preparedStatement.setURL(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Like getMetaData, this hands out the physical ParameterMetaData unwrapped.
    */
   public ParameterMetaData getParameterMetaData() throws SQLException {
       try {
         return preparedStatement.getParameterMetaData();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setRowId(int parameterIndex, RowId x) throws SQLException {
       try {
         preparedStatement.setRowId(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The JDBC 4 national-character setters, from here through setNClob, follow the same
    * forward-report-rethrow pattern.
    */
   public void setNString(int parameterIndex, String value) throws SQLException {
       try {
         preparedStatement.setNString(parameterIndex, value);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
       try {
         preparedStatement.setNCharacterStream(parameterIndex, value, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setNClob(int parameterIndex, NClob value) throws SQLException {
       try {
         preparedStatement.setNClob(parameterIndex, value);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
       try {
         preparedStatement.setClob(parameterIndex, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
       try {
         preparedStatement.setBlob(parameterIndex, inputStream, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
       try {
         preparedStatement.setNClob(parameterIndex, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
       try {
         preparedStatement.setSQLXML(parameterIndex, xmlObject);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The scaleOrLength value reaches the physical setObject as given. Its meaning, scale for
    * decimal types or length for streams and readers, is applied there.
    */
   public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
       try {
         preparedStatement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
       try {
         preparedStatement.setAsciiStream(parameterIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
       try {
         preparedStatement.setBinaryStream(parameterIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
       try {
         preparedStatement.setCharacterStream(parameterIndex, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The setters without a length, from here on, let the physical statement read until the end of
    * the stream or reader. The wrapper does not buffer or count the data.
    */
   public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
       try {
         preparedStatement.setAsciiStream(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
       try {
         preparedStatement.setBinaryStream(parameterIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
       try {
         preparedStatement.setCharacterStream(parameterIndex, reader);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
       try {
         preparedStatement.setNCharacterStream(parameterIndex, value);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setClob(int parameterIndex, Reader reader) throws SQLException {
       try {
         preparedStatement.setClob(parameterIndex, reader);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
       try {
         preparedStatement.setBlob(parameterIndex, inputStream);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This is the last of the forwards. Any further PreparedStatement method added here must copy
    * the same two catches, or a released wrapper would leak a raw NullPointerException and driver
    * errors would skip exceptionListener.
    */
   public void setNClob(int parameterIndex, Reader reader) throws SQLException {
       try {
         preparedStatement.setNClob(parameterIndex, reader);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

}
