/*
 * Wraps a driver CallableStatement and forwards the JDBC stored-procedure calls to it, so that SQL
 * errors can be seen by a listener and use after release can be reported as a closed statement.
 * The wrapped statement is set by init, called either from the two-argument constructor or by the
 * caller after the no-argument one, and init also passes it to the base class. Most methods have
 * the same shape: call the wrapped statement, turn a NullPointerException into the exception from
 * closedException(), and pass a SQLException to exceptionListener before rethrowing it unchanged.
 * release() clears the reference, so calls made afterwards fail through the NullPointerException
 * path. The JDBC 4 reader, national-character, NClob, RowId and SQLXML methods reach the driver
 * through a cast to CallableStatementBase, and unwrap and isWrapperFor go through WrapperSupport.
 */
package macromedia.jdbcx.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Calendar;
import java.util.Map;

import macromedia.jdbc.oracle.base.CallableStatementBase;
import macromedia.jdbc.oracle.base.WrapperSupport;

/**
 * CallableStatementWrapper implements java.sql.CallableStatement by wrapping a
 * CallableStatement instance and forwarding the calls to it.
 */
public class CallableStatementWrapper extends BaseStatementWrapper implements CallableStatement
{
   private static String footprint = "$Revision$";

   /**
    * Holds the same object that init gives to the base class, typed as CallableStatement so the
    * out-parameter getters and the named setters can be called without a cast. It is null before
    * init and after release, and that null is what sends the forwarding methods to
    * closedException().
    */
   protected CallableStatement statement;

   /**
    * Release the wrapped statement object
    */
   @Override
   public void release()
   {
      // Cleared before the base class releases its own state. From here on, each method that
      // dereferences statement throws NullPointerException, which its catch block reports as a
      // closed statement.
      statement = null;
      // The base class is released last, so this class has dropped its own reference before the
      // shared state goes.
      super.release();
   }

   /**
    * For the class creators that construct first and call init afterwards.
    */
   public CallableStatementWrapper()
   {
      // Leaves statement null, so the forwarding methods answer with closedException() until init
      // supplies a statement.
      super();
   }

   public CallableStatementWrapper(BaseConnectionWrapper _conWrapper, CallableStatement _cstmt)
   {
      // Routes through init, so both ways of building the object end with the same two fields set.
      init(_conWrapper, _cstmt);
   }

   public void init(BaseConnectionWrapper _conWrapper, CallableStatement _cstmt)
   {
      // The base class gets the statement first, then the CallableStatement-typed copy is kept
      // here. Calling init again points this field at the new statement.
      super.init(_conWrapper, _cstmt);
      // Must be the same object as the one given to super.init. Otherwise the inherited methods
      // and the callable-specific methods here would act on different statements.
      statement = _cstmt;
   }

   /**
    * Registers the JDBC type (a java.sql.Types code) of an OUT or INOUT parameter, numbered from
    * 1. It must be called before execution so that the getters below can read that parameter back.
    */
   public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
   {
      try
      {
         // A driver error, such as an index beyond the procedure's parameter count, comes back as
         // SQLException and is handled by the second catch.
         statement.registerOutParameter(parameterIndex, sqlType);
      }
      catch (NullPointerException npe)
      {
         // Catches any NullPointerException raised in the try, including one thrown from inside
         // the driver call, and reports it the same way as a released statement.
         throw closedException();
      }
      catch (SQLException e)
      {
         // The listener sees the exception before the caller does. Rethrowing the same instance
         // keeps the driver's SQLState, vendor code and stack trace.
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * scale gives the number of digits right of the decimal point for a DECIMAL or NUMERIC output
    * parameter. It is passed on unchanged, with no range check here.
    */
   public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
   {
      try
      {
         statement.registerOutParameter(parameterIndex, sqlType, scale);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * typeName names a user-defined, REF or similar type. Here the parameter is an index; the named
    * form is further down.
    */
   public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException
   {
      try
      {
         statement.registerOutParameter(paramIndex, sqlType, typeName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Reports on the most recent getter call on this statement, so it only means something right
    * after a getter. For example, getInt returning 0 cannot by itself tell a stored 0 from SQL
    * NULL.
    */
   public boolean wasNull() throws SQLException
   {
      try
      {
         return statement.wasNull();
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Returns null when the output value is SQL NULL, so a null result already answers what wasNull
    * would say.
    */
   public String getString(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getString(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A SQL NULL output comes back as false, so call wasNull to tell it apart from a real false.
    */
   public boolean getBoolean(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getBoolean(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A SQL NULL output comes back as 0. The driver decides what happens when a value does not fit
    * in a byte.
    */
   public byte getByte(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getByte(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Like getByte, NULL reads as 0 and only wasNull can separate it from a stored zero.
    */
   public short getShort(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getShort(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }

   }

   /**
    * NULL reads as 0. For example, a procedure returning NULL and one returning 0 look the same
    * until wasNull is called.
    */
   public int getInt(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getInt(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * NULL reads as 0L. Conversion from the parameter's SQL type is done by the driver, not here.
    */
   public long getLong(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getLong(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * NULL reads as 0.0f, so pair it with wasNull when the parameter is nullable.
    */
   public float getFloat(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getFloat(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * NULL reads as 0.0, and wasNull is the only way to tell it apart from a stored zero.
    */
   public double getDouble(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getDouble(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The older form of getBigDecimal that takes an explicit scale. Both index and scale go to the
    * driver unchanged.
    */
   public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
   {
      try
      {
         return statement.getBigDecimal(parameterIndex, scale);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Returns null for SQL NULL. The array comes straight from the driver and is not copied here.
    */
   public byte[] getBytes(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getBytes(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * With no Calendar, the driver builds the date in the JVM's default time zone.
    */
   public java.sql.Date getDate(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getDate(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * As with getDate, the time is interpreted in the default time zone when no Calendar is given.
    */
   public java.sql.Time getTime(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getTime(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The default time zone applies, and a SQL NULL output gives null.
    */
   public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getTimestamp(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The Java type of the result follows the driver's default mapping for the registered SQL type,
    * or the connection's type map for user-defined types.
    */
   public Object getObject(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getObject(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Keeps the scale the driver reports for the value. Unlike the two-argument form, it does not
    * force a scale.
    */
   public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
   {
      try
      {
         return statement.getBigDecimal(parameterIndex);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The raw Map is passed through as given, and the driver uses it instead of the connection's
    * type map to build custom-mapped objects.
    */
   public Object getObject(int i, Map map) throws SQLException
   {
      try
      {
         return statement.getObject(i, map);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Returns the driver's own Ref object; this class does not wrap it.
    */
   public Ref getRef(int i) throws SQLException
   {
      try
      {
         return statement.getRef(i);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The Blob is the driver's object as returned. Only errors raised during this call reach
    * exceptionListener; later calls on the Blob itself bypass this wrapper.
    */
   public Blob getBlob(int i) throws SQLException
   {
      try
      {
         return statement.getBlob(i);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }

   }

   /**
    * Like getBlob, the Clob is returned unwrapped, so its own methods are not watched by this
    * class.
    */
   public Clob getClob(int i) throws SQLException
   {
      try
      {
         return statement.getClob(i);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Returns the driver's Array directly. Element access through it does not pass through this
    * wrapper.
    */
   public Array getArray(int i) throws SQLException
   {
      try
      {
         return statement.getArray(i);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The Calendar supplies the time zone the driver uses to build the date, for a server value
    * stored without zone information.
    */
   public java.sql.Date getDate(int parameterIndex, Calendar cal) throws SQLException
   {
      try
      {
         return statement.getDate(parameterIndex, cal);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Same Calendar rule as getDate, applied to a TIME output.
    */
   public java.sql.Time getTime(int parameterIndex, Calendar cal) throws SQLException
   {
      try
      {
         return statement.getTime(parameterIndex, cal);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The Calendar only steers time-zone interpretation. The index and Calendar are passed on
    * unchanged.
    */
   public java.sql.Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
   {
      try
      {
         return statement.getTimestamp(parameterIndex, cal);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The named forms address parameters by the procedure's parameter name rather than by position.
    * Whether names are accepted is up to the driver, which reports a refusal as SQLException.
    */
   public void registerOutParameter(String parameterName, int sqlType) throws SQLException
   {
      try
      {
         statement.registerOutParameter(parameterName, sqlType);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Named counterpart of the scale overload, for a DECIMAL or NUMERIC output.
    */
   public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
   {
      try
      {
         statement.registerOutParameter(parameterName, sqlType, scale);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The sqlType argument is called t here and goes to the driver unchanged, along with typeName.
    */
   public void registerOutParameter(String parameterName, int t, String typeName) throws SQLException
   {
      try
      {
         statement.registerOutParameter(parameterName, t, typeName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Binds a java.net.URL as a DATALINK-style input by parameter name.
    */
   public void setURL(String parameterName, java.net.URL x) throws SQLException
   {
      try
      {
         statement.setURL(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * sqlType is a java.sql.Types code that tells the driver what type the NULL input has.
    */
   public void setNull(String parameterName, int sqlType) throws SQLException
   {
      try
      {
         statement.setNull(parameterName, sqlType);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Binds a boolean input by name. The driver maps it to its SQL boolean or bit type.
    */
   public void setBoolean(String parameterName, boolean x) throws SQLException
   {
      try
      {
         statement.setBoolean(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The value goes to the driver as a TINYINT-style input, and any range limits are enforced
    * there.
    */
   public void setByte(String parameterName, byte x) throws SQLException
   {
      try
      {
         statement.setByte(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Binds a short as a SMALLINT-style input by parameter name.
    */
   public void setShort(String parameterName, short x) throws SQLException
   {
      try
      {
         statement.setShort(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Binds an int as an INTEGER input by name.
    */
   public void setInt(String parameterName, int x) throws SQLException
   {
      try
      {
         statement.setInt(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Binds a long as a BIGINT input by name.
    */
   public void setLong(String parameterName, long x) throws SQLException
   {
      try
      {
         statement.setLong(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Binds a float input by name, with no conversion in this class.
    */
   public void setFloat(String parameterName, float x) throws SQLException
   {
      try
      {
         statement.setFloat(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Binds a double input by name, with no conversion in this class.
    */
   public void setDouble(String parameterName, double x) throws SQLException
   {
      try
      {
         statement.setDouble(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A null BigDecimal is handed to the driver as is; this class adds no null check.
    */
   public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
   {
      try
      {
         statement.setBigDecimal(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Passes the string on unchanged; any length limit or character-set conversion is the driver's.
    */
   public void setString(String parameterName, String x) throws SQLException
   {
      try
      {
         statement.setString(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The array reference itself goes to the driver, so changing the array before execution may
    * affect what is sent, depending on the driver.
    */
   public void setBytes(String parameterName, byte x[]) throws SQLException
   {
      try
      {
         statement.setBytes(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * With no Calendar, the driver converts the date using the default time zone.
    */
   public void setDate(String parameterName, java.sql.Date x) throws SQLException
   {
      try
      {
         statement.setDate(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Binds a TIME input by name using the default time zone.
    */
   public void setTime(String parameterName, java.sql.Time x) throws SQLException
   {
      try
      {
         statement.setTime(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The Calendar gives the time zone used when the driver turns the Time into the value it sends.
    */
   public void setTime(String parameterName, java.sql.Time x, Calendar cal) throws SQLException
   {
      try
      {
         statement.setTime(parameterName, x, cal);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Binds a TIMESTAMP input by name using the default time zone.
    */
   public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException
   {
      try
      {
         statement.setTimestamp(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Same as the two-argument form, but the Calendar decides the time zone used for conversion.
    */
   public void setTimestamp(String parameterName, java.sql.Timestamp x, Calendar cal) throws SQLException
   {
      try
      {
         statement.setTimestamp(parameterName, x, cal);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * length is the number of bytes the driver should read from the ASCII stream. The stream is
    * read by the driver, not by this class.
    */
   public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
   {
      try
      {
         statement.setAsciiStream(parameterName, x, length);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * length counts bytes to read from x. The stream stays owned by the caller until the driver has
    * read it.
    */
   public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
   {
      try
      {
         statement.setBinaryStream(parameterName, x, length);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * scale is digits after the decimal point for DECIMAL or NUMERIC targets, and a length for
    * stream or reader values. targetSqlType is a java.sql.Types code.
    */
   public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
   {
      try
      {
         statement.setObject(parameterName, x, targetSqlType, scale);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The driver converts x to targetSqlType, and a conversion it cannot make comes back as
    * SQLException through the second catch.
    */
   public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
   {
      try
      {
         statement.setObject(parameterName, x, targetSqlType);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * With no target type, the driver picks the SQL type from the Java class of x.
    */
   public void setObject(String parameterName, Object x) throws SQLException
   {
      try
      {
         statement.setObject(parameterName, x);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * length here counts characters, not bytes, read from the Reader.
    */
   public void setCharacterStream(String parameterName, Reader rd, int length) throws SQLException
   {
      try
      {
         statement.setCharacterStream(parameterName, rd, length);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The Calendar's time zone is used by the driver to convert the Date before sending it.
    */
   public void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException
   {
      try
      {
         statement.setDate(parameterName, x, cal);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
   {
      // Not forwarded to the wrapped statement.
   }

   /**
    * Named-parameter getters read OUT values registered by name. Their NULL results follow the
    * same rules as the index-based getters above.
    */
   public String getString(String parameterName) throws SQLException
   {
      try
      {
         return statement.getString(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A NULL output reads as false, so check with wasNull.
    */
   public boolean getBoolean(String parameterName) throws SQLException
   {
      try
      {
         return statement.getBoolean(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A NULL output reads as 0.
    */
   public byte getByte(String parameterName) throws SQLException
   {
      try
      {
         return statement.getByte(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A NULL output reads as 0, and the value comes from the driver unchanged.
    */
   public short getShort(String parameterName) throws SQLException
   {
      try
      {
         return statement.getShort(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A NULL output reads as 0. For example, a NULL OUT value and a 0 both come back as 0 until
    * wasNull is called.
    */
   public int getInt(String parameterName) throws SQLException
   {
      try
      {
         return statement.getInt(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A NULL output reads as 0L.
    */
   public long getLong(String parameterName) throws SQLException
   {
      try
      {
         return statement.getLong(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A NULL output reads as 0.0f.
    */
   public float getFloat(String parameterName) throws SQLException
   {
      try
      {
         return statement.getFloat(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * A NULL output reads as 0.0.
    */
   public double getDouble(String parameterName) throws SQLException
   {
      try
      {
         return statement.getDouble(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Returns null for SQL NULL. The array is whatever the driver returns.
    */
   public byte[] getBytes(String parameterName) throws SQLException
   {
      try
      {
         return statement.getBytes(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Uses the default time zone. A NULL output gives null.
    */
   public java.sql.Date getDate(String parameterName) throws SQLException
   {
      try
      {
         return statement.getDate(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Uses the default time zone for a TIME output read by name.
    */
   public java.sql.Time getTime(String parameterName) throws SQLException
   {
      try
      {
         return statement.getTime(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Uses the default time zone for a TIMESTAMP output read by name.
    */
   public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException
   {
      try
      {
         return statement.getTimestamp(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The result type follows the driver's default mapping or the connection's type map.
    */
   public Object getObject(String parameterName) throws SQLException
   {
      try
      {
         return statement.getObject(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Full-precision form with no scale argument. NULL gives null.
    */
   public BigDecimal getBigDecimal(String parameterName) throws SQLException
   {
      try
      {
         return statement.getBigDecimal(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The parameter is named s and the raw Map replaces the connection's type map for this call
    * only.
    */
   public Object getObject(String s, Map map) throws SQLException
   {
      try
      {
         return statement.getObject(s, map);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Returns the driver's Ref unwrapped.
    */
   public Ref getRef(String parameterName) throws SQLException
   {
      try
      {
         return statement.getRef(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Returns the driver's Blob unwrapped, so later reads on it are not routed through
    * exceptionListener.
    */
   public Blob getBlob(String parameterName) throws SQLException
   {
      try
      {
         return statement.getBlob(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Returns the driver's Clob unwrapped.
    */
   public Clob getClob(String parameterName) throws SQLException
   {
      try
      {
         return statement.getClob(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Returns the driver's Array unwrapped.
    */
   public Array getArray(String parameterName) throws SQLException
   {
      try
      {
         return statement.getArray(parameterName);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * The Calendar's time zone guides how the driver builds the Date for a named output.
    */
   public java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException
   {
      try
      {
         return statement.getDate(parameterName, cal);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Same Calendar rule, applied to a TIME output read by name.
    */
   public java.sql.Time getTime(String parameterName, Calendar cal) throws SQLException
   {
      try
      {
         return statement.getTime(parameterName, cal);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Same Calendar rule, applied to a TIMESTAMP output read by name.
    */
   public java.sql.Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
   {
      try
      {
         return statement.getTimestamp(parameterName, cal);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Reads a DATALINK-style output as a java.net.URL. The driver raises SQLException if the value
    * is not a well-formed URL.
    */
   public java.net.URL getURL(int i) throws SQLException
   {
      try
      {
         return statement.getURL(i);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * Named form of getURL, with the name passed as s.
    */
   public java.net.URL getURL(String s) throws SQLException
   {
      try
      {
         return statement.getURL(s);
      }
      catch (NullPointerException npe)
      {
         throw closedException();
      }
      catch (SQLException e)
      {
         exceptionListener.onException(e);
         throw e;
      }
   }

   /**
    * JDBC 4 readers are reached by casting, so the wrapped statement must be a
    * CallableStatementBase (the driver's connection hands out no other). Any other
    * CallableStatement type makes the cast throw ClassCastException, which is not caught here.
    */
   public Reader getCharacterStream(int i) throws SQLException {
       try {
         // instanceof is false for null. So after release the call takes the second branch, where
         // casting null succeeds and the method call throws NullPointerException, which the catch
         // below reports as closed.
         if (statement instanceof CallableStatementBase)
          return ((CallableStatementBase)statement).getCharacterStream(i);
          else
          return ((CallableStatementBase)statement).getCharacterStream(i);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}         
   }

   public Reader getCharacterStream(String s) throws SQLException {
       try {
         // Same dispatch as getCharacterStream(int): cast to CallableStatementBase.
         if (statement instanceof CallableStatementBase)
          return ((CallableStatementBase)statement).getCharacterStream(s);
          else
          return ((CallableStatementBase)statement).getCharacterStream(s);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}         
   }

   /**
    * Reads an NCHAR, NVARCHAR or LONGNVARCHAR output as a Reader, through the same cast as
    * getCharacterStream.
    */
   public Reader getNCharacterStream(int i) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
          return ((CallableStatementBase)statement).getNCharacterStream(i);
          else
          return ((CallableStatementBase)statement).getNCharacterStream(i);

       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}         
   }

   /**
    * Named form of getNCharacterStream. A wrapped statement that is not a CallableStatementBase
    * makes the cast throw ClassCastException, which neither catch handles.
    */
   public Reader getNCharacterStream(String s) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
          return ((CallableStatementBase)statement).getNCharacterStream(s);
          else
          return ((CallableStatementBase)statement).getNCharacterStream(s);

       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}         
   }

   /**
    * Returns a national-character output as a String, with null for SQL NULL.
    */
   public String getNString(int i) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
          return ((CallableStatementBase)statement).getNString(i);
          else
          return ((CallableStatementBase)statement).getNString(i);

       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}         
   }

   /**
    * Named form of getNString, reached through the same cast.
    */
   public String getNString(String s) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
          return ((CallableStatementBase)statement).getNString(s);
          else 
          return ((CallableStatementBase)statement).getNString(s);

       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}         
   }

   /**
    * With no length, the driver reads the ASCII stream until its end.
    */
   public void setAsciiStream(String parameterName, InputStream x) throws SQLException {

       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setAsciiStream(parameterName, x);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setAsciiStream(parameterName, x);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * The long length allows streams larger than the int overload at 862 can describe.
    */
   public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setAsciiStream(parameterName, x, length);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setAsciiStream(parameterName, x, length);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * No length is given, so the driver reads x to end of stream.
    */
   public void setBinaryStream(String parameterName, InputStream x) throws SQLException {

       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setBinaryStream(parameterName, x);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setBinaryStream(parameterName, x);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * The long length allows binary inputs beyond the int range accepted by the overload at 879.
    */
   public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setBinaryStream(parameterName, x, length);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setBinaryStream(parameterName, x, length);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * Binds an existing Blob object by name, through the CallableStatementBase cast.
    */
   public void setBlob(String parameterName, Blob x) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setBlob(parameterName, x);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setBlob(parameterName, x);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * Sends the stream as a BLOB value rather than as a LONGVARBINARY, and reads it to its end
    * because no length is given.
    */
   public void setBlob(String parameterName, InputStream x) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setBlob(parameterName, x);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setBlob(parameterName, x);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * length states how many bytes of x form the BLOB.
    */
   public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setBlob(parameterName, x, length);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setBlob(parameterName, x, length);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * Reads the Reader to its end, since no character count is given.
    */
   public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setCharacterStream(parameterName, reader);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setCharacterStream(parameterName, reader);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * length counts characters and may exceed the int range of the overload at 947.
    */
   public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setCharacterStream(parameterName, reader, length);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setCharacterStream(parameterName, reader, length);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * Binds an existing Clob object by name through the cast.
    */
   public void setClob(String parameterName, Clob x) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setClob(parameterName, x);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setClob(parameterName, x);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * Sends the Reader's contents as a CLOB, read to its end.
    */
   public void setClob(String parameterName, Reader reader) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setClob(parameterName, reader);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setClob(parameterName, reader);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * length is the character count of the CLOB content read from reader.
    */
   public void setClob(String parameterName, Reader reader, long length) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setClob(parameterName, reader, length);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setClob(parameterName, reader, length);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * National-character counterpart of setCharacterStream, read until the Reader ends.
    */
   public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setNCharacterStream(parameterName, value);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setNCharacterStream(parameterName, value);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * length counts characters of national-character data.
    */
   public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
     try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setNCharacterStream(parameterName, value, length);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setNCharacterStream(parameterName, value, length);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * Sends the Reader as an NCLOB value, read to its end.
    */
   public void setNClob(String parameterName, Reader reader) throws SQLException {
     try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setNClob(parameterName, reader);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setNClob(parameterName, reader);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * length gives the character count of the NCLOB content.
    */
   public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
     try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setNClob(parameterName, reader, length);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setNClob(parameterName, reader, length);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * Binds a national-character string by name, for NCHAR or NVARCHAR parameters.
    */
   public void setNString(String parameterName, String value) throws SQLException {
     try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setNString(parameterName, value);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setNString(parameterName, value);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * Returns the driver's NClob for an index-addressed output, unwrapped, as with the other LOB
    * getters.
    */
   public NClob getNClob(int i) throws SQLException {

       try {
         if (statement instanceof CallableStatementBase)
         {
          return ((CallableStatementBase)statement).getNClob(i);
         }
         else
         {
          return ((CallableStatementBase)statement).getNClob(i);
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}  
   }

   /**
    * Named form of getNClob.
    */
   public NClob getNClob(String s) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          return ((CallableStatementBase)statement).getNClob(s);
         }
         else
         {
          return ((CallableStatementBase)statement).getNClob(s);
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }  
   }
      
   /**
    * Returns the driver's RowId object for a ROWID output, unwrapped.
    */
   public RowId getRowId(int i) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          return ((CallableStatementBase)statement).getRowId(i);
         }
         else
         {
          return ((CallableStatementBase)statement).getRowId(i);
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }  
   }
   
   /**
    * Named form of getRowId.
    */
   public RowId getRowId(String s) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          return ((CallableStatementBase)statement).getRowId(s);
         }
         else
         {
          return ((CallableStatementBase)statement).getRowId(s);
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }  
   }
   
   /**
    * Returns the driver's SQLXML for an XML output. Reading it happens on that object, outside
    * this wrapper.
    */
   public SQLXML getSQLXML(int i) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          return ((CallableStatementBase)statement).getSQLXML(i);
         }
         else
         {
          return ((CallableStatementBase)statement).getSQLXML(i);
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }  
   }
   
   /**
    * Named form of getSQLXML.
    */
   public SQLXML getSQLXML(String s) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          return ((CallableStatementBase)statement).getSQLXML(s);
         }
         else
         {
          return ((CallableStatementBase)statement).getSQLXML(s);
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }  
   }
   
   /**
    * Binds an existing NClob object by parameter name.
    */
   public void setNClob(String parameterName, NClob value) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setNClob(parameterName, value);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setNClob(parameterName, value);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }  

   }
 
   /**
    * Binds a RowId, usually one read earlier from the same database, by parameter name.
    */
   public void setRowId(String parameterName, RowId value) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setRowId(parameterName, value);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setRowId(parameterName, value);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e;}    
   }
   
   /**
    * Binds an SQLXML object by name. The driver reads its content when it sends the value.
    */
   public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setSQLXML(parameterName, xmlObject);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setSQLXML(parameterName, xmlObject);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }  
   }

   /**
    * Index-addressed form of setNClob(String, NClob), numbered from 1.
    */
   public void setNClob(int parameterIndex, NClob value) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setNClob(parameterIndex, value);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setNClob(parameterIndex, value);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }  
   }
   
   /**
    * Index-addressed form of setRowId.
    */
   public void setRowId(int parameterIndex, RowId value) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setRowId(parameterIndex, value);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setRowId(parameterIndex, value);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }  
   }
   
   /**
    * Index-addressed form of setSQLXML.
    */
   public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
       try {
         if (statement instanceof CallableStatementBase)
         {
          ((CallableStatementBase)statement).setSQLXML(parameterIndex, xmlObject);
          return;
         }
         else
         {
          ((CallableStatementBase)statement).setSQLXML(parameterIndex, xmlObject);
          return;
         }
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }      
   }
   
  /**
   * Declares no SQLException, so callers of this class need not catch one. The answer comes
   * entirely from WrapperSupport, given this wrapper as the starting object.
   */
  public boolean isWrapperFor(Class<?> iface) {
       return WrapperSupport.isWrapperFor(iface, this);
   }

   /**
    * Asks WrapperSupport for an object of type iface starting from this wrapper, and treats a null
    * answer as "cannot unwrap".
    */
   public <T> T unwrap(Class<T> iface) throws SQLException {
       Object result = WrapperSupport.unwrap(iface, this);
       // A null result becomes SQLException with SQLState HY000 and the interface's canonical name
       // in the message. The listener is not notified for this error.
       if (null == result) 
           throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
       // An unchecked cast. It is relied on to match iface because WrapperSupport chose the result
       // for that class.
       return (T) result;
   }
   
   /**
    * Calls the wrapped statement through the CallableStatement interface, with no cast to
    * CallableStatementBase. type names the Java class the driver should convert the output into.
    */
   public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
       try {
         return statement.getObject(parameterIndex,type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }
   }
   /**
    * Named form of the typed getObject. A conversion the driver cannot make comes back as
    * SQLException and is passed to exceptionListener.
    */
   public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
       try {
         return statement.getObject(parameterName,type);
       }
       catch (NullPointerException npe) { throw closedException();}
       catch (SQLException e) {exceptionListener.onException(e); throw e; }
   }
}
