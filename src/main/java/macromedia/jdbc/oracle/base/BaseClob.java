package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

/**
 *	Clob implementation backed by a native ClobBase.
 */

public class BaseClob implements java.sql.Clob 
{
	//	Used to log changes to this java file.
	private static String footprint =
		"$Revision$";

	/**
	 * May be replaced by ChunkedClob or SearchableClob wrappers; it is set to null after close or
	 * a fatal error, and every operation then fails with 6009.
	 */
	private ClobBase nativeClob;
	/**
	 * Remembers the last open InputStream in case we have to close it if the
	 * user creates a new one.
	 */
	private InputStream inputStream;

	/**
	 * Remembers the last open Reader in case we have to close it if the user
	 * creates a new one.
	 */
	private Reader reader;

	/**
	 * Remembers the last open OutputStream/Writer in case we have to close it if the user
	 * creates a new one.
	 */
	private Object outputStream;

	/**
	 * While true, the SearchableClob wrapping is deferred until the first position() call.
	 */
	private boolean setupPending;

	//	The connection is checked before each operation to see whether the
	//  underlying ClobBase is still valid
	BaseConnection connection;

	/**
	 * Operations synchronize on the connection when there is one, so all Clobs of one connection
	 * are serialized; otherwise they lock on this object.
	 */
	Object lockObject;

	BaseExceptions exceptions;

	public BaseClob(ClobBase nativeClob, BaseConnection conn, BaseExceptions inExceptions)
		throws SQLException {
		// Delegates with setupPending true, so search support is only wrapped on the first
		// position() call.
		this(nativeClob, conn, true, inExceptions);
		connection = conn;
		if (conn != null)
			lockObject = conn;
		else
			lockObject = this;
	}

	public BaseClob(ClobBase  nc,
		                BaseConnection conn,
						boolean setupPending,
						BaseExceptions inExceptions)
		throws SQLException
	{
		// These are debug traces only; a null nativeClob would still fail in wrapNativeClob.
		UtilDebug.trace("Must supply a native Clob implementation", nc != null); //$NON-NLS-1$
		UtilDebug.trace("Must supply a BaseExceptions object", inExceptions != null); //$NON-NLS-1$

		nativeClob = nc;
		this.setupPending = setupPending;
		exceptions = inExceptions;
		connection = conn;

		if (connection != null)
		{
			lockObject = connection;
		}
		else
		{
			lockObject = this;
		}

		inputStream = null;
		reader = null;
		outputStream = null;

		// Wrapping runs last, after exceptions and setupPending are set, because it depends on
		// both.
		wrapNativeClob();
	}

	/**
	 * Return the fully unwrapped native Clob
	 * @return the native driver Clob that backs this JDBC Clob
	 */
	public ClobBase getNativeClob()
	{
		ClobBase wrappedClob = nativeClob;
		// Strips every layer of wrapping, such as the chunked or searchable wrappers added by
		// wrapNativeClob.
		while (wrappedClob instanceof DelegatingClob)
		{
			wrappedClob = ((DelegatingClob) wrappedClob).getDelegate();
		}
		return wrappedClob;
	}

	/**
	*	Return the length of the data.
	*/

	@Override
	public long length() throws SQLException
	{
		synchronized (lockObject)
		{

			// Fails when the Clob has been closed or lost, or when the connection's implementation
			// is gone or in state 1.
			if (  nativeClob == null 
              || ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
			
	    	long        length = 0;
	    	try 
	    	{
	        	length = nativeClob.getLength();
	    	}
	    	catch(SQLException e)
	    	{
	       		// A fatal error tears down the connection and drops the native Clob, so later
	       		// calls fail with 6009.
	       		if (connection != null && connection.isFatalError(e)) 
	       		{
	       			connection.handleFatalError((OracleStatement)null);
	       			nativeClob = null;
	       			throw exceptions.createByCode(6150);
	       		}
	       		else
	       		{
	       			throw e;
	       		}
	    	}
			return length;
		}
	}

	/**
	*	Return part of the data in a string.
	*/

	@Override
	public String getSubString(long index, int length) throws SQLException
	{
		String		result;

		// Positions are 1-based; index 0 or a negative length is rejected.
		if (index <= 0 || length < 0)
		{
			String[]	msgArgs	= {"Clob.getSubString" }; //$NON-NLS-1$

			throw exceptions.createWithArgs(6069,
														msgArgs);
		}

		synchronized (lockObject)
		{

			if (  nativeClob == null 
			      || ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
			// Calls length() while already holding the lock, which works because Java monitors are
			// reentrant.
			long		theLength	= length();

			// The read may start one past the end, which returns an empty string; starting any
			// further past it fails with 6077.
			if ((index - 1) > theLength)
			{
				throw exceptions.createByCode(6077);
			}

			// A request that runs past the end is clipped. For example, with a length of 10, index
			// 8 and length 5, it becomes 3 characters.
			if (((index - 1) + length) > theLength)
				length = (int) (theLength - (index - 1));

			char[] string = new char[length];

			try 
			{
				int numRead = nativeClob.read2(string, 0, index, length);
				// Only numRead characters are used, because the native read may return fewer than
				// were asked for.
				result = new String(string, 0, numRead);
			}
			catch(SQLException e)
			{
	       		if(connection != null && connection.isFatalError(e))
	       		{
	       			connection.handleFatalError((OracleStatement)null);
	       			nativeClob = null;
	       			throw exceptions.createByCode(6150);
	       		}
	       		else throw e;
			}
		}

		return result;
	}

	/**
	 * Gets a reader for this CLOB.
	 * @return a reader over the CLOB data.
	 * @exception SQLException thrown if an error occurs in retrieving the character stream.
	 */
	@Override
	public Reader getCharacterStream() throws SQLException
	{
		synchronized(lockObject)
		{
			if (  nativeClob == null 
         		|| ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
			Reader localReader = null;

			long length = nativeClob.getLength();
			Reader reader = new ClobReader(this, nativeClob, exceptions);
			// Buffering is skipped for an empty Clob, since a buffer sized at 0 is of no use.
			if(connection != null && connection.implConnection.isBufferingEnabled() && (length>0)) {
				reader = new macromedia.jdbc.oracle.util.SizedBufferedReader(reader, length);
			}

			// ensures only length chars will be returned
			localReader = new LengthLimitedReader(reader, length, connection, exceptions);

			// Opening a new reader closes the previous one returned by this Clob.
			setReader(localReader);
			return localReader;
		}
	}

	public Reader openCharacterStream(boolean autocloseNativeStream) throws SQLException
	{
		synchronized(lockObject)
		{
			if (  nativeClob == null 
					|| ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}

			ClobReader realReader = new ClobReader(this, nativeClob, exceptions);
			Reader returnReader = realReader;
			if ( connection != null && connection.implConnection.isBufferingEnabled() )
			{
				// The length is not known yet, so the buffer is given an unbounded size hint.
				returnReader = new macromedia.jdbc.oracle.util.SizedBufferedReader(realReader, Long.MAX_VALUE);
			}

			realReader.closeClobOnClose = autocloseNativeStream;

			// The length limit is applied only when the native Clob can report its length up
			// front.
			if ( nativeClob.isSeekable() )
			{
				long length = nativeClob.getLength();
				returnReader = new LengthLimitedReader(returnReader, length, connection, exceptions);
			}

			setReader(returnReader);

			return returnReader;
		}
	}


	/**
	*	Return the CLOB data as an ASCII stream.
	*/

	@Override
	public InputStream getAsciiStream() throws SQLException
	{
		synchronized (lockObject)
		{

			if (  nativeClob == null 
          		|| ( (connection != null) && (( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
	
			long length = nativeClob.getLength();
			// An empty Clob returns a detached empty stream, which is not recorded, so any earlier
			// input stream stays open.
			if ( length == 0 )
			{
				return new java.io.ByteArrayInputStream( new byte[0] );
			}
			InputStream theStream = null;
			ClobInputStream realStream = new ClobInputStream(this, nativeClob, exceptions);
			if ( connection != null && connection.implConnection.isBufferingEnabled() )
			{
				// The buffer size is the length, capped at 131072, so small Clobs do not allocate
				// a full buffer.
				theStream = new java.io.BufferedInputStream( realStream, (int)(length < 131072 ? length : 131072) );
			}
			else
			{
				theStream = realStream;
			}
	
			LobInputStream is = new LobInputStream(theStream, length, connection, exceptions);
			setInputStream(is);
			return is;
		}
	}

	public InputStream openAsciiStream(boolean autocloseNativeStream) throws SQLException
	{
		synchronized (lockObject)
		{
			if ( nativeClob == null 
					|| ( (connection != null) && (( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
			long length = nativeClob.getLength();
			if ( length == 0 )
			{
				if ( autocloseNativeStream )
				{
					final ClobBase emptyClob = nativeClob;
					return new java.io.ByteArrayInputStream( new byte[0] ) {
						@Override
						public void close() throws IOException
						{
							try
							{
								emptyClob.close();
							}
							catch (SQLException e)
							{
								throw new IOException(e.getMessage());
							}
						}
					};
				}
				return new java.io.ByteArrayInputStream( new byte[0] );
			}
			InputStream theStream = null;
			ClobInputStream realStream = new ClobInputStream(this, nativeClob, exceptions);
			if ( connection != null && connection.implConnection.isBufferingEnabled() )
			{
				theStream = new java.io.BufferedInputStream( realStream, (int)(length < 131072 ? length : 131072) );
			}
			else
			{
				theStream = realStream;
			}
			realStream.closeClobOnClose = autocloseNativeStream;
			LobInputStream is = new LobInputStream(theStream, length, connection, exceptions);
			setInputStream(is);
			return is;
		}
	}

	/**
	*	Return the position of the pattern in the CLOB.
	*/
	@Override
	public long position(String pattern, long start) throws SQLException
	{
		if (pattern == null || start <= 0)
		{
			String[]	msgArgs	= {"Clob.position" }; //$NON-NLS-1$
			throw exceptions.createWithArgs(6069,
														msgArgs);
		}
		// length() is called outside the lock, before the setup below is done.
		if (start > length())
		{
			throw exceptions.createByCode(6077);
		}

		synchronized(lockObject)
		{

			if (  nativeClob == null 
          		|| ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
	
			long pos = -1;
			try
			{
				// The pending wrapping of the native Clob is completed on the first search.
				if (setupPending)
				{
					setupPending = false;
					wrapNativeClob();
				}
				pos = nativeClob.indexOfString(pattern, start);
			}
	    	catch(SQLException e)
	    	{
	       		if(connection != null && connection.isFatalError(e)) 
	       		{
	       			connection.handleFatalError((OracleStatement)null);
	       			nativeClob = null;
	       			throw exceptions.createByCode(6150);
	       		}
	       		else 
	       		{
	       			throw e;
	       		}
	    	}
			return pos;
		}
	}


	/**
	*	Return the position of the pattern in the Clob.
	*/
	@Override
	public long position(Clob pattern, long start) throws SQLException
	{
		if (pattern == null || start <= 0)
		{
			String[]	msgArgs	= {"Clob.position" }; //$NON-NLS-1$
			throw exceptions.createWithArgs(6069,
														msgArgs);
		}

		if(start > length()) throw exceptions.createByCode(6077);

		synchronized (lockObject)
		{
			if (  nativeClob == null 
          		|| ( (connection != null) && (  ( connection.implConnection == null )|| (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
			
			// Casting to int assumes the pattern is no longer than Integer.MAX_VALUE characters.
			int patternLen = (int)pattern.length();
			long pos = -1;
	
			try
			{
				// The pending wrapping of the native Clob is completed on the first search.
				if (setupPending)
				{
					setupPending = false;
					wrapNativeClob();
				}
				pos = nativeClob.indexOfString(pattern.getSubString(1, patternLen), start);
			}
	    	catch(SQLException e)
	    	{
	       		if(connection != null && connection.isFatalError(e)) 
	       		{
	       			connection.handleFatalError((OracleStatement)null);
	       			nativeClob = null;
	       			throw exceptions.createByCode(6150);
	       		}
	       		else
	       		{
	       			throw e;
	       		}
	    	}
			return pos;
		}
	}

	@Override
	public OutputStream setAsciiStream(long index) throws SQLException
	{
		ClobOutputStream theStream;

		synchronized (lockObject)
		{

			if (  nativeClob == null 
	          		|| ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
	
			if (index <= 0)
			{
				String[]	msgArgs	= {"setAsciiStream" }; //$NON-NLS-1$
	
				throw exceptions.createWithArgs(6069,
															msgArgs);
			}
	
			// The stream receives the shared lock object so its writes serialize with this Clob.
			theStream = new ClobOutputStream(this, nativeClob, index, lockObject, exceptions);
			// Writers and ASCII output streams share a single slot, so opening either one closes
			// the other.
			setOutputStream(theStream);
		}
		return theStream;
	}

	/**
	 * Gets a writer for this CLOB.
	 * @param pos the position at which to start writing to the CLOB value that this Clob object represents. The first position is 1.
	 * @return a writer for the CLOB.
	 * @exception SQLException thrown if an error occurs in retrieving the writer.
	 */
	@Override
	public Writer setCharacterStream(long pos) throws SQLException
	{
		ClobWriter theStream;

		synchronized (lockObject)
		{

			if (  nativeClob == null 
          		|| ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
	
			if (pos <= 0)
			{
				String[]	msgArgs	= {"setCharacterStream" }; //$NON-NLS-1$
	
				throw exceptions.createWithArgs(6069,
															msgArgs);
			}
	
			theStream = new ClobWriter(this, nativeClob, pos, lockObject, exceptions);
			setOutputStream(theStream);
		}
		return theStream;
	}

	@Override
	public int setString(long pos, String str) throws SQLException
	{
		// Throws NullPointerException when str is null.
		return this.setString(pos, str, 0, str.length());
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException
	{
		synchronized (lockObject)
		{

			if (  nativeClob == null 
          		|| ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}

			// if len == 0, then don't write anything and return 0.
			if (len == 0)
				return 0;

			if (pos <= 0 || offset < 0 || offset+len > str.length())
			{
				String[]	msgArgs	= {"setString" }; //$NON-NLS-1$
		
				throw exceptions.createWithArgs(6069,
															msgArgs);
			}

			char[]	chars	= str.toCharArray();
			int		totalWritten	= 0;

			try
			{
				// Returns what the native write reports, which may be less than len.
				totalWritten	= nativeClob.write2(pos, chars, offset, len);
			}
	    	catch(SQLException e)
	    	{
	       		if (connection != null && connection.isFatalError(e)) 
	       		{
	       			connection.handleFatalError((OracleStatement)null);
	       			nativeClob = null;
	       			throw exceptions.createByCode(6150);
	       		}
	       		else
	       		{
	       			throw e;
	       		}
				
	    	}

			return totalWritten;
		}
	}
	
	@Override
	public void truncate(long len) throws SQLException
	{
		synchronized (lockObject)
		{

			if (  nativeClob == null 
          		|| ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}

			// Truncating may only shrink the Clob; len equal to the current length is allowed.
			if (len < 0 || len > length())
			{
				String[]	msgArgs	= {"truncate" }; //$NON-NLS-1$
		
				throw exceptions.createWithArgs(6069,
															msgArgs);
			}

			try
			{
				nativeClob.truncate(len);
			}
	    	catch(SQLException e)
	    	{
	       		if (connection != null && connection.isFatalError(e)) 
				{
	       			connection.handleFatalError((OracleStatement)null);
	       			nativeClob = null;
	       			throw exceptions.createByCode(6150);
				}
				else 
				{
					throw e;
				}
			}
		}
	}

	/**
	 * Closes the last opened streams and readers and the underlying native Clob.
	 * @exception SQLException thrown if an error occurs in closing the native Clob.
	 */
	private void close() throws SQLException
	{
		// Closing the last opened streams / readers
		closeInputStream();
		// Streams are closed before the native Clob so that none of them outlive it.
		closeReader();
		closeOutputStream();

		// Close the underlying native Clob implementation
		if (nativeClob != null)
		{
			nativeClob.close();
			nativeClob = null;
		}
	}

	private boolean hasNativeClob() {
		return nativeClob != null;
	}

	/**
	 * Wraps nativeClob in a ChunkedClob if the Clob base offset is greater than 0,
	 * then in a SearchableClob if no setup is pending and searching isn't supported.
	 */
	private void wrapNativeClob()
		throws SQLException
	{
		// An offset at or above 2^31 would be cut off by the int cast.
		int baseOffset = (int) nativeClob.getBaseOffset();
		if (baseOffset > 0)
		{
			nativeClob = new ChunkedClob(baseOffset, nativeClob, exceptions);
		}

		// If end-to-end ISearchable isn't supported, then provide it
		if(!setupPending && !nativeClob.supportsSearch())
		{
			nativeClob = new SearchableClob(nativeClob, exceptions);
		}
	}

	private void setReader(Reader r) {
		closeReader();
		reader = r;
	}

	private void setInputStream(InputStream is) {
		closeInputStream();
		inputStream = is;
	}

	private void closeInputStream() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				// ignore
			}
			inputStream = null;
		}
	}

	private void closeReader() {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				// ignore
			}
			reader = null;
		}
	}

	private void setOutputStream(Object os) {
		closeOutputStream();
		outputStream = os;
	}

	private void closeOutputStream() {
		if (outputStream != null) {
			try {
				// Close failures are ignored, so freeing the Clob still goes ahead.
				if ( outputStream instanceof OutputStream ) {
					((OutputStream)outputStream).close();
				} else if ( outputStream instanceof Writer ) {
					((Writer)outputStream).close();
				}
				else UtilDebug.trace("Invalid lastOutputStream object", false);
			} catch (IOException e) {
				// ignore
			}
			outputStream = null;
		}
	}

	@Override
	public void free() throws SQLException
	{
		close();
	}

	@Override
	public Reader getCharacterStream(long pos, long len) throws SQLException
	{
		if (pos <= 0 || len < 0)
		{
			String[]	msgArgs	= {"Clob.getCharacterStream" }; //$NON-NLS-1$
			throw exceptions.createWithArgs(6069,
														msgArgs);
		}
		synchronized(lockObject)
		{

			if (  nativeClob == null 
          		|| ( (connection != null) && ( ( connection.implConnection == null ) || (connection.implConnection.sqlStateType == 1) ) ) )
			{
				throw exceptions.createByCode(6009);
			}
	
			long availLen = nativeClob.getLength();
			// As in getSubString, a start one past the end is allowed, but here the full requested
			// range must lie within the Clob, or 6069 is thrown.
			if ( (pos - 1) > availLen )
			{
				throw exceptions.createByCode(6077);
			}
			if ( (pos - 1 + len) > availLen )
			{
				String[] msgArgs = {"Clob.getCharacterStream"};
				throw exceptions.createWithArgs(6069, msgArgs);
			}
			Reader localReader = null;
			ClobReader realReader = new ClobReader(this, nativeClob, pos, len, exceptions);
			Reader r = realReader;
			if ( connection != null && connection.implConnection.isBufferingEnabled() )
			{
				r = new macromedia.jdbc.oracle.util.SizedBufferedReader(realReader, len);
			}
			// ensures only len chars will be returned
			localReader = new LengthLimitedReader(r, len, connection, exceptions);
			setReader(localReader);
			return localReader;
		}
	}

}
