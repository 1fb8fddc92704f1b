package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Sink that writeTo serializes values into. Handlers write a length or a -1 null marker first, so
 * whatever reads the data back must consume the same calls in the same order.
 */
public abstract interface DataWriter
{
  public abstract void writeShort(short paramShort)
    throws SQLException;

  public abstract void writeInt(int paramInt)
    throws SQLException;

  public abstract void writeLong(long paramLong)
    throws SQLException;

  public abstract void writeByte(byte paramByte)
    throws SQLException;

  /**
   * Callers here pass the array, a start index of 0 and the count of bytes to write.
   */
  public abstract void writeBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    throws SQLException;

  public abstract void writeBoolean(boolean paramBoolean)
    throws SQLException;

  public abstract void writeChar(char paramChar)
    throws SQLException;

  public abstract void writeChars(char[] paramArrayOfChar, int paramInt1, int paramInt2)
    throws SQLException;

  public abstract void writeDouble(double paramDouble)
    throws SQLException;

  public abstract void writeFloat(float paramFloat)
    throws SQLException;

  public abstract void writeString(String paramString)
    throws SQLException;

  public abstract void writeStream(InputStream paramInputStream, boolean paramBoolean)
    throws SQLException;

  public abstract void writeLocator(BlobBase paramBlobBase)
    throws SQLException;

  public abstract void writeCharStream(Reader paramReader)
    throws SQLException;

  public abstract void writeValue(ClobBase paramClobBase)
    throws SQLException;
}
