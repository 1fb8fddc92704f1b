package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.ByteSink;

/** <BR><B>SUMMARY: </B>
  *   This class provides a reader encapsulation that is constrained by a 
  *   length delimiter.  If the encapsulated stream does not match the 
  *   length of the data (it holds more or less data) then an exception 
  *   is thrown.  
  *   This class also provides a "bufferContent" method to convert this reader into a 
  *   reliable reader with all of its content available prior to close.
 */ 

public class LengthLimitedReader extends Reader
{
  private static String footprint="$Revision$";
  BaseConnection connection;
  Object lock;
  Reader reader;
  boolean closed;
  long length;
  long count;
  long markCount;
  
  //By default allow this reader to read whatever is in the underlying stream.
  public long maxCount;
  {
    // Long.MAX_VALUE means no limit; read stops at maxCount characters and returns -1 there.
    maxCount=Long.MAX_VALUE;
  }
  
  BaseExceptions exceptions;
  boolean checkEnabled=true;
  ByteSink buffer;
  /**
    *  @param <B> reader </B> is the Reader that will be limited to reading
    *  the first length of its data.
    *  @param <B> length  </B> is the character length of the data that 
    *  should be "extracted" from the provided reader.  If the reader does 
    *  not deliver exactly this length then any read call on the "limited" 
    *  stream throws an IOException; -1 disables the check.
  */ 
  public LengthLimitedReader(Reader reader,long length,BaseConnection connection,BaseExceptions e)
  {
    this.reader=reader;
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
    // Reads fail once this reader is closed, the connection has no implementation, or its
    // sqlStateType is 1.
    if(closed||(connection!=null&&(connection.implConnection==null||connection.implConnection.sqlStateType==1)))
    {
      throw new IOException(exceptions.createByCode(6009).getMessage());
    }
  }
  
  void setConnection(BaseConnection connection)
  {
    this.connection=connection;
    // Swaps the lock too, so callers holding the old lock are not serialized with later calls.
    lock=connection;
  }

  public void close() throws IOException
  {
    synchronized(lock)
    {
     if(!closed)
     {
      reader.close();
      closed=true;
      // Releases the buffer filled by bufferContent; a failure while releasing is ignored so close
      // still completes.
      if(buffer!=null)
      {
        try
        {
          buffer.release();
          buffer=null;
        } catch(macromedia.jdbc.oracle.util.OracleException e) { 
        }
      }
     }
    }
  }

  public synchronized void mark(int nChars) throws IOException
  {
    synchronized(lock)
    {
     if(!closed)
     {
      reader.mark(nChars);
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
      return(reader.markSupported());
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
      // Reaching maxCount ends the stream before the underlying reader is touched.
      if(count==maxCount)
      {
        return(-1);
      }
      c=reader.read();
      // A length of -1 disables the exact-length check.
      if(length!=-1)
      {
        boolean e=false;
        if(c!=-1)
        {
          count++;
          // More characters than length is an error as soon as the excess is read; fewer is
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
          throw new IOException(exceptions.createWithArgs(6031,null));
        }
      } else if(c!=-1) {
        // Without a length check count still advances, so maxCount is honoured.
        count++;
      }
      return(c);
    }
  }

  public int read(char cbuf[],int off,int len) throws IOException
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
      if((cbuf.length-off)<len)
      {
        throw new IOException(exceptions.createByCode(6065).getMessage());
      }
      //enforce the global maximum read constraint
      if(count+len>maxCount)
      {
        // Example: maxCount 10, count 7, len 5 trims len to 3.
        len=(int)(maxCount-count);
      }
      c=reader.read(cbuf,off,len);
      if(length!=-1)
      {
        boolean e=false;
        if(c!=-1)
        {
          // count advances by the number of characters returned, which may be less than len.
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
          throw new IOException(exceptions.createWithArgs(6031,null));
        }
      } else if(c!=-1) {
        // Without a length check count still advances, so maxCount is honoured.
        count+=c;
      }
      return(c);
    }
  }

  public int read(char cbuf[]) throws IOException
  {
    synchronized(lock)
    {
      return(read(cbuf,0,cbuf.length));
    }
  }

  public synchronized void reset() throws IOException
  {
    synchronized(lock)
    {
      if(checkEnabled){checkConnection();}
      reader.reset();
      // count is restored to its value at the mark position, so the length check resumes from there.
      count=markCount;
    }
  }
  public long skip(long n) throws IOException
  {
    synchronized(lock)
    {
      if(checkEnabled){checkConnection();}
      // Skipped characters are added to count, so they take part in the length check and maxCount.
      long s=reader.skip(Math.min(n,maxCount-count));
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

  public long resolveLength() throws SQLException
  {
    // An unknown length is resolved by reading and buffering the whole content.
    if(length==-1)
    {
      bufferContent();
    }
    return(length);
  }

  public long bufferContent() throws SQLException
  {
    try
    {
      // Characters are converted to bytes so they can be held in a ByteSink.
      InputStream inStream=new macromedia.jdbc.oracle.util.ReaderInputStream(reader);
      //read all of the content into the buffer now.
      buffer=new ByteSink(2048);
      long readCount=0;
      byte readBuffer[]=new byte[1024];
      int c=0;
      while(c!=-1)
      {
        c=inStream.read(readBuffer);
        if(c!=-1)
        {
          // Each chunk is written at the running byte offset, so the chunks are laid out back to
          // back in the buffer.
          buffer.writeRange(readCount,readBuffer,0,c);
          readCount+=c;
        }
      }
      inStream.close();
      reader.close();
      // The original reader is closed and replaced by one over the buffered bytes, so later reads
      // come from memory.
      reader=new macromedia.jdbc.oracle.util.BigEndianCharReader(buffer.getInputStream());
      // The bytes are counted as two per character; for example, 4096 bytes give a length of 2048.
      length=readCount/2;
    } catch (IOException e){
      throw exceptions.translate(e);
    } catch (macromedia.jdbc.oracle.util.OracleException e){
      throw exceptions.translate(e);
    }
    return(length);
  }


}
