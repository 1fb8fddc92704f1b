/*
 * Holds a byte array with a length, an offset and a flag, and decodes it as a date. decodeValue
 * uses the first value from decodeTimeParts as the day of January of year 1 on the connection's
 * calendar, and returns either a java.sql.Date or a DateTimeValue at midnight. getDate and
 * getString use the Date form and getTimestamp uses the DateTimeValue form; the cal-aware getters
 * first adjust the Date with adjustDate. writeValue and readValue carry the length, the bytes, the
 * offset and the flag, while copy and copyFrom share the array with the source.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import macromedia.jdbc.oracle.util.ConversionContext;

public class SqlXmlHandler
  extends BaseData
{
  private static String footprint = "$Revision$";
  /**
   * The value bytes, shared with the caller by setBytes and setObject and with other handlers by
   * copy and copyFrom.
   */
  private byte[] data;
  /**
   * Stored and carried by setBytes, copy, copyFrom, writeValue and readValue; decodeValue and
   * writeValue both start at index 0.
   */
  private int offset = 0;

  private boolean flag = false;
  /**
   * The number of value bytes that writeValue writes and decodeValue passes to decodeTimeParts.
   * setBytes can set it below data.length, while getBytes and the stream getters use the whole
   * array.
   */
  private int length = 0;
  private boolean wrapStreams = true;

  public SqlXmlHandler() {
    this.type = 112;
  }

  @Override
  public void setWrapStreams(boolean performSetup) { this.wrapStreams = performSetup; }

  @Override
  public void copyFrom(BaseData obj) throws SQLException
  {
    super.copyFrom(obj);
    if (!this.isNull)
    {
      if ((obj instanceof SqlXmlHandler))
      {
        SqlXmlHandler sx = (SqlXmlHandler)obj;
        // For a non-null value all four fields come from the source, which must be a
        // SqlXmlHandler, and the array is shared.
        this.flag = sx.flag;
        this.length = sx.length;
        this.offset = sx.offset;
        this.data = sx.data;
      }
      else {
        throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
      }
    }

    this.type = 112;
  }

  @Override
  protected void restoreFromParams() throws SQLException
  {
    // The pending slot must hold a byte[] or null; length is taken from a non-null array.
    byte[] bytData = (byte[])this.params[0];
    if (bytData == null) {
      this.isNull = true;
    } else {
      this.isNull = false;
      this.length = bytData.length;
    }
    this.data = bytData;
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
    this.data = null;
    this.cached = false;
    this.params = null;
  }

  @Override
  public void reset()
  {
    this.isNull = true;
    this.data = null;
    this.cached = false;
    this.params = null;
  }

  @Override
  public void setBytes(byte[] data, int length, int offset, boolean previousNull, int jdbcType)
  {
    this.type = jdbcType;
    // The offset and previousNull are stored even when data is null.
    this.offset = offset;
    this.cached = false;
    this.params = null;
    this.flag = previousNull;

    if (data == null) {
      this.isNull = true;
      this.data = null;
      // A null value has length 0, so getLength then reports 0.
      this.length = 0;
    } else {
      this.isNull = false;
      this.data = data;
      // length must not exceed data.length, since writeValue writes exactly this many bytes from
      // index 0.
      this.length = length;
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
      this.data = null;
    } else {
      this.isNull = false;
      // A non-null value must be a byte[]; length is taken from it and offset keeps its previous value.
      this.data = ((byte[])val);
      this.length = this.data.length;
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
    return decodeValue(false);
  }

  @Override
  public byte[] getBytes()
    throws SQLException
  {
    // Returns the stored array itself, not a copy.
    return this.data;
  }

  @Override
  public byte[] getBytes(int maxLength, ConversionContext conversionContext, BaseExceptions baseExceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      byte[] src = this.data;
      // Cuts the whole array to maxLength bytes, so a 12-byte array with maxLength 5 keeps its
      // first 5; -1 returns the stored array whole.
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
    if (this.isNull) {
      return null;
    }
    // The Date form is formatted by java.sql.Date.toString as yyyy-mm-dd.
    return decodeValue(false).toString();
  }

  @Override
  public String getString(int maxLength, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      String s = decodeValue(false).toString();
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
    // decodeValue(false) returns a java.sql.Date, so this cast holds.
    return (Date)decodeValue(false);
  }

  @Override
  public Date getDate(int length, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      return (Date)decodeValue(false);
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
      // Decodes through getDate(maxLength, exceptions) and then shifts the result with adjustDate
      // using cal.
      return adjustDate(getDate(maxLength, exceptions), cal, false);
    } catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }

  @Override
  public DateTimeValue getTimestamp()
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    // With mktime true, decodeValue returns a DateTimeValue with every time field 0.
    return (DateTimeValue)decodeValue(true);
  }

  @Override
  public DateTimeValue getTimestamp(int length, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      return (DateTimeValue)decodeValue(true);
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
      // Uses the Date form and adjusts it with cal. The connection then builds an object handler
      // for type code 11 with TypeConstants.INSTANCE, and that handler's timestamp is returned.
      Date date = (Date)decodeValue(false);
      return this.connection.implConnection.createObjectHandler(11, TypeConstants.INSTANCE, adjustDate(date, cal, false)).getTimestamp(maxLength, exceptions);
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
      InputStream is = new ByteArrayInputStream(this.data);
      // The stream covers data.length bytes, not the length field. Wrapping and the maxLength cap
      // apply only when wrapStreams is set.
      int size = this.data.length;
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
      // Serves the same bytes as getBinaryStream.
      InputStream is = new ByteArrayInputStream(this.data);
      int size = this.data.length;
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
  public int getLength()
  {
    return this.length;
  }

  @Override
  public void setLength(int lengthIn)
  {
    this.length = lengthIn;
  }

  @Override
  public int getOffset()
  {
    return this.offset;
  }

  @Override
  public void setOffset(int offsetIn)
  {
    this.offset = offsetIn;
  }

  @Override
  public boolean getFlag()
  {
    return this.flag;
  }

  @Override
  public void setFlag(boolean flagIn)
  {
    this.flag = flagIn;
  }

  @Override
  public void writeValue(DataWriter writer) throws SQLException
  {
    // Layout: the length, or -1 for null, then that many bytes, the offset and the flag. readValue
    // reads them back in this order, so change both together. A null value writes only the marker.
    if (this.isNull) {
      writer.writeInt(-1);
    } else {
      writer.writeInt(this.length);
      writer.writeBytes(this.data, 0, this.length);
      writer.writeInt(this.offset);
      writer.writeBoolean(this.flag);
    }
  }

  @Override
  public void readValue(ValueReader reader) throws SQLException
  {
    int length = reader.readInt();
    if (length == -1) {
      this.isNull = true;
    } else {
      // Always a new array, since the current one may be shared with copies.
      this.data = new byte[length];
      this.length = length;
      reader.readBytes(this.data, 0, length);
      this.offset = reader.readInt();
      this.flag = reader.readBoolean();
      this.isNull = false;
    }
    this.cached = false;
    this.params = null;
  }

  @Override
  public BaseData copy() throws SQLException
  {
    // The clone shares the data array; readValue gives each new value an array of its own.
    SqlXmlHandler clone = new SqlXmlHandler();
    // The clone gets this handler's connection, which decodeValue needs for the calendar.
    clone.setConnection(this.connection);
    clone.flag = this.flag;
    clone.offset = this.offset;
    // flag and offset are copied either way, but only a non-null value gives the clone its data
    // and length.
    if (!this.isNull) {
      clone.isNull = false;
      clone.data = this.data;
      clone.length = this.length;
    }
    return clone;
  }

  private Object decodeValue(boolean mktime) {
    int[] x = new int[3];
    // decodeTimeParts gets start 0, the length field, x and data, and only x[0] is read below.
    decodeTimeParts(0, this.length, x, this.data);

    // use the proleptic Gregorian calendar for every date
    ((GregorianCalendar)this.connection.calendar).setGregorianChange(new java.util.Date(Long.MIN_VALUE));
    // Sets year 1, month 0 (January) and day x[0] on the connection's calendar, and only year,
    // month and day are read back. If the calendar is lenient, a day past 31 rolls over into later
    // months, so x[0] of 32 lands on day 1 of month 1. The Gregorian change set just above stays
    // on the connection's calendar after this call.
    this.connection.calendar.set(1, 0, x[0]);
    if (mktime) {
      // The year, the 0-based month and the day go in unchanged, with every time field 0 and a
      // null last argument.
      return new DateTimeValue(this.connection.calendar.get(Calendar.YEAR), this.connection.calendar.get(Calendar.MONTH), this.connection.calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0, null);
    }

    // Date takes years since 1900 and the 0-based month from Calendar.get(Calendar.MONTH), e.g. year 2000 is
    // passed as 100.
    return new Date(this.connection.calendar.get(Calendar.YEAR) - 1900, this.connection.calendar.get(Calendar.MONTH), this.connection.calendar.get(Calendar.DAY_OF_MONTH));
  }
}
