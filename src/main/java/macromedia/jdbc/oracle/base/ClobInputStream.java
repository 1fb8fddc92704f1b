package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.StringUtil;
import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * Implementation of <code>InputStream</code> to retrieve data from a Clob.
 */
public class ClobInputStream extends InputStream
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
	 * Total length of <code>char</code>'s in the Clob.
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
	 * Flag set by the owning Clob object to tell the ClobInputStream it 
	 * should close the underlying Clob object when this stream is closed.
	 */
	public boolean closeClobOnClose;

	/**
	 * Default constructor for the ClobInputStream.
	 *
	 * @param	clob An instance of <code>ClobBase</code> or a descendant.
	 * @param	exceptions Instance of <code>BaseExceptions</code> for throwing/getting exceptions
	 */
	public ClobInputStream(BaseClob owner, ClobBase clob, BaseExceptions exceptions) throws SQLException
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
		// The length is read once. Characters added to the Clob after construction are past EOF
		// for this stream.
		this.length =  this.clob.getLength();
	}

		/* (non-Javadoc)
		 * @see java.io.InputStream#read()
		 */
		@Override
		public int read() throws IOException
	{
		// position is zero-based but read2 takes a one-based position, hence the + 1 below.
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
			return ((int)c[0]);
		}
	}

		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[])
		 */
		@Override
		public int read(byte b[]) throws IOException
	{
		return read(b, 0, b.length);
	}

		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
		@Override
		public int read(byte b[], int offset, int len) throws IOException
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

			// Prepare the read and convert the result to a byte stream
			long basePos = this.position + 1;
			// Characters are read first and then copied into b at offset. position advances by the
			// number of characters actually read.
			char c[] = new char[len];
			rc = clob.read2(c, 0, basePos, len);
			StringUtil.copyCharsToBytes(c, 0, b, offset, rc);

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
		 * @see java.io.InputStream#close()
		 */
		@Override
		public void close() throws IOException
	{
		// Unless the owner set closeClobOnClose, close leaves all state alone and reads keep
		// working.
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
		 * @see java.io.InputStream#markSupported()
		 */
		@Override
		public boolean markSupported()
	{
		return true;
	}

		/* (non-Javadoc)
		 * @see java.io.InputStream#mark(int)
		 */
		@Override
		public void mark(int readAheadLimit)
	{
		//The readAheadLimit parameter is ignored.
		this.markPosition = this.position;
	}

		/* (non-Javadoc)
		 * @see java.io.InputStream#reset()
		 */																							
		@Override
		public void reset() throws IOException
	{
		if(-1 == this.markPosition)
			throw new IOException();

		// Without a prior mark this returns to the start, since markPosition begins at 0.
		this.position = this.markPosition;
	}
}
