/*
 * Wraps the physical result set and turns two kinds of failure into the behavior a connection
 * handle's user sees. The field resultSet is the only state that changes after init: close and
 * release set it to null. Once it is null, each forwarding call fails with a NullPointerException,
 * which is turned into the exception closedException builds. A SQLException from the physical
 * result set is handed to exceptionListener first and then rethrown unchanged. One of the init
 * methods must run before any other call, because it copies the listener and the exception factory
 * out of the connection wrapper.
 */
package macromedia.jdbcx.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Map;

import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.WrapperSupport;

/**
 * ResultSetWrapper implements java.sql.ResultSet for a connection handle by wrapping the physical
 * result set and forwarding the calls to it. getStatement gives the statement wrapper the result
 * set is linked to, or null for a result set of the database metadata.
 */
public class ResultSetWrapper implements ResultSet
{
   private static String footprint = "$Revision$";

   /**
    * The physical result set. It becomes null after release(), and every forwarding method then
    * reports the resulting NullPointerException as a closed result set.
    */
   public ResultSet resultSet;

   /** The statement wrapper that made this result set; null when none did. */
   protected StatementWrapper statementWrapper;

   /**
    * The connection wrapper given to init. init reads its exceptionListener and exceptions fields
    * once and keeps its own copies, so the forwarding methods never go back through this
    * reference.
    */
   protected BaseConnectionWrapper conWrapper;

   /** Told of every SQLException, so that a fatal one is reported to the pool. */
   protected BasePooledConnection exceptionListener;

   /**
    * The factory for the driver's SQLExceptions, copied from the connection wrapper by init.
    * closedException asks it for a new exception with code 6009 each time a released wrapper is
    * used.
    */
   protected BaseExceptions exceptions;

   /**
    * Leaves every field null. One of the init methods must be called before the wrapper is used,
    * because closedException and the error reporting depend on the fields that init sets.
    */
   public ResultSetWrapper()
   {
   }

   /**
    * Wraps a result set that a statement wrapper produced, so that getStatement can hand that same
    * wrapper back.
    */
   public ResultSetWrapper(StatementWrapper _stmtWrapper, ResultSet _rs, BaseConnectionWrapper _conWrapper)
   {
      init(_stmtWrapper, _rs, _conWrapper);
   }

   /**
    * Wraps a result set with no statement wrapper. While this wrapper is open, getStatement
    * answers null.
    */
   public ResultSetWrapper(ResultSet _rs, BaseConnectionWrapper _conWrapper)
   {
      init(_rs, _conWrapper);
   }

   /**
    * _conWrapper must not be null, because its fields are read here. The listener and the
    * exception factory are copied as references at this moment. If the connection wrapper later
    * points its own fields elsewhere, this wrapper keeps using the ones it took. Calling init on a
    * wrapper already in use rebinds it to the new result set and does not close the old one.
    */
   public void init(StatementWrapper _stmtWrapper, ResultSet _rs, BaseConnectionWrapper _conWrapper)
   {
      statementWrapper = _stmtWrapper;
      resultSet = _rs;
      conWrapper = _conWrapper;
      exceptionListener = _conWrapper.exceptionListener;
      exceptions = _conWrapper.exceptions;
   }

   /**
    * The same as the three-argument init with a null statement wrapper. The shared code lives in
    * one place, so both constructors set the fields the same way.
    */
   public void init(ResultSet _rs, BaseConnectionWrapper _conWrapper)
   {
      init(null, _rs, _conWrapper);
   }

   /**
    * Release the wrapped result set
    */
   public void release()
   {
      // This only drops the reference: the physical result set is not closed by this call.
      // Afterwards isClosed answers true and close returns at once. getStatement throws, and every
      // forwarding method hits a NullPointerException that it turns into closedException.
      resultSet = null;
   }

   /**
    * Package-private. It builds a new exception on each call instead of sharing one. The exception
    * is thrown directly and is never passed to exceptionListener, so using a released wrapper is
    * not reported as a connection error.
    */
   SQLException closedException()
   {
      return exceptions.createByCode(6009);
   }

   /**
    * Closes the physical result set and releases this wrapper; a second close does nothing.
    */
   public void close() throws SQLException
   {
      // A wrapper already emptied by release also returns here. Calling close on it therefore
      // neither throws nor touches the physical result set, which release left to its other
      // holder.
      if (resultSet == null)
         return;
      try {
        // If the physical close fails, the SQLException goes to exceptionListener and is then
        // rethrown, in the same way as in the forwarding methods.
        resultSet.close();
      }
      catch (SQLException e) {exceptionListener.onException(e); throw e;}
      finally {
        // This runs in finally, so the wrapper counts as closed even when the physical close
        // throws. Calling close again then returns at once and does not try the physical close a
        // second time.
        release();
      }
   }

   /**
    * Unlike the forwarding methods, this tests for null itself. A released wrapper therefore
    * answers true instead of throwing. The physical result set is asked only when the field is
    * still set, which covers the case where it was closed directly rather than through this
    * wrapper.
    */
   public boolean isClosed() throws SQLException
   {
      try {
        return resultSet == null || resultSet.isClosed();
      }
      catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The null test has to be explicit here, because returning statementWrapper never dereferences
    * resultSet. No NullPointerException would appear to mark the closed case.
    */
   public Statement getStatement() throws SQLException
   {
      if (resultSet == null)
         throw closedException();
      // The answer is the statement wrapper, never the physical statement, so a caller cannot
      // reach the physical statement through the result set. It is null when init was given no
      // statement wrapper.
      return statementWrapper;
   }

   /**
    * WrapperSupport answers from this object alone. The check does not look at whether the wrapper
    * is closed, and it cannot throw a SQLException.
    */
   public boolean isWrapperFor(Class<?> iface) {
       return WrapperSupport.isWrapperFor(iface, this);
   }

   /**
    * A null from WrapperSupport means neither this object nor anything it wraps matches iface.
    * That case becomes a SQLException with SQLSTATE HY000 that names the requested class. The
    * failure is not sent to exceptionListener, and it does not depend on the wrapper being open.
    */
   public <T> T unwrap(Class<T> iface) throws SQLException {
       Object result = WrapperSupport.unwrap(iface, this);
       if (null == result)
           throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
       return (T) result;
   }

   /**
    * Every forwarding method from here to the end follows this pattern. A NullPointerException
    * caused by the null field becomes closedException. A SQLException goes to exceptionListener
    * before it is rethrown, so the listener sees it even if the caller swallows it. The catch
    * covers the whole call, so a NullPointerException raised inside the physical driver is
    * reported the same way as a released wrapper. The cursor lives only in the physical result
    * set; this wrapper keeps no row state.
    */
   public boolean next() throws SQLException {
       try {
         return resultSet.next();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This refers to the last column read from the physical result set. Every getter here forwards
    * to that same object, so a read made through this wrapper is the one it reports on.
    */
   public boolean wasNull() throws SQLException {
       try {
         return resultSet.wasNull();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Column indexes start at 1 in JDBC and are passed on unchecked. A bad index fails in the
    * physical result set, and that SQLException reaches the listener like any other.
    */
   public String getString(int columnIndex) throws SQLException {
       try {
         return resultSet.getString(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * For SQL NULL, the JDBC getters of primitive types return false or 0. Callers who must tell
    * NULL from a real false or 0 call wasNull right after this or after the numeric getters below.
    */
   public boolean getBoolean(int columnIndex) throws SQLException {
       try {
         return resultSet.getBoolean(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Any conversion of the column value to a byte, and any error when it does not fit, comes from
    * the physical driver; nothing is converted here.
    */
   public byte getByte(int columnIndex) throws SQLException {
       try {
         return resultSet.getByte(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public short getShort(int columnIndex) throws SQLException {
       try {
         return resultSet.getShort(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Example: a column holding 42 comes back as 42. A NULL column comes back as 0, and wasNull is
    * true just after it.
    */
   public int getInt(int columnIndex) throws SQLException {
       try {
         return resultSet.getInt(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public long getLong(int columnIndex) throws SQLException {
       try {
         return resultSet.getLong(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Float and double values come back exactly as the physical driver produced them; no rounding
    * happens in this wrapper.
    */
   public float getFloat(int columnIndex) throws SQLException {
       try {
         return resultSet.getFloat(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public double getDouble(int columnIndex) throws SQLException {
       try {
         return resultSet.getDouble(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The overload with a scale is deprecated in JDBC. Both arguments are forwarded unchanged, so
    * any rounding to the scale is done by the physical driver.
    */
   public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
       try {
         return resultSet.getBigDecimal(columnIndex, scale);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The array the physical result set returns is handed on as it is. This wrapper neither copies
    * it nor keeps a reference to it.
    */
   public byte[] getBytes(int columnIndex) throws SQLException {
       try {
         return resultSet.getBytes(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The date, time and timestamp getters without a Calendar leave time-zone handling to the
    * default of the physical driver. The Calendar overloads further down take a zone from the
    * caller.
    */
   public java.sql.Date getDate(int columnIndex) throws SQLException {
       try {
         return resultSet.getDate(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.sql.Time getTime(int columnIndex) throws SQLException {
       try {
         return resultSet.getTime(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
       try {
         return resultSet.getTimestamp(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Streams come straight from the physical result set and are not tracked here. JDBC expects a
    * stream to be read before the next column is fetched, and this wrapper adds no buffering that
    * would relax that.
    */
   public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
       try {
         return resultSet.getAsciiStream(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * getUnicodeStream is deprecated in JDBC. It is still forwarded, so whether it works depends on
    * the physical result set.
    */
   public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
       try {
         return resultSet.getUnicodeStream(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
       try {
         return resultSet.getBinaryStream(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The overloads that take a label pass the label through. Matching it to a column, including
    * the rules on letter case and on duplicate labels, happens in the physical result set.
    */
   public String getString(String columnLabel) throws SQLException {
       try {
         return resultSet.getString(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The same NULL rule as getBoolean by index applies: NULL reads as false, and wasNull tells it
    * apart.
    */
   public boolean getBoolean(String columnLabel) throws SQLException {
       try {
         return resultSet.getBoolean(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public byte getByte(String columnLabel) throws SQLException {
       try {
         return resultSet.getByte(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public short getShort(String columnLabel) throws SQLException {
       try {
         return resultSet.getShort(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This reads the same column as getInt with the index findColumn returns for the label; both go
    * through the physical result set.
    */
   public int getInt(String columnLabel) throws SQLException {
       try {
         return resultSet.getInt(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public long getLong(String columnLabel) throws SQLException {
       try {
         return resultSet.getLong(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public float getFloat(String columnLabel) throws SQLException {
       try {
         return resultSet.getFloat(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public double getDouble(String columnLabel) throws SQLException {
       try {
         return resultSet.getDouble(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The deprecated scale overload by label. It is forwarded exactly as its index form is.
    */
   public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
       try {
         return resultSet.getBigDecimal(columnLabel, scale);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * As with getBytes by index, the array is passed on without a copy.
    */
   public byte[] getBytes(String columnLabel) throws SQLException {
       try {
         return resultSet.getBytes(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.sql.Date getDate(String columnLabel) throws SQLException {
       try {
         return resultSet.getDate(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.sql.Time getTime(String columnLabel) throws SQLException {
       try {
         return resultSet.getTime(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
       try {
         return resultSet.getTimestamp(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The stream getters by label follow the same rules as their index forms: the object comes from
    * the physical result set and is not tracked.
    */
   public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
       try {
         return resultSet.getAsciiStream(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
       try {
         return resultSet.getUnicodeStream(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
       try {
         return resultSet.getBinaryStream(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This returns the warning chain of the physical result set. The wrapper holds no warnings of
    * its own, so clearWarnings below empties that same chain for anyone else holding the physical
    * result set.
    */
   public SQLWarning getWarnings() throws SQLException {
       try {
         return resultSet.getWarnings();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void clearWarnings() throws SQLException {
       try {
         resultSet.clearWarnings();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Whether a cursor name exists depends on the physical result set. An SQLException raised when
    * it has none still reaches the listener.
    */
   public String getCursorName() throws SQLException {
       try {
         return resultSet.getCursorName();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The metadata object is the physical one and is not wrapped. Calls made on it later do not
    * pass through this class, so its exceptions never reach exceptionListener.
    */
   public ResultSetMetaData getMetaData() throws SQLException {
       try {
         return resultSet.getMetaData();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The Java class of the returned object follows the mapping of the physical driver; no
    * conversion happens here.
    */
   public Object getObject(int columnIndex) throws SQLException {
       try {
         return resultSet.getObject(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Object getObject(String columnLabel) throws SQLException {
       try {
         return resultSet.getObject(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This maps a label to the 1-based index that the int overloads expect. A label matching no
    * column fails in the physical result set, and that SQLException goes to the listener before it
    * is rethrown.
    */
   public int findColumn(String columnLabel) throws SQLException {
       try {
         return resultSet.findColumn(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Character streams are handed on untracked, like the byte streams above.
    */
   public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
       try {
         return resultSet.getCharacterStream(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
       try {
         return resultSet.getCharacterStream(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Without a scale, the BigDecimal keeps whatever precision and scale the physical driver gives
    * it.
    */
   public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
       try {
         return resultSet.getBigDecimal(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
       try {
         return resultSet.getBigDecimal(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The position tests are answered by the physical result set. Under JDBC, isBeforeFirst is
    * false on a result set with no rows, so it also tells an empty result apart.
    */
   public boolean isBeforeFirst() throws SQLException {
       try {
         return resultSet.isBeforeFirst();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean isAfterLast() throws SQLException {
       try {
         return resultSet.isAfterLast();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean isFirst() throws SQLException {
       try {
         return resultSet.isFirst();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean isLast() throws SQLException {
       try {
         return resultSet.isLast();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Moves of this kind work only when the physical result set is scrollable. On a forward-only
    * one, the SQLException it raises is sent to the listener like any other SQLException before it
    * reaches the caller.
    */
   public void beforeFirst() throws SQLException {
       try {
         resultSet.beforeFirst();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void afterLast() throws SQLException {
       try {
         resultSet.afterLast();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Under JDBC, this answers false when there are no rows, and the cursor then has no valid row
    * to read.
    */
   public boolean first() throws SQLException {
       try {
         return resultSet.first();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean last() throws SQLException {
       try {
         return resultSet.last();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * JDBC numbers rows from 1. A result of 0 means there is no current row, for example before the
    * first row or after the last one.
    */
   public int getRow() throws SQLException {
       try {
         return resultSet.getRow();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * A negative row counts from the end. absolute(-1) moves to the last row, absolute(1) moves to
    * the first, and absolute(0) puts the cursor before the first row, all as the physical result
    * set carries them out.
    */
   public boolean absolute(int row) throws SQLException {
       try {
         return resultSet.absolute(row);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * relative(0) is allowed and leaves the cursor where it is. A move past either end leaves the
    * cursor before the first row or after the last one, and the call then returns false.
    */
   public boolean relative(int rows) throws SQLException {
       try {
         return resultSet.relative(rows);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean previous() throws SQLException {
       try {
         return resultSet.previous();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Fetch direction and fetch size are hints held by the physical result set. This wrapper stores
    * neither one, so the getters read back whatever the physical driver kept.
    */
   public void setFetchDirection(int direction) throws SQLException {
       try {
         resultSet.setFetchDirection(direction);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getFetchDirection() throws SQLException {
       try {
         return resultSet.getFetchDirection();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Under JDBC, a fetch size of 0 leaves the choice to the driver. The value is forwarded without
    * any check here.
    */
   public void setFetchSize(int rows) throws SQLException {
       try {
         resultSet.setFetchSize(rows);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getFetchSize() throws SQLException {
       try {
         return resultSet.getFetchSize();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Type and concurrency are those of the physical result set. The scroll and update calls in
    * this class succeed only as far as these two values allow.
    */
   public int getType() throws SQLException {
       try {
         return resultSet.getType();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public int getConcurrency() throws SQLException {
       try {
         return resultSet.getConcurrency();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Whether changes are detected at all is up to the physical driver. Its answer is passed on
    * unchanged, as are the answers of rowInserted and rowDeleted.
    */
   public boolean rowUpdated() throws SQLException {
       try {
         return resultSet.rowUpdated();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean rowInserted() throws SQLException {
       try {
         return resultSet.rowInserted();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public boolean rowDeleted() throws SQLException {
       try {
         return resultSet.rowDeleted();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Update calls change only the current row or the insert row held by the physical result set.
    * Nothing reaches the database until updateRow or insertRow is called.
    */
   public void updateNull(int columnIndex) throws SQLException {
       try {
         resultSet.updateNull(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBoolean(int columnIndex, boolean x) throws SQLException {
       try {
         resultSet.updateBoolean(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateByte(int columnIndex, byte x) throws SQLException {
       try {
         resultSet.updateByte(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateShort(int columnIndex, short x) throws SQLException {
       try {
         resultSet.updateShort(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateInt(int columnIndex, int x) throws SQLException {
       try {
         resultSet.updateInt(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateLong(int columnIndex, long x) throws SQLException {
       try {
         resultSet.updateLong(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateFloat(int columnIndex, float x) throws SQLException {
       try {
         resultSet.updateFloat(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateDouble(int columnIndex, double x) throws SQLException {
       try {
         resultSet.updateDouble(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The value object is forwarded as it is given; the column's scale is applied by the physical
    * driver.
    */
   public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
       try {
         resultSet.updateBigDecimal(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateString(int columnIndex, String x) throws SQLException {
       try {
         resultSet.updateString(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBytes(int columnIndex, byte[] x) throws SQLException {
       try {
         resultSet.updateBytes(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
       try {
         resultSet.updateDate(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
       try {
         resultSet.updateTime(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
       try {
         resultSet.updateTimestamp(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * These overloads take the length as an int and forward it unchanged. The overloads with a long
    * length, further down, do the same for larger values.
    */
   public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
       try {
         resultSet.updateAsciiStream(columnIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
       try {
         resultSet.updateBinaryStream(columnIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
       try {
         resultSet.updateCharacterStream(columnIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Under JDBC, scaleOrLength is the number of digits after the point for decimal values and a
    * length for streams and readers. The physical driver applies it.
    */
   public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
       try {
         resultSet.updateObject(columnIndex, x, scaleOrLength);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateObject(int columnIndex, Object x) throws SQLException {
       try {
         resultSet.updateObject(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The update methods by label mirror the ones by index. The label is resolved in the physical
    * result set, and a label that does not resolve fails there and reaches the listener.
    */
   public void updateNull(String columnLabel) throws SQLException {
       try {
         resultSet.updateNull(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBoolean(String columnLabel, boolean x) throws SQLException {
       try {
         resultSet.updateBoolean(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateByte(String columnLabel, byte x) throws SQLException {
       try {
         resultSet.updateByte(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateShort(String columnLabel, short x) throws SQLException {
       try {
         resultSet.updateShort(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateInt(String columnLabel, int x) throws SQLException {
       try {
         resultSet.updateInt(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateLong(String columnLabel, long x) throws SQLException {
       try {
         resultSet.updateLong(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateFloat(String columnLabel, float x) throws SQLException {
       try {
         resultSet.updateFloat(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateDouble(String columnLabel, double x) throws SQLException {
       try {
         resultSet.updateDouble(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
       try {
         resultSet.updateBigDecimal(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateString(String columnLabel, String x) throws SQLException {
       try {
         resultSet.updateString(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBytes(String columnLabel, byte[] x) throws SQLException {
       try {
         resultSet.updateBytes(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
       try {
         resultSet.updateDate(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
       try {
         resultSet.updateTime(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException {
       try {
         resultSet.updateTimestamp(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
       try {
         resultSet.updateAsciiStream(columnLabel, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
       try {
         resultSet.updateBinaryStream(columnLabel, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The reader and its length are forwarded together. How many characters are then read is
    * decided by the physical driver.
    */
   public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException {
       try {
         resultSet.updateCharacterStream(columnLabel, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
       try {
         resultSet.updateObject(columnLabel, x, scaleOrLength);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateObject(String columnLabel, Object x) throws SQLException {
       try {
         resultSet.updateObject(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * insertRow needs the cursor on the insert row, which moveToInsertRow below reaches. The new
    * row's values come from update calls made while the cursor is there.
    */
   public void insertRow() throws SQLException {
       try {
         resultSet.insertRow();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This writes the pending changes of the current row to the database through the physical
    * result set. It is the step that makes the earlier update calls take effect.
    */
   public void updateRow() throws SQLException {
       try {
         resultSet.updateRow();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This removes the current row from the database through the physical result set. Where the
    * cursor ends up afterwards is up to that result set.
    */
   public void deleteRow() throws SQLException {
       try {
         resultSet.deleteRow();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This reloads the current row from the database. Under JDBC, updates made to the row before
    * this call and not yet written are lost.
    */
   public void refreshRow() throws SQLException {
       try {
         resultSet.refreshRow();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This has an effect only before updateRow. It drops the pending changes held by the physical
    * result set for the current row.
    */
   public void cancelRowUpdates() throws SQLException {
       try {
         resultSet.cancelRowUpdates();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The physical result set remembers the row that was current before this call, so that
    * moveToCurrentRow can go back to it.
    */
   public void moveToInsertRow() throws SQLException {
       try {
         resultSet.moveToInsertRow();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This returns to the row that was current when moveToInsertRow was called. Outside the insert
    * row it does nothing, under JDBC.
    */
   public void moveToCurrentRow() throws SQLException {
       try {
         resultSet.moveToCurrentRow();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The type map is passed through unchanged. The physical driver uses it to decide the class of
    * a user-defined type's value.
    */
   public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
       try {
         return resultSet.getObject(columnIndex, map);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Ref, Blob, Clob and Array objects are returned unwrapped. Calls made on them later skip
    * exceptionListener, and release or close on this wrapper does not cut them off.
    */
   public Ref getRef(int columnIndex) throws SQLException {
       try {
         return resultSet.getRef(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Blob getBlob(int columnIndex) throws SQLException {
       try {
         return resultSet.getBlob(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Clob getClob(int columnIndex) throws SQLException {
       try {
         return resultSet.getClob(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Array getArray(int columnIndex) throws SQLException {
       try {
         return resultSet.getArray(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The type map is forwarded with the label, exactly as in the index overload.
    */
   public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException {
       try {
         return resultSet.getObject(columnLabel, map);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Ref getRef(String columnLabel) throws SQLException {
       try {
         return resultSet.getRef(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Blob getBlob(String columnLabel) throws SQLException {
       try {
         return resultSet.getBlob(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Clob getClob(String columnLabel) throws SQLException {
       try {
         return resultSet.getClob(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public Array getArray(String columnLabel) throws SQLException {
       try {
         return resultSet.getArray(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The Calendar supplies the time zone used to build the value, for example a UTC calendar for a
    * column stored in UTC. It is handed on unchanged.
    */
   public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
       try {
         return resultSet.getDate(columnIndex, cal);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException {
       try {
         return resultSet.getDate(columnLabel, cal);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException {
       try {
         return resultSet.getTime(columnIndex, cal);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.sql.Time getTime(String columnLabel, Calendar cal) throws SQLException {
       try {
         return resultSet.getTime(columnLabel, cal);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The timestamp forms with a Calendar follow the same rule as the date and time forms: the zone
    * comes from the caller, and the conversion is done by the physical driver.
    */
   public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
       try {
         return resultSet.getTimestamp(columnIndex, cal);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
       try {
         return resultSet.getTimestamp(columnLabel, cal);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * A column whose text is not a well-formed URL fails in the physical result set, and that
    * SQLException reaches the listener.
    */
   public java.net.URL getURL(int columnIndex) throws SQLException {
       try {
         return resultSet.getURL(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.net.URL getURL(String columnLabel) throws SQLException {
       try {
         return resultSet.getURL(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The Ref, Blob, Clob and Array updates take objects the caller already holds and forward them
    * unchanged to the current row of the physical result set.
    */
   public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
       try {
         resultSet.updateRef(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
       try {
         resultSet.updateRef(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
       try {
         resultSet.updateBlob(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
       try {
         resultSet.updateBlob(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
       try {
         resultSet.updateClob(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
       try {
         resultSet.updateClob(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
       try {
         resultSet.updateArray(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
       try {
         resultSet.updateArray(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * RowId objects come from the physical result set unwrapped, like the LOB objects above.
    */
   public RowId getRowId(int columnIndex) throws SQLException {
       try {
         return resultSet.getRowId(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public RowId getRowId(String columnLabel) throws SQLException {
       try {
         return resultSet.getRowId(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateRowId(int columnIndex, RowId x) throws SQLException {
       try {
         resultSet.updateRowId(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateRowId(String columnLabel, RowId x) throws SQLException {
       try {
         resultSet.updateRowId(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Holdability is reported by the physical result set; this wrapper neither stores it nor
    * changes it.
    */
   public int getHoldability() throws SQLException {
       try {
         return resultSet.getHoldability();
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The national-character updates and getters forward exactly like their plain forms. Any
    * difference in character handling lies with the physical driver.
    */
   public void updateNString(int columnIndex, String nString) throws SQLException {
       try {
         resultSet.updateNString(columnIndex, nString);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateNString(String columnLabel, String nString) throws SQLException {
       try {
         resultSet.updateNString(columnLabel, nString);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
       try {
         resultSet.updateNClob(columnIndex, nClob);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
       try {
         resultSet.updateNClob(columnLabel, nClob);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public NClob getNClob(int columnIndex) throws SQLException {
       try {
         return resultSet.getNClob(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public NClob getNClob(String columnLabel) throws SQLException {
       try {
         return resultSet.getNClob(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * SQLXML objects are returned unwrapped. Their own methods therefore do not pass through this
    * wrapper's error reporting.
    */
   public SQLXML getSQLXML(int columnIndex) throws SQLException {
       try {
         return resultSet.getSQLXML(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public SQLXML getSQLXML(String columnLabel) throws SQLException {
       try {
         return resultSet.getSQLXML(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
       try {
         resultSet.updateSQLXML(columnIndex, xmlObject);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
       try {
         resultSet.updateSQLXML(columnLabel, xmlObject);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This reads a national-character column. Apart from the call it makes, it behaves like
    * getString.
    */
   public String getNString(int columnIndex) throws SQLException {
       try {
         return resultSet.getNString(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public String getNString(String columnLabel) throws SQLException {
       try {
         return resultSet.getNString(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
       try {
         return resultSet.getNCharacterStream(columnIndex);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
       try {
         return resultSet.getNCharacterStream(columnLabel);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * This overload takes a long length, so a value larger than the int overloads allow can be
    * passed through unchanged.
    */
   public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
       try {
         resultSet.updateNCharacterStream(columnIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
       try {
         resultSet.updateNCharacterStream(columnLabel, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The long-length forms of the ASCII, binary and character stream updates, forwarded like the
    * int-length ones above.
    */
   public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
       try {
         resultSet.updateAsciiStream(columnIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
       try {
         resultSet.updateBinaryStream(columnIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
       try {
         resultSet.updateCharacterStream(columnIndex, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
       try {
         resultSet.updateAsciiStream(columnLabel, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
       try {
         resultSet.updateBinaryStream(columnLabel, x, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
       try {
         resultSet.updateCharacterStream(columnLabel, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The Blob is built from the stream by the physical driver, reading up to length bytes.
    */
   public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
       try {
         resultSet.updateBlob(columnIndex, inputStream, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
       try {
         resultSet.updateBlob(columnLabel, inputStream, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The Clob and NClob forms that take a reader and a long length work the same way: the physical
    * driver builds the value from the reader.
    */
   public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
       try {
         resultSet.updateClob(columnIndex, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
       try {
         resultSet.updateClob(columnLabel, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
       try {
         resultSet.updateNClob(columnIndex, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
       try {
         resultSet.updateNClob(columnLabel, reader, length);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Without a length, the physical driver reads the reader or stream to its end. The caller
    * therefore has to supply one that ends.
    */
   public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
       try {
         resultSet.updateNCharacterStream(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
       try {
         resultSet.updateNCharacterStream(columnLabel, reader);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The stream and reader updates without a length, by index and then by label, all forward to
    * the physical result set in the same way.
    */
   public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
       try {
         resultSet.updateAsciiStream(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
       try {
         resultSet.updateBinaryStream(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
       try {
         resultSet.updateCharacterStream(columnIndex, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
       try {
         resultSet.updateAsciiStream(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
       try {
         resultSet.updateBinaryStream(columnLabel, x);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
       try {
         resultSet.updateCharacterStream(columnLabel, reader);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * With no length given, the Blob receives everything the stream yields until it ends.
    */
   public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
       try {
         resultSet.updateBlob(columnIndex, inputStream);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
       try {
         resultSet.updateBlob(columnLabel, inputStream);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * As with the Blob overload, the Clob takes everything the reader yields until it ends.
    */
   public void updateClob(int columnIndex, Reader reader) throws SQLException {
       try {
         resultSet.updateClob(columnIndex, reader);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateClob(String columnLabel, Reader reader) throws SQLException {
       try {
         resultSet.updateClob(columnLabel, reader);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateNClob(int columnIndex, Reader reader) throws SQLException {
       try {
         resultSet.updateNClob(columnIndex, reader);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   public void updateNClob(String columnLabel, Reader reader) throws SQLException {
       try {
         resultSet.updateNClob(columnLabel, reader);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * Conversion to the requested class is done by the physical driver. A class it cannot supply
    * ends in a SQLException that reaches the listener before the caller.
    */
   public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
       try {
         return resultSet.getObject(columnIndex, type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

   /**
    * The label form of the typed getObject. As everywhere in this class, a released wrapper
    * answers with closedException instead of reading.
    */
   public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
       try {
         return resultSet.getObject(columnLabel, type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}
   }

}
