/*
 * Holds a value as a raw byte array and returns it as bytes, as streams, or as date and time
 * values decoded from those bytes by the inherited readDateTime, dateFromBytes, timeFromBytes and
 * timestampFromBytes helpers. The setters, restoreFromParams and readValue fill data and isNull
 * and clear cached and params, and every getter returns null first when isNull is set. writeValue
 * and readValue carry the value as a length followed by the bytes, with -1 marking null. The
 * getters that take a BaseExceptions pass SQLExceptions through and turn any other failure into
 * the exception for code 6024.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Holds raw bytes whose date and time views come from the readDateTime and *FromBytes helpers.
 */
public class CursorHandler
  extends BaseData
{
  private static String footprint = "$Revision$";
  /**
   * The value bytes. setBytes(byte[], int) and setObject keep the caller's array and copyFrom
   * shares the source's, so later changes to that array show through here.
   */
  private byte[] data;
  /**
   * When true, the stream getters wrap their ByteArrayInputStream in a LobInputStream;
   * setWrapStreams changes it.
   */
  private boolean wrapStreams = true;

  public CursorHandler() {
    // New handlers start with type 102, the same code copyFrom restores after copying.
    this.type = 102;
  }

  @Override
  public void setWrapStreams(boolean performSetup) { this.wrapStreams = performSetup; }

  @Override
  public void copyFrom(BaseData obj) throws SQLException
  {
    super.copyFrom(obj);
    // The source must be a CursorHandler only when the value is not null, and its array is shared
    // rather than copied. type is set back to 102 afterwards, whatever super.copyFrom left in it.
    if (!this.isNull)
    {
      if ((obj instanceof CursorHandler))
      {
        CursorHandler cs = (CursorHandler)obj;
        this.data = cs.data;
      }
      else {
        throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
      }
    }

    this.type = 102;
  }

  @Override
  protected void restoreFromParams() throws SQLException
  {
    // params[0] must be a byte[] or null, or the cast fails; a null entry makes the value null.
    byte[] bytData = (byte[])this.params[0];
    if (bytData == null) {
      this.isNull = true;
    } else
      this.isNull = false;
    this.data = bytData;
  }

  @Override
  public void setNull(int jdbcType)
    throws SQLException
  {
    // A type that supportsType refuses is rejected with SQLState HY000 and the state is left
    // unchanged; otherwise the given type is kept along with the null value.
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
    // Unlike setNull, reset keeps the current type.
    this.isNull = true;
    this.data = null;
    this.cached = false;
    this.params = null;
  }

  @Override
  public void setBytes(byte[] data, int jdbcType) throws SQLException
  {
    this.type = jdbcType;
    // Clearing cached and params here, as every setter does, leaves data and isNull as the only
    // record of the new value.
    this.cached = false;
    this.params = null;

    if (data == null) {
      this.isNull = true;
      this.data = null;
    } else {
      this.isNull = false;
      // The caller's array is kept as it is, not copied.
      this.data = data;
    }
  }

  @Override
  public void setBytes(byte[] data, int offset, int jdbcType) throws SQLException
  {
    this.type = jdbcType;
    this.cached = false;
    this.params = null;

    if (data == null) {
      this.isNull = true;
      this.data = null;
    } else {
      this.isNull = false;
      // Copies from offset to the end, so a 10-byte array with offset 3 gives a 7-byte value.
      // offset must lie between 0 and data.length, or the allocation or the copy throws.
      this.data = new byte[data.length - offset];
      System.arraycopy(data, offset, this.data, 0, this.data.length);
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
      // A non-null val must be a byte[], or the cast throws ClassCastException.
      this.data = ((byte[])val);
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
    // The bytes are decoded again on each call; nothing is cached here.
    return readDateTime(this.data);
  }

  @Override
  public byte[] getBytes()
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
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
      byte[] src = (byte[])this.data;
      // A maxLength of -1 means no limit. A longer value is cut to its first maxLength bytes in a
      // new array, so 10 bytes with maxLength 4 keep bytes 0 to 3; otherwise the stored array
      // itself is returned.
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
    // The text is whatever DateTimeValue.toString produces for the decoded bytes.
    return readDateTime(this.data).toString();
  }

  @Override
  public String getString(int maxLength, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      String s = readDateTime(this.data).toString();
      if ((maxLength != -1) && (s.length() > maxLength)) {
        // Cuts the string to its first maxLength characters, so with maxLength 5 a 19-character
        // string keeps only 5; -1 keeps it whole.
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
    DateTimeValue value = readDateTime(this.data);
    // The decoded year, month and day go straight into the deprecated Date(int, int, int)
    // constructor, which reads the year as years since 1900 and counts months from 0.
    return new Date(value.getYear(), value.getMonth(), value.getDay());
  }

  @Override
  public Date getDate(int length, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      DateTimeValue value = readDateTime(this.data);
      return new Date(value.getYear(), value.getMonth(), value.getDay());
    }
    catch (Exception e) {
      // SQLExceptions pass through unchanged; any other failure, such as a runtime exception from
      // readDateTime, becomes the exception for code 6024.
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
      // The cal-based conversion is left to dateFromBytes; null handling and error mapping stay
      // here.
      return dateFromBytes(cal, this.data);
    } catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }

  @Override
  public Time getTime()
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    DateTimeValue value = readDateTime(this.data);
    // Only the hours, minutes and seconds reach the deprecated Time constructor; the other fields
    // of the decoded value are dropped.
    return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
  }

  @Override
  public Time getTime(int length, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      DateTimeValue value = readDateTime(this.data);
      return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
    }
    catch (Exception e) {
      if ((e instanceof SQLException)) {
        throw ((SQLException)e);
      }
      throw exceptions.createByCode(6024);
    }
  }

  @Override
  public Time getTime(int length, Calendar cal, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      // The Calendar handling is left to timeFromBytes; this method only adds the null check and
      // the error mapping.
      return timeFromBytes(cal, this.data);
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
    return readDateTime(this.data);
  }

  @Override
  public DateTimeValue getTimestamp(int length, BaseExceptions exceptions)
    throws SQLException
  {
    if (this.isNull) {
      return null;
    }
    try {
      return readDateTime(this.data);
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
      return timestampFromBytes(cal, this.data);
    } catch (Exception e) {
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
      InputStream is = new ByteArrayInputStream((byte[])this.data);
      int size = ((byte[])this.data).length;
      // With wrapStreams set, the stream is wrapped in a LobInputStream sized to the full array,
      // and a maxLength other than -1 becomes its maxCount. With wrapStreams cleared, the plain
      // ByteArrayInputStream is returned and maxLength has no effect.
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
      // Serves the same raw bytes as getBinaryStream, with no character conversion.
      InputStream is = new ByteArrayInputStream((byte[])this.data);
      int size = ((byte[])this.data).length;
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
  public void writeValue(DataWriter writer) throws SQLException
  {
    // Layout: the length, or -1 for null, then the bytes. Unlike SqlXmlHandler, no offset or flag
    // follow, and readValue must read the same sequence.
    if (this.isNull) {
      writer.writeInt(-1);
    } else {
      writer.writeInt(this.data.length);
      writer.writeBytes(this.data, 0, this.data.length);
    }
  }

  @Override
  public void readValue(ValueReader reader) throws SQLException
  {
    int length = reader.readInt();
    // On -1 only isNull changes. data keeps its old array, which the getters skip while isNull is
    // set.
    if (length == -1) {
      this.isNull = true;
    } else {
      // Always a new array, since the current one may be shared with copies; data.length stays
      // equal to the value length, which writeValue and getBytes use as the size.
      this.data = new byte[length];
      reader.readBytes(this.data, 0, length);
      this.isNull = false;
    }
    // Cleared after either outcome, as the setters do.
    this.cached = false;
    this.params = null;
  }
}
