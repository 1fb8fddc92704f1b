/*
 * Streams a byte range of a RandomAccessFile as big-endian two-byte chars; position counts bytes
 * consumed past start, so end acts as a byte length rather than a file offset. Mark, reset, close
 * and dispose do nothing, and markSupported reports false.
 */
package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.sql.SQLException;

// Reads two-byte characters from a region of a random access file, starting at "start" and
// ending after "end" bytes.
class RandomAccessCharReader extends Reader implements LobStream
{
  private static String footprint="$Revision$";
	RandomAccessFile file;
	long end;
	long position;
	long start;
	protected RandomAccessCharReader(RandomAccessFile file,long start,long end)
	{
		this.file=file;
		this.start=start;
		this.end=end;
		position=0;
	}

  public int available() throws IOException
  {
    return (int)(end-position);
  }

  public void close() throws IOException
  {
  }

  @Override
  public void dispose() throws SQLException
  {
  }

  public synchronized void mark(int nChars)
  {
  }

  public boolean markSupported()
  {
    return false;
  }

  public int read() throws IOException
  {
    int c=0;
    // Only the first read seeks, so every later read depends on nothing else moving the shared
    // file pointer between calls.
    if(position==0)
    {
      file.seek(start);
    }
    if(position==end)
    {
      c=-1;
    } else {
     c=file.readChar();
     position+=2;
    }
    return(c);
  }

  public int read(char cbuf[],int off,int len) throws IOException
  {
    int nRead=0;
    int c=0;
    for(int i=0;i<len;i++)
    {
      // Once read returns -1 the loop stops calling it, and a call that fills no chars returns -1
      // instead of 0.
      if(c>-1)
      {
        c=read();
        if(c!=-1)
        {
          cbuf[off+i]=(char)c;
          nRead++;
        }
      }
    }
    if(nRead==0)
    {
      nRead=-1;
    }
    return(nRead);
  }

  public synchronized void reset() throws IOException
  {
  }
}
