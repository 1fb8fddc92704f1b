/*
 * Gives the application a ResultSet that is a real class rather than a bare proxy, while every
 * call still passes through the logging proxy built by SpyClassUtility.spyOn. Each method hands
 * its call unchanged to logged, whose handler writes a line naming the call and its arguments,
 * makes the call on the real result set by reflection, then writes a line with the outcome: "OK"
 * for a void method, "returned" with the value, or "threw" with the cause, which is then rethrown
 * as is. Results typed as java.sql interfaces come back as new spies, and other results pass
 * through untouched. Apart from a static string, the class holds only the two references set at
 * construction.
 */
package macromedia.jdbcspy.oracle;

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

/**
 * The spy of a result set. realResultSet is the result set it spies on, so that the driver can
 * reach its own result set behind the spy; every call goes through the spy's log first
 * (SpyClassUtility).
 */
public class SpyResultSet implements ResultSet
{
   private static String footprint = "$Revision$";

   /** The result set spied on. */
   public ResultSet realResultSet;

   /** The same result set behind the spy's log. */
   private ResultSet logged;

   /**
    * Package-private, so only this package can build one. SpyClassUtility.spyOn creates the
    * handler first, passes its proxy as logged, then points the handler's spyObject at this
    * object, so that a logged call returning the real result set itself gives the application this
    * SpyResultSet instead of the bare proxy. Both arguments must be non-null; with a null logged
    * every method below fails with NullPointerException.
    */
   SpyResultSet(ResultSet realResultSet, ResultSet logged)
   {
      // Calls made on this reference bypass the handler and write no log line.
      this.realResultSet = realResultSet;
      // Every method below delegates to this proxy and never to realResultSet directly, so each
      // call writes its call line and its outcome line once.
      this.logged = logged;
   }

   /**
    * The handler answers toString itself with the spy's name, such as "ResultSet[1]" for the first
    * result set spied on, without a log line and without touching the real result set. equals and
    * hashCode are not overridden, so this wrapper is compared and hashed by identity.
    */
   public String toString() {
      return logged.toString();
   }

   /**
    * Logged like any call; the answer comes from the real result set, so it describes what the
    * driver's object wraps, not the spy.
    */
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return logged.isWrapperFor(iface);
   }

   /**
    * The real unwrap runs behind the log. When it returns the real result set itself, the
    * handler's walk up its parents finds its own real object and gives out this SpyResultSet
    * instead; any other object comes back as is, since the erased return type Object is not a
    * java.sql interface.
    */
   public <T> T unwrap(Class<T> iface) throws SQLException {
      return logged.unwrap(iface);
   }

   /**
    * With this spy named "ResultSet[1]", next() writes "spy>> ResultSet[1].next()" and then "spy>>
    * ResultSet[1].next returned true" before true reaches the caller; a no-argument call shows
    * empty parentheses.
    */
   public boolean next() throws SQLException {
      return logged.next();
   }

   /**
    * Logged as a void call, so success writes "close OK". Later calls are still logged and passed
    * on; how they behave on a closed result set is up to the real one.
    */
   public void close() throws SQLException {
      logged.close();
   }

   /**
    * Answers for the last column read on the real result set, whether that read went through this
    * spy or straight through realResultSet.
    */
   public boolean wasNull() throws SQLException {
      return logged.wasNull();
   }

   /**
    * Getters log their argument, so getString(2) writes "ResultSet[1].getString(2)" and then
    * "ResultSet[1].getString returned" followed by the text, or "returned null" for a SQL NULL.
    */
   public String getString(int columnIndex) throws SQLException {
      return logged.getString(columnIndex);
   }

   public boolean getBoolean(int columnIndex) throws SQLException {
      return logged.getBoolean(columnIndex);
   }

   public byte getByte(int columnIndex) throws SQLException {
      return logged.getByte(columnIndex);
   }

   public short getShort(int columnIndex) throws SQLException {
      return logged.getShort(columnIndex);
   }

   /**
    * Reflection boxes the primitive result and it is unboxed on return here; the log shows the
    * number, as in "getInt returned 42".
    */
   public int getInt(int columnIndex) throws SQLException {
      return logged.getInt(columnIndex);
   }

   public long getLong(int columnIndex) throws SQLException {
      return logged.getLong(columnIndex);
   }

   public float getFloat(int columnIndex) throws SQLException {
      return logged.getFloat(columnIndex);
   }

   public double getDouble(int columnIndex) throws SQLException {
      return logged.getDouble(columnIndex);
   }

   public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
      return logged.getBigDecimal(columnIndex, scale);
   }

   /**
    * The array comes back unspied, and its outcome line shows only the array's default toString,
    * not its bytes.
    */
   public byte[] getBytes(int columnIndex) throws SQLException {
      return logged.getBytes(columnIndex);
   }

   public java.sql.Date getDate(int columnIndex) throws SQLException {
      return logged.getDate(columnIndex);
   }

   public java.sql.Time getTime(int columnIndex) throws SQLException {
      return logged.getTime(columnIndex);
   }

   public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
      return logged.getTimestamp(columnIndex);
   }

   /**
    * Streams are java.io types, so they come back unwrapped: the log records that the stream was
    * obtained, but reads from it are not logged.
    */
   public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
      return logged.getAsciiStream(columnIndex);
   }

   public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
      return logged.getUnicodeStream(columnIndex);
   }

   public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
      return logged.getBinaryStream(columnIndex);
   }

   public String getString(String columnLabel) throws SQLException {
      return logged.getString(columnLabel);
   }

   public boolean getBoolean(String columnLabel) throws SQLException {
      return logged.getBoolean(columnLabel);
   }

   public byte getByte(String columnLabel) throws SQLException {
      return logged.getByte(columnLabel);
   }

   public short getShort(String columnLabel) throws SQLException {
      return logged.getShort(columnLabel);
   }

   public int getInt(String columnLabel) throws SQLException {
      return logged.getInt(columnLabel);
   }

   public long getLong(String columnLabel) throws SQLException {
      return logged.getLong(columnLabel);
   }

   public float getFloat(String columnLabel) throws SQLException {
      return logged.getFloat(columnLabel);
   }

   public double getDouble(String columnLabel) throws SQLException {
      return logged.getDouble(columnLabel);
   }

   public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
      return logged.getBigDecimal(columnLabel, scale);
   }

   public byte[] getBytes(String columnLabel) throws SQLException {
      return logged.getBytes(columnLabel);
   }

   public java.sql.Date getDate(String columnLabel) throws SQLException {
      return logged.getDate(columnLabel);
   }

   public java.sql.Time getTime(String columnLabel) throws SQLException {
      return logged.getTime(columnLabel);
   }

   public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
      return logged.getTimestamp(columnLabel);
   }

   public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
      return logged.getAsciiStream(columnLabel);
   }

   public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
      return logged.getUnicodeStream(columnLabel);
   }

   public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
      return logged.getBinaryStream(columnLabel);
   }

   /**
    * SQLWarning is a class, not an interface, so the warning chain is returned as the real driver
    * built it, without a spy.
    */
   public SQLWarning getWarnings() throws SQLException {
      return logged.getWarnings();
   }

   public void clearWarnings() throws SQLException {
      logged.clearWarnings();
   }

   public String getCursorName() throws SQLException {
      return logged.getCursorName();
   }

   /**
    * ResultSetMetaData is a java.sql interface, so each call gives a new spy with the next number,
    * such as "ResultSetMetaData[1]" then "ResultSetMetaData[2]", even when the driver returns the
    * same object twice, because that object is not among this handler's parents.
    */
   public ResultSetMetaData getMetaData() throws SQLException {
      return logged.getMetaData();
   }

   /**
    * The declared return type is Object, so even a Blob or Clob read this way comes back unspied;
    * only the typed getters such as getBlob give out spies.
    */
   public Object getObject(int columnIndex) throws SQLException {
      return logged.getObject(columnIndex);
   }

   public Object getObject(String columnLabel) throws SQLException {
      return logged.getObject(columnLabel);
   }

   public int findColumn(String columnLabel) throws SQLException {
      return logged.findColumn(columnLabel);
   }

   /**
    * Reader results, like the streams, are handed back unwrapped and reads on them are not logged.
    */
   public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
      return logged.getCharacterStream(columnIndex);
   }

   public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
      return logged.getCharacterStream(columnLabel);
   }

   /**
    * BigDecimal is a java.math class, so the value returns unwrapped and the log shows its
    * toString.
    */
   public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
      return logged.getBigDecimal(columnIndex);
   }

   public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
      return logged.getBigDecimal(columnLabel);
   }

   public boolean isBeforeFirst() throws SQLException {
      return logged.isBeforeFirst();
   }

   public boolean isAfterLast() throws SQLException {
      return logged.isAfterLast();
   }

   public boolean isFirst() throws SQLException {
      return logged.isFirst();
   }

   public boolean isLast() throws SQLException {
      return logged.isLast();
   }

   /**
    * Void cursor moves write "OK" on success; the cursor itself lives in the real result set.
    */
   public void beforeFirst() throws SQLException {
      logged.beforeFirst();
   }

   public void afterLast() throws SQLException {
      logged.afterLast();
   }

   public boolean first() throws SQLException {
      return logged.first();
   }

   public boolean last() throws SQLException {
      return logged.last();
   }

   public int getRow() throws SQLException {
      return logged.getRow();
   }

   /**
    * Logged with its argument, so absolute(5) writes "ResultSet[1].absolute(5)" and the outcome
    * line records whether the real result set reached that row.
    */
   public boolean absolute(int row) throws SQLException {
      return logged.absolute(row);
   }

   public boolean relative(int rows) throws SQLException {
      return logged.relative(rows);
   }

   public boolean previous() throws SQLException {
      return logged.previous();
   }

   public void setFetchDirection(int direction) throws SQLException {
      logged.setFetchDirection(direction);
   }

   public int getFetchDirection() throws SQLException {
      return logged.getFetchDirection();
   }

   public void setFetchSize(int rows) throws SQLException {
      logged.setFetchSize(rows);
   }

   public int getFetchSize() throws SQLException {
      return logged.getFetchSize();
   }

   public int getType() throws SQLException {
      return logged.getType();
   }

   public int getConcurrency() throws SQLException {
      return logged.getConcurrency();
   }

   public boolean rowUpdated() throws SQLException {
      return logged.rowUpdated();
   }

   public boolean rowInserted() throws SQLException {
      return logged.rowInserted();
   }

   public boolean rowDeleted() throws SQLException {
      return logged.rowDeleted();
   }

   /**
    * Updates are void calls: each writes the call with its arguments and then "OK", or "threw"
    * with the SQLException raised by the real result set.
    */
   public void updateNull(int columnIndex) throws SQLException {
      logged.updateNull(columnIndex);
   }

   public void updateBoolean(int columnIndex, boolean x) throws SQLException {
      logged.updateBoolean(columnIndex, x);
   }

   public void updateByte(int columnIndex, byte x) throws SQLException {
      logged.updateByte(columnIndex, x);
   }

   public void updateShort(int columnIndex, short x) throws SQLException {
      logged.updateShort(columnIndex, x);
   }

   public void updateInt(int columnIndex, int x) throws SQLException {
      logged.updateInt(columnIndex, x);
   }

   public void updateLong(int columnIndex, long x) throws SQLException {
      logged.updateLong(columnIndex, x);
   }

   public void updateFloat(int columnIndex, float x) throws SQLException {
      logged.updateFloat(columnIndex, x);
   }

   public void updateDouble(int columnIndex, double x) throws SQLException {
      logged.updateDouble(columnIndex, x);
   }

   public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
      logged.updateBigDecimal(columnIndex, x);
   }

   public void updateString(int columnIndex, String x) throws SQLException {
      logged.updateString(columnIndex, x);
   }

   /**
    * Arguments are printed as Arrays.deepToString shows them, element by element: updateBytes(1,
    * new byte[] {1, 2}) writes "ResultSet[1].updateBytes(1, [1, 2])", so a large array makes a
    * long log line.
    */
   public void updateBytes(int columnIndex, byte[] x) throws SQLException {
      logged.updateBytes(columnIndex, x);
   }

   public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
      logged.updateDate(columnIndex, x);
   }

   public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
      logged.updateTime(columnIndex, x);
   }

   public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
      logged.updateTimestamp(columnIndex, x);
   }

   /**
    * The stream argument is passed on unread; the log shows only its toString and the length.
    */
   public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
      logged.updateAsciiStream(columnIndex, x, length);
   }

   public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
      logged.updateBinaryStream(columnIndex, x, length);
   }

   public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
      logged.updateCharacterStream(columnIndex, x, length);
   }

   /**
    * The value is logged through its own toString before the real update is made.
    */
   public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
      logged.updateObject(columnIndex, x, scaleOrLength);
   }

   public void updateObject(int columnIndex, Object x) throws SQLException {
      logged.updateObject(columnIndex, x);
   }

   public void updateNull(String columnLabel) throws SQLException {
      logged.updateNull(columnLabel);
   }

   public void updateBoolean(String columnLabel, boolean x) throws SQLException {
      logged.updateBoolean(columnLabel, x);
   }

   public void updateByte(String columnLabel, byte x) throws SQLException {
      logged.updateByte(columnLabel, x);
   }

   public void updateShort(String columnLabel, short x) throws SQLException {
      logged.updateShort(columnLabel, x);
   }

   public void updateInt(String columnLabel, int x) throws SQLException {
      logged.updateInt(columnLabel, x);
   }

   public void updateLong(String columnLabel, long x) throws SQLException {
      logged.updateLong(columnLabel, x);
   }

   public void updateFloat(String columnLabel, float x) throws SQLException {
      logged.updateFloat(columnLabel, x);
   }

   public void updateDouble(String columnLabel, double x) throws SQLException {
      logged.updateDouble(columnLabel, x);
   }

   public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
      logged.updateBigDecimal(columnLabel, x);
   }

   public void updateString(String columnLabel, String x) throws SQLException {
      logged.updateString(columnLabel, x);
   }

   public void updateBytes(String columnLabel, byte[] x) throws SQLException {
      logged.updateBytes(columnLabel, x);
   }

   public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
      logged.updateDate(columnLabel, x);
   }

   public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
      logged.updateTime(columnLabel, x);
   }

   public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException {
      logged.updateTimestamp(columnLabel, x);
   }

   public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
      logged.updateAsciiStream(columnLabel, x, length);
   }

   public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
      logged.updateBinaryStream(columnLabel, x, length);
   }

   public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException {
      logged.updateCharacterStream(columnLabel, reader, length);
   }

   public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
      logged.updateObject(columnLabel, x, scaleOrLength);
   }

   public void updateObject(String columnLabel, Object x) throws SQLException {
      logged.updateObject(columnLabel, x);
   }

   public void insertRow() throws SQLException {
      logged.insertRow();
   }

   public void updateRow() throws SQLException {
      logged.updateRow();
   }

   public void deleteRow() throws SQLException {
      logged.deleteRow();
   }

   public void refreshRow() throws SQLException {
      logged.refreshRow();
   }

   public void cancelRowUpdates() throws SQLException {
      logged.cancelRowUpdates();
   }

   public void moveToInsertRow() throws SQLException {
      logged.moveToInsertRow();
   }

   public void moveToCurrentRow() throws SQLException {
      logged.moveToCurrentRow();
   }

   /**
    * When this result set came from a spied statement, that statement's handler is this spy's
    * parent, so if the driver returns that same statement object the application gets back the
    * statement spy it already holds. Otherwise a new spy is made, typed as CallableStatement or
    * PreparedStatement when the real object is one.
    */
   public Statement getStatement() throws SQLException {
      return logged.getStatement();
   }

   /**
    * The map is logged by its toString; the result, typed Object, is not spied.
    */
   public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
      return logged.getObject(columnIndex, map);
   }

   public Ref getRef(int columnIndex) throws SQLException {
      return logged.getRef(columnIndex);
   }

   /**
    * Blob is a java.sql interface, so a non-null result comes back as a spy named like "Blob[1]"
    * whose own calls, such as length or getBytes, are logged in turn; a null Blob stays null.
    */
   public Blob getBlob(int columnIndex) throws SQLException {
      return logged.getBlob(columnIndex);
   }

   public Clob getClob(int columnIndex) throws SQLException {
      return logged.getClob(columnIndex);
   }

   public Array getArray(int columnIndex) throws SQLException {
      return logged.getArray(columnIndex);
   }

   public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException {
      return logged.getObject(columnLabel, map);
   }

   public Ref getRef(String columnLabel) throws SQLException {
      return logged.getRef(columnLabel);
   }

   public Blob getBlob(String columnLabel) throws SQLException {
      return logged.getBlob(columnLabel);
   }

   public Clob getClob(String columnLabel) throws SQLException {
      return logged.getClob(columnLabel);
   }

   public Array getArray(String columnLabel) throws SQLException {
      return logged.getArray(columnLabel);
   }

   /**
    * The Calendar is logged by its toString and passed on; the java.sql.Date result is a class and
    * is not spied.
    */
   public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
      return logged.getDate(columnIndex, cal);
   }

   public java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException {
      return logged.getDate(columnLabel, cal);
   }

   public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException {
      return logged.getTime(columnIndex, cal);
   }

   public java.sql.Time getTime(String columnLabel, Calendar cal) throws SQLException {
      return logged.getTime(columnLabel, cal);
   }

   public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
      return logged.getTimestamp(columnIndex, cal);
   }

   public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
      return logged.getTimestamp(columnLabel, cal);
   }

   /**
    * java.net.URL is not a java.sql type, so the result is returned as the driver made it.
    */
   public java.net.URL getURL(int columnIndex) throws SQLException {
      return logged.getURL(columnIndex);
   }

   public java.net.URL getURL(String columnLabel) throws SQLException {
      return logged.getURL(columnLabel);
   }

   public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
      logged.updateRef(columnIndex, x);
   }

   public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
      logged.updateRef(columnLabel, x);
   }

   /**
    * The Blob argument reaches the real result set exactly as the caller gave it; only results are
    * spied, never arguments.
    */
   public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
      logged.updateBlob(columnIndex, x);
   }

   public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
      logged.updateBlob(columnLabel, x);
   }

   public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
      logged.updateClob(columnIndex, x);
   }

   public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
      logged.updateClob(columnLabel, x);
   }

   public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
      logged.updateArray(columnIndex, x);
   }

   public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
      logged.updateArray(columnLabel, x);
   }

   /**
    * RowId is a java.sql interface, so the row id comes back as its own spy.
    */
   public RowId getRowId(int columnIndex) throws SQLException {
      return logged.getRowId(columnIndex);
   }

   public RowId getRowId(String columnLabel) throws SQLException {
      return logged.getRowId(columnLabel);
   }

   public void updateRowId(int columnIndex, RowId x) throws SQLException {
      logged.updateRowId(columnIndex, x);
   }

   public void updateRowId(String columnLabel, RowId x) throws SQLException {
      logged.updateRowId(columnLabel, x);
   }

   public int getHoldability() throws SQLException {
      return logged.getHoldability();
   }

   /**
    * Logged like any other call, so polling isClosed adds two lines to the log each time.
    */
   public boolean isClosed() throws SQLException {
      return logged.isClosed();
   }

   public void updateNString(int columnIndex, String nString) throws SQLException {
      logged.updateNString(columnIndex, nString);
   }

   public void updateNString(String columnLabel, String nString) throws SQLException {
      logged.updateNString(columnLabel, nString);
   }

   public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
      logged.updateNClob(columnIndex, nClob);
   }

   public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
      logged.updateNClob(columnLabel, nClob);
   }

   public NClob getNClob(int columnIndex) throws SQLException {
      return logged.getNClob(columnIndex);
   }

   public NClob getNClob(String columnLabel) throws SQLException {
      return logged.getNClob(columnLabel);
   }

   /**
    * SQLXML results, like Blob and Clob, come back as spies whose calls are logged.
    */
   public SQLXML getSQLXML(int columnIndex) throws SQLException {
      return logged.getSQLXML(columnIndex);
   }

   public SQLXML getSQLXML(String columnLabel) throws SQLException {
      return logged.getSQLXML(columnLabel);
   }

   public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
      logged.updateSQLXML(columnIndex, xmlObject);
   }

   public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
      logged.updateSQLXML(columnLabel, xmlObject);
   }

   public String getNString(int columnIndex) throws SQLException {
      return logged.getNString(columnIndex);
   }

   public String getNString(String columnLabel) throws SQLException {
      return logged.getNString(columnLabel);
   }

   public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
      return logged.getNCharacterStream(columnIndex);
   }

   public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
      return logged.getNCharacterStream(columnLabel);
   }

   public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
      logged.updateNCharacterStream(columnIndex, x, length);
   }

   public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
      logged.updateNCharacterStream(columnLabel, reader, length);
   }

   public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
      logged.updateAsciiStream(columnIndex, x, length);
   }

   public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
      logged.updateBinaryStream(columnIndex, x, length);
   }

   public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
      logged.updateCharacterStream(columnIndex, x, length);
   }

   public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
      logged.updateAsciiStream(columnLabel, x, length);
   }

   public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
      logged.updateBinaryStream(columnLabel, x, length);
   }

   public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
      logged.updateCharacterStream(columnLabel, reader, length);
   }

   /**
    * The long length is boxed by the proxy, logged and passed on; the stream itself is not read by
    * the spy.
    */
   public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
      logged.updateBlob(columnIndex, inputStream, length);
   }

   public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
      logged.updateBlob(columnLabel, inputStream, length);
   }

   public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
      logged.updateClob(columnIndex, reader, length);
   }

   public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
      logged.updateClob(columnLabel, reader, length);
   }

   public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
      logged.updateNClob(columnIndex, reader, length);
   }

   public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
      logged.updateNClob(columnLabel, reader, length);
   }

   /**
    * The overloads without a length log only the column and the toString of the stream or reader.
    */
   public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
      logged.updateNCharacterStream(columnIndex, x);
   }

   public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
      logged.updateNCharacterStream(columnLabel, reader);
   }

   public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
      logged.updateAsciiStream(columnIndex, x);
   }

   public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
      logged.updateBinaryStream(columnIndex, x);
   }

   public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
      logged.updateCharacterStream(columnIndex, x);
   }

   public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
      logged.updateAsciiStream(columnLabel, x);
   }

   public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
      logged.updateBinaryStream(columnLabel, x);
   }

   public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
      logged.updateCharacterStream(columnLabel, reader);
   }

   public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
      logged.updateBlob(columnIndex, inputStream);
   }

   public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
      logged.updateBlob(columnLabel, inputStream);
   }

   public void updateClob(int columnIndex, Reader reader) throws SQLException {
      logged.updateClob(columnIndex, reader);
   }

   public void updateClob(String columnLabel, Reader reader) throws SQLException {
      logged.updateClob(columnLabel, reader);
   }

   public void updateNClob(int columnIndex, Reader reader) throws SQLException {
      logged.updateNClob(columnIndex, reader);
   }

   public void updateNClob(String columnLabel, Reader reader) throws SQLException {
      logged.updateNClob(columnLabel, reader);
   }

   /**
    * The generic return type is erased to Object, so the value comes back unspied whatever class
    * is asked for.
    */
   public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
      return logged.getObject(columnIndex, type);
   }

   public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
      return logged.getObject(columnLabel, type);
   }

}
