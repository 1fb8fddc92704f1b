package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;

/** <BR><B>SUMMARY: </B>
  *   This class provides an input stream encapsulation that is constrained by a
  *   length delimiter.  If the encapsulated stream does not match the
  *   length of the data (it holds more or less data) then an exception
  *   is thrown.  It is the byte twin of LengthLimitedReader.
 */

public class LobInputStream extends InputStream
{
  private static String footprint="$Revision$";
  BaseConnection connection;
  Object lock;
  InputStream stream;
  boolean closed;
  long length;
  long count;
  long markCount;

  //By default allow this stream to read whatever is in the underlying stream.
  public long maxCount;
  {
    // Long.MAX_VALUE means no limit; read stops at maxCount bytes and returns -1 there.
    maxCount=Long.MAX_VALUE;
  }

  BaseExceptions exceptions;
  boolean checkEnabled=true;

  /**
    *  @param <B> stream </B> is the InputStream that will be limited to reading
    *  the first length of its data.
    *  @param <B> length  </B> is the byte length of the data that
    *  should be "extracted" from the provided stream.  If the stream does
    *  not deliver exactly this length then any read call on the "limited"
    *  stream throws an IOException; -1 disables the check.
  */
  public LobInputStream(InputStream stream,long length,BaseConnection connection,BaseExceptions e)
  {
    this.stream=stream;
    this.exceptions=e;
    this.length=length;
    count=0;
    this.closed=false;
    this.connection=connection;
    // Reads synchronize on the connection when there is one, so stream access is serialized with
    // other work on that connection.
    if(connection!=null)
    {
      lock=connection;
    } else {
      lock=this;
    }
  }

  void disableChecks()
  {
    checkEnabled=false;
  }

  void checkConnection() throws IOException
  {
    // Reads fail once this stream is closed, the connection has no implementation, or its
    // sqlStateType is 1.
    if(closed||(connection!=null&&(connection.implConnection==null||connection.implConnection.sqlStateType==1)))
    {
      throw new IOException(exceptions.createByCode(6009).getMessage());
    }
  }

  public void close() throws IOException
  {
    synchronized(lock)
    {
     if(!closed)
     {
      stream.close();
      closed=true;
     }
    }
  }

  public synchronized void mark(int nBytes)
  {
    synchronized(lock)
    {
     if(!closed)
     {
      stream.mark(nBytes);
      markCount=count;
     }
   }
  }

  public boolean markSupported()
  {
    synchronized(lock)
    {
     if(!closed)
     {
      return(stream.markSupported());
     } else {
      return(false);
     }
    }
  }

  public int read() throws IOException
  {
    int c;
    synchronized(lock)
    {
      if(checkEnabled){checkConnection();}
      // Reaching maxCount ends the stream before the underlying stream is touched.
      if(count==maxCount)
      {
        return(-1);
      }
      c=stream.read();
      // A length of -1 disables the exact-length check.
      if(length!=-1)
      {
        boolean e=false;
        if(c!=-1)
        {
          count++;
          // More bytes than length is an error as soon as the excess is read; fewer is
          // reported only when -1 is reached.
          if(count>length)
          {
            e=true;
          }
        } else {
          if(count!=length)
          {
            e=true;
          }
        }
        if(e)
        {
          throw new IOException(exceptions.createByCode(6031).getMessage());
        }
      } else if(c!=-1) {
        count++;
      }
      return(c);
    }
  }

  public int read(byte buf[],int off,int len) throws IOException
  {
    int c;
    synchronized(lock)
    {
      if(checkEnabled){checkConnection();}
      if(count==maxCount)
      {
        return(-1);
      }
      //check that the caller actually provided an appropriately sized buffer.
      if((buf.length-off)<len)
      {
        throw new IOException(exceptions.createByCode(6065).getMessage());
      }
      //enforce the global maximum read constraint
      if(count+len>maxCount)
      {
        // Example: maxCount 10, count 7, len 5 trims len to 3.
        len=(int)(maxCount-count);
      }
      c=stream.read(buf,off,len);
      if(length!=-1)
      {
        boolean e=false;
        if(c!=-1)
        {
          // count advances by the number of bytes returned, which may be less than len.
          count+=c;
          if(count>length)
          {
            e=true;
          }
        } else {
          if(count!=length)
          {
            e=true;
          }
        }
        if(e)
        {
          throw new IOException(exceptions.createByCode(6031).getMessage());
        }
      } else if(c!=-1) {
        count+=c;
      }
      return(c);
    }
  }

  public int read(byte buf[]) throws IOException
  {
    synchronized(lock)
    {
      return(read(buf,0,buf.length));
    }
  }

  public synchronized void reset() throws IOException
  {
    synchronized(lock)
    {
      if(checkEnabled){checkConnection();}
      stream.reset();
      // count is restored to its value at the mark position, so the length check resumes from there.
      count=markCount;
    }
  }

  public long skip(long n) throws IOException
  {
    synchronized(lock)
    {
      if(checkEnabled){checkConnection();}
      // Skipped bytes are added to count, so they take part in the length check and maxCount.
      long s=stream.skip(Math.min(n,maxCount-count));
      if(s>0)
      {
        count+=s;
      }
      return(s);
    }
  }

  public long length()
  {
    return(length);
  }
}
