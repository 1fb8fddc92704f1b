/*
 * Reads the same big-endian values and length prefixes as the array source, but from an
 * InputStream, building shorts and ints in a four-byte scratch buffer. IOExceptions are caught,
 * and the affected read returns what it has, or zero.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.InputStream;

public class StreamSource implements NetDataSource {
   public static String footprint = "$Revision$";

   public InputStream stream;
   byte[] scratch = new byte[4];
   
   public StreamSource(InputStream stream)
   {
      this.stream = stream;
   }
   
   // NetDataSource method
   @Override
   public byte readByte()
   {
      byte ret=0;
      try {
         ret = (byte)stream.read();
      } catch (IOException io) {
      }
      return ret;
   }
   
   @Override
   public short readShort()
   {  
      try {
         readFully(scratch, 0, 2);
      } catch (IOException io) {
      }
      return (short) ((scratch[0]<<8) | (scratch[1] & 0xff));
   }

   @Override
   public int readInt()
   {
      try {
         readFully(scratch, 0, 4);
      } catch (IOException io) {
      }
      return (int) ((scratch[0] << 24) | (scratch[1] & 0xff)<<16 | (scratch[2] & 0xff)<<8 | (scratch[3] & 0xff));
   }

   @Override
   public void readBytes(byte[] dst, int offset, int length)
   {
      try {
         readFully(dst, offset, length);
      } catch (IOException io) {
      }
   }   

   private void readFully(byte[] b, int off, int len) throws IOException
   {
      // Loops because read may return fewer bytes than asked; at end of stream it stops and leaves
      // the rest of b unchanged.
      while (len > 0) {
         int n = stream.read(b, off, len);
         if (n < 0)
            return;
         off += n;
         len -= n;
      }
   }
   
   @Override
   public boolean readBoolean()
   {
      byte ret=0;

      // Marks and resets so the byte is only peeked, which depends on the stream supporting mark.
      stream.mark(0);
      try {
         ret = (byte)stream.read();
         stream.reset();
      } catch (IOException io) {
      }
      return ret == -3;
   }

   @Override
   public int readLength()
   {
      byte ret=0;

      try {
         ret = (byte)stream.read();
      } catch (IOException io) {
      }

      // End of stream also becomes -1 after the byte cast, so it reads as the -1 marker.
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
      // The next byte gives how many bytes to skip.
      skipBytes(readByte());
   }

   @Override
   public void skipBytes(int count)
   {
      try {
         stream.skip(count);
      } catch (IOException io) {
      }
   }
   
}
