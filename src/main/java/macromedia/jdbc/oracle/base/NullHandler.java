/*
 * Holds a value as a String and reads it mainly as a date. getObject returns getDate, and the date
 * and timestamp getters parse the trimmed text with Date.valueOf, which accepts only the
 * yyyy-[m]m-[d]d form. The setters and restoreFromParams fill text and isNull and clear cached and
 * params. getBytes encodes through the given ConversionContext, but the two stream getters use
 * String.getBytes with the platform default charset, so the two can differ for non-ASCII text.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.ConversionContext;

public class NullHandler
  extends BaseData
{
  private static String footprint = "$Revision$";

  /**
   * The value as given; every path here that makes the value null also sets this to null.
   */
  private String text;

  /**
   * Records the nchar argument of the last setString call.
   */
  private boolean flag = false;
  private boolean wrapStreams = true;

  public NullHandler() {
    this.type = 207;
  }

  @Override
  public void setWrapStreams(boolean performSetup) { this.wrapStreams = performSetup; }

  @Override
  public void copyFrom(BaseData obj) throws SQLException
  {
    super.copyFrom(obj);
    if (!this.isNull)
    {
      if ((obj instanceof NullHandler))
      {
        // The source must be a NullHandler only for a non-null value. The String is shared, and a
        // null value clears text so no old string is left behind.
        this.text = ((NullHandler)obj).text;
      }
      else {
        throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
      }
    }
    else {
      this.text = null;
    }

    this.type = 207;
  }

  @Override
  protected void restoreFromParams() throws SQLException
  {
    // params[0] must be a String or null, or the cast fails.
    String asciiData = (String)this.params[0];
    if (asciiData == null) {
      this.isNull = true;
    } else
      this.isNull = false;
    this.text = asciiData;
  }

  @Override
  public void setNull(int jdbcType)
    throws SQLException
  {
    if (!supportsType(jdbcType))
    {
      throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
    }

    this.isNull = true;
    this.type = jdbcType;
    this.text = null;
    this.cached = false;
    this.params = null;
  }

  @Override
  public void reset()
  {
    this.isNull = true;
    this.text = null;
    this.cached = false;
    this.params = null;
  }

  @Override
  public void setString(String data, boolean nchar, int jdbcType) throws SQLException
  {
    this.type = jdbcType;
    this.cached = false;
    this.params = null;
    this.flag = nchar;

    if (data == null) {
      this.isNull = true;
      this.text = null;
    } else {
      this.isNull = false;
      this.text = data;
    }
  }

  @Override
  public void setObject(int jdbcType, Object val)
    throws SQLException
  {
    this.type = jdbcType;
    this.cached = false;
    this.params = null;

    if (val == null) {
      this.isNull = true;
      this.text = null;
    } else {
      this.isNull = false;
      // A non-null val must be a String, or the cast throws ClassCastException.
      this.text = ((String)val);
    }
  }

  @Override
  public Object getObject()
    throws SQLException
  {
    if (this.isNull)
    {
      return null;
    }
    return getDate();
  }

  @Override
  public byte[] getBytes(int maxLength, ConversionContext conversionContext, BaseExceptions baseExceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      // encodeString turns the text into bytes through the ConversionContext, and the result is
      // cut to maxLength bytes unless maxLength is -1.
      byte[] src = encodeString(this.text, conversionContext, baseExceptions);
      if ((maxLength != -1) && (src.length > maxLength)) {
        byte[] dest = new byte[maxLength];
        System.arraycopy(src, 0, dest, 0, maxLength);
        src = dest;
      }

      return src;
    } catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw baseExceptions.createByCode(6024);
    }
  }

  @Override
  public String getString()
    throws SQLException
  {
    return this.text;
  }

  @Override
  public String getString(int maxLength, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      String s = this.text;
      // Cuts the string to maxLength characters, so abcdef with maxLength 3 gives abc; -1 keeps it
      // whole.
      if ((maxLength != -1) && (s.length() > maxLength)) {
        s = s.substring(0, maxLength);
      }
      return s;
    } catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }

  @Override
  public Date getDate()
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      // Surrounding whitespace is trimmed first, so padded text still parses. A malformed string
      // raises IllegalArgumentException, which is rethrown as an SQLException with it as the
      // cause.
      return Date.valueOf(this.text.trim());
    } catch (IllegalArgumentException e) {
      throw new SQLException(e);
    }
  }

  @Override
  public Date getDate(int length, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      // Same parse as getDate(), but a failure here becomes the exception for code 6024 instead.
      return Date.valueOf(this.text.trim());
    } catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }

  @Override
  public Date getDate(int maxLength, Calendar cal, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      // The parsed date goes to adjustDate with cal and false, and the shift itself happens inside
      // adjustDate.
      return adjustDate(Date.valueOf(this.text.trim()), cal, false);
    } catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }

  @Override
  public DateTimeValue getTimestamp(int maxLength, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      // Calendar.getInstance uses the default time zone, the same zone Date.valueOf builds its
      // value in.
      Calendar cal = Calendar.getInstance();
      cal.setTime(Date.valueOf(this.text.trim()));
      // clear the time of day
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      return new DateTimeValue(cal, 0);
    } catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }

  @Override
  public DateTimeValue getTimestamp(int maxLength, Calendar cal, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      // The parsed date is adjusted with cal. The connection then builds an object handler for
      // type code 11 with TypeConstants.INSTANCE as its format, and that handler's timestamp is
      // returned, so the conversion from Date to timestamp happens there.
      return this.connection.implConnection.createObjectHandler(11, TypeConstants.INSTANCE, adjustDate(Date.valueOf(this.text.trim()), cal, false)).getTimestamp(maxLength, exceptions);
    }
    catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }

  @Override
  public InputStream getBinaryStream(int maxLength, BaseConnection conn, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      // String.getBytes uses the platform default charset, not the ConversionContext that the
      // getBytes overload uses.
      byte[] b = this.text.getBytes();
      InputStream is = new ByteArrayInputStream(b);
      int size = b.length;
      // With wrapStreams set, the stream becomes a LobInputStream sized to b.length, and a
      // maxLength other than -1 becomes its maxCount.
      if ((is != null) && (this.wrapStreams)) {
        if (!(is instanceof LobInputStream)) {
          is = new LobInputStream(is, size, conn, exceptions);
        }
        if (maxLength != -1) {
          ((LobInputStream)is).maxCount = maxLength;
        }
      }
      return is;
    } catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }

  @Override
  public InputStream getAsciiStream(int maxLength, BaseConnection conn, BaseExceptions exceptions, boolean skipChars)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      // Produces the same bytes as getBinaryStream.
      byte[] b = this.text.getBytes();
      InputStream is = new ByteArrayInputStream(b);
      int size = b.length;
      if ((is != null) && (this.wrapStreams)) {
        if (!(is instanceof LobInputStream)) {
          is = new LobInputStream(is, size, conn, exceptions);
        }
        if (maxLength != -1) {
          ((LobInputStream)is).maxCount = maxLength;
        }
      }
      return is;
    } catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }
}
