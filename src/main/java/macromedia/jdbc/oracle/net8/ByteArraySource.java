/*
 * Reads big-endian values, raw bytes and length prefixes from an in-memory array through one
 * cursor that each read advances. Reading past the array's end throws
 * ArrayIndexOutOfBoundsException.
 */
package macromedia.jdbc.oracle.net8;

public class ByteArraySource implements NetDataSource {
   public static String footprint = "$Revision$";

      
    // the current position in the byte array
   int position;
   
      // the length of the byte array
   int limit;
   byte[] buffer;
         
   public ByteArraySource(byte[] source)       
   {
      buffer = source;
      limit = buffer.length;
      position = 0;
   }
    
   @Override
   public byte readByte()
   {
      return buffer[position++];
   }
   
   @Override
   public short readShort()
   {
      // The first byte keeps its sign: bytes 0x01, 0xFF give 511, and 0xFF, 0x00 give -256.
      short res = (short) ((buffer[position]<<8) | (buffer[position+1] & 0xff));
      position += 2;
      return res;
   }

   @Override
   public int readInt()
   {
      int res = (buffer[position] << 24) | (buffer[position+1] & 0xff)<<16 | (buffer[position+2] & 0xff)<<8 | (buffer[position+3] & 0xff);
      position += 4;
      return res;
   }

   @Override
   public void readBytes(byte[] dst, int srcOffset, int dstOffset)
   {
      // Copies dstOffset bytes into dst starting at index srcOffset.
      System.arraycopy(buffer, position, dst, srcOffset, dstOffset);
      position += dstOffset;
   }
   
   @Override
   public boolean readBoolean()
   {
      // Only peeks: the position does not move.
      return buffer[position] == -3;
   }

   @Override
   public int readLength()
   {
      // Byte 0xFF means -1 and 0xFE means a four-byte length follows; any other byte is its own
      // unsigned length, e.g. 0x05 gives 5.
      byte ret = buffer[position++];
      if (ret == -1)
         return -1;
      else if (ret == -2)
         return readInt();
      else
         return (ret & 0xff);
   }

   @Override
   public void finishRead()
   {
      skipBytes(readByte());
   }
   
   @Override
   public void skipBytes(int count)
   {
      position += count;
   }
}
