package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

// Reads the bytes of a region of a random access file: "end" bytes starting at "start". The byte
// twin of RandomAccessCharReader.
class FileSegmentInputStream extends InputStream
{
  private static String footprint="$Revision$";
	RandomAccessFile file;
	long end;
	long position;
	long start;
	protected FileSegmentInputStream(RandomAccessFile file,long start,long end)
	{
		this.file=file;
		this.start=start;
		this.end=end;
		position=0;
	}

  public int available() throws IOException
  {
    return (int)Math.min(end-position,Integer.MAX_VALUE);
  }

  public void close() throws IOException
  {
  }

  public int read() throws IOException
  {
    if(position>=end)
    {
      return(-1);
    }
    // Several streams may share the file, so each read positions the file pointer itself.
    file.seek(start+position);
    int c=file.read();
    if(c!=-1)
    {
      position++;
    }
    return(c);
  }

  public int read(byte buf[],int off,int len) throws IOException
  {
    if(len==0)
    {
      return(0);
    }
    if(position>=end)
    {
      return(-1);
    }
    if(len>end-position)
    {
      len=(int)(end-position);
    }
    file.seek(start+position);
    int nRead=file.read(buf,off,len);
    if(nRead>0)
    {
      position+=nRead;
    }
    return(nRead);
  }
}
