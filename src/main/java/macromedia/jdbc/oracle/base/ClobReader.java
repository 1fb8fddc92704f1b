package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * Implementation of <code>Reader</code> to retrieve data from a Clob.
 */
public class ClobReader extends Reader
{
	private static String footprint = "$Revision$";

	/**
	 * Current position for reading <code>char</code>'s from the underlying
	 * Clob object. Zero based character position of the Clob.
	 */
	private long position;

	/**
	 * 	Marked position for resetting the stream.
	 */
	private long markPosition;

	/**
	 * Position (zero based) at which the reader reaches its end.
	 */
	private long length;

	/**
	 * Underlying Clob stream object for this stream.
	 */
	private ClobBase clob;
	
	private BaseClob owner;

	/**
	 * Instance of <code>BaseExceptions</code> for creating exceptions object.
	 */
	BaseExceptions exceptions;

	/**
	 * Flag set by the owning Clob object to tell the ClobReader it 
	 * should close the underlying Clob object when this stream is closed.
	 */
	public boolean closeClobOnClose;

	/**
	 * Default constructor for the ClobReader.  This defaults to the whole Clob.
	 *
	 * @param	clob An instance of <code>ClobBase</code> or a descendant.
	 * @param	exceptions Instance of <code>BaseExceptions</code> for throwing/getting exceptions
	 */
	public ClobReader(BaseClob owner, ClobBase clob, BaseExceptions exceptions) throws SQLException
	{
		// Ensure the object is legit
		UtilDebug.trace("Must supplay a BaseImplClob derivative", (clob != null));
		// Ensure the exceptions handler exists
		UtilDebug.trace("Must supply an exception generator", (exceptions != null));
		//Initialize the internal state 
		this.owner = owner;
		this.position = 0;
		this.markPosition = 0;
		this.clob = clob;
		this.exceptions = exceptions;
		// The length is read once. This constructor covers the whole Clob as it was at this point.
		this.length =  clob.getLength();
	}

   /**
    * Create a reader over <code>count</code> characters starting at the one-based position <code>offset</code>.
    */
   public ClobReader(BaseClob owner, ClobBase clob, long offset, long count, BaseExceptions exceptions) throws SQLException
   {
      // Ensure the object is legit
      UtilDebug.trace("Must supplay a BaseImplClob derivative", (clob != null));
      // Ensure the exceptions handler exists
      UtilDebug.trace("Must supply an exception generator", (exceptions != null));
      //Initialize the internal state 
      this.owner = owner;
      // offset is one-based. For example, offset 5 and count 10 give position 4 and length 14, so
      // characters 5 through 14 are read.
      this.position = offset - 1;
      this.clob = clob;
      this.exceptions = exceptions;
      this.length = offset - 1 + count;
      // A reset before any mark returns to the start of this window, not of the Clob.
      this.markPosition = offset - 1;
	}
		/* (non-Javadoc)
		 * @see java.io.Reader#read()
		 */
		@Override
		public int read() throws IOException
	{
		int readChars = 0;
		
		// Artificially limit our read to one character
		char c[] = new char[1];

		// EOF ??
		if(this.position >= this.length)
			return -1;
		try
		{
			// ClobBase object does all the the work
			readChars = clob.read2(c, 0, position + 1, 1);
		}
		catch(SQLException se)
		{
			throw new IOException(se.getMessage());
		}

		// Did we really read anything from the Clob; it should really have at least the one character
		// we asked for.
		if(readChars == 0)
			return (-1);
		else
		{
			// update our cursor into the Clob
			this.position++;
			// The mask keeps the result in 0..65535, leaving -1 free to mean EOF.
			return (((int)c[0]) & 0xffff);
		}
	}

		/* (non-Javadoc)
		 * @see java.io.Reader#read(char[])
		 */
		@Override
		public int read(char b[]) throws IOException
	{
		return read(b, 0, b.length);
	}

		/* (non-Javadoc)
		 * @see java.io.Reader#read(char[], int, int)
		 */
		@Override
		public int read(char b[], int offset, int len) throws IOException
	{
		// EOF.
		if(this.position >= this.length)
			return -1;

		// Keep the read length for <= length()
		if(this.length - this.position < Integer.MAX_VALUE)
			if(len > (int)(this.length- this.position))
				len = (int)(this.length- this.position);

		try
		{
			int rc = 0;

         // Read straight into the caller's buffer
			rc = clob.read2(b, offset, this.position + 1, len);

			// update our cursor into the Clob
			this.position+=(long)rc;
			return rc;
		}
		catch(SQLException se)
		{
			throw new IOException(se.getMessage());
		}
	}

		/* (non-Javadoc)
		 * @see java.io.Reader#close()
		 */
		@Override
		public void close() throws IOException
	{
		try
		{
			// Only close the underlying Clob if our owner so instructs
			if(this.closeClobOnClose)
				this.clob.close();
		}
		catch(SQLException se)
		{
			throw new IOException(se.getMessage());
		}
	}

		/* (non-Javadoc)
		 * @see java.io.Reader#markSupported()
		 */
		@Override
		public boolean markSupported()
	{
		return true;
	}

		/* (non-Javadoc)
		 * @see java.io.Reader#mark(int)
		 */
		@Override
		public void mark(int readAheadLimit) throws IOException
	{
		// A negative limit is rejected as the Reader contract requires. Any other limit is
		// ignored, because the mark is just a saved position.
		if (readAheadLimit < 0)
			throw new IllegalArgumentException();
		this.markPosition = this.position;
	}

		/* (non-Javadoc)
		 * @see java.io.Reader#reset()
		 */																							
		@Override
		public void reset() throws IOException
	{
		if(-1 == this.markPosition)
			throw new IOException();

		// Without a prior mark this returns to where the reader started.
		this.position = this.markPosition;
	}
}
