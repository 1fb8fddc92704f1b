/*
 * Declares the typed write operations through which a handler's writeValue emits its value.
 * CursorHandler writes an int length, or -1 for null, and then calls writeBytes, while
 * SqlXmlHandler also calls writeInt for the offset and writeBoolean for the flag. Every method may
 * throw SQLException.
 */
package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

public abstract interface DataWriter
{
  public abstract void writeShort(short v)
    throws SQLException;

  public abstract void writeInt(int v)
    throws SQLException;

  public abstract void writeLong(long v)
    throws SQLException;

  public abstract void writeByte(byte v)
    throws SQLException;

  /**
   * Writes len bytes of v starting at offset. The handlers here call it with offset 0 right after
   * writing len with writeInt, so the reading side can size its array before it reads.
   */
  public abstract void writeBytes(byte[] v, int offset, int len)
    throws SQLException;

  public abstract void writeBoolean(boolean v)
    throws SQLException;

  public abstract void writeChar(char v)
    throws SQLException;

  public abstract void writeChars(char[] v, int start, int len)
    throws SQLException;

  public abstract void writeDouble(double v)
    throws SQLException;

  public abstract void writeFloat(float v)
    throws SQLException;

  public abstract void writeString(String v)
    throws SQLException;

  public abstract void writeStream(InputStream inputStream, boolean isString)
    throws SQLException;

  public abstract void writeLocator(BlobBase blob)
    throws SQLException;

  public abstract void writeCharStream(Reader charReader)
    throws SQLException;

  public abstract void writeValue(ClobBase clob)
    throws SQLException;
}
