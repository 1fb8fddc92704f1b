/*
 * Holds a caller-supplied InputStream as a value of type code 14 and hands it out in several
 * forms. It can come back raw, wrapped in a LobInputStream with an optional byte cap, read fully
 * into bytes or a string, decoded to a Reader through BinaryStreamAdapter and ByteStreamReader, or
 * packaged as a Blob or Clob. The buffered flag, set by setWrapStreams, decides whether
 * getBinaryStream and getCharacterStream add their length-limiting wrappers; getBlob and getClob
 * clear it briefly to get the unwrapped form. Every form reads the same underlying stream object,
 * so reading through one consumes data the others would see, and getBytes closes the stream once
 * it reaches the end.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import macromedia.jdbc.oracle.util.BinaryStreamAdapter;
import macromedia.jdbc.oracle.util.ByteStreamReader;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.StringUtil;

public class StreamData extends BaseData
{
   private static String			 footprint			   = "$Revision$";

	/**
	 * Cleared to null by setNull, reset and a null readValue; setStream and setObject store the
	 * caller's object itself.
	 */
	protected InputStream stream;

	// if true, wrap the InputStream with LobInputStream and the Reader with
	// LengthLimitedReader on retrieval;
	// else use it as it is
	private boolean		  buffered	= true;

	public StreamData()
	{
		type = 14;
	}

	@Override
	public void setWrapStreams( boolean buffered )
	{
		this.buffered = buffered;
	}

	@Override
	public void copyFrom( BaseData that ) throws SQLException
	{
		
		super.copyFrom( that );

		if( !isNull )
		{

			// Another StreamData has its stream object shared, so both holders then read from one
			// position. Any other source supplies its binary stream with no length limit, which
			// may arrive already wrapped.
			if( that instanceof StreamData )
			{
				stream = ( ( StreamData )that ).stream;
			}
			else
			{
				stream = that.getBinaryStream( -1, connection,
						connection.exceptions );
			}
		}
		type = 14;
	}

	@Override
	protected void restoreFromParams() throws SQLException
	{
		// params[0] must be an InputStream or null, otherwise the cast throws ClassCastException.
		InputStream s = ( InputStream )params [0];
		if( s == null )
		{
			isNull = true;
		}
		else
		{
			isNull = false;
		}
		stream = s;
	}

	@Override
	public void setNull( int type ) throws SQLException
	{
		if( !supportsType( type ) )
		{
			throw new SQLException( "It is a development-time error to specify this type to 'setNull' on this BaseData object.",
				"HY000" );
		}

		isNull = true;
		this.type = type;
		stream = null;
		cached = false;
		params = null;
	}

	@Override
	public void reset()
	{
		isNull = true;
		stream = null;
		cached = false;
		params = null;
	}

	/**
	 * cached is cleared and params dropped before the value is stored, so restoreFromParams will
	 * not replace the new stream.
	 */
	@Override
	public void setStream( InputStream x ) throws SQLException
	{
		
		type = 14;
		cached = false;
		params = null;

		if( x == null )
		{
			isNull = true;
			stream = null;
		}
		else
		{
			isNull = false;
			stream = x;
		}
	}

	@Override
	public void setObject( int targetSqlType, Object x ) throws SQLException
	{
		// targetSqlType is ignored

		if( x == null )
		{
			isNull = true;
		}
		else
		{
			stream = ( InputStream )x;
			isNull = false;
		}
		type = 14;
		cached = false;
		params = null;
	}

	@Override
	public Object getObject() throws SQLException
	{
		if ( isNull )
		{
			return null;
		}
		return stream;
	}

	/*
	 * Return the data wrapped in a BinaryStreamAdapter and a LobInputStream
	 * limited to maxLength bytes unless maxLength is -1.
	 */
	@Override
	public InputStream getAsciiStream( int maxLength, BaseConnection connection,
			BaseExceptions exceptions ) throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}

		// The stream is always wrapped in a LobInputStream here, whatever buffered holds. A
		// maxLength of -1 leaves the cap unset, while 100 caps reading at 100 bytes.
		InputStream res = new BinaryStreamAdapter(stream);

		if( res != null )
		{
			if( !( res instanceof LobInputStream ) )
			{
				res = new LobInputStream( res, -1,
						connection, exceptions );
			}
			if( maxLength != -1 )
			{
				( ( LobInputStream )res ).maxCount = maxLength;
			}
		}
		return res;
	}
	
	/**
	 * The boolean argument is not read; this overload returns the same wrapping as the
	 * three-argument form.
	 */
	@Override
	public InputStream getAsciiStream( int maxLength, BaseConnection connection,
			BaseExceptions exceptions,boolean length ) throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}
		
		InputStream res = new BinaryStreamAdapter(stream);
		
		if( res != null )
		{
			if( !( res instanceof LobInputStream ) )
			{
				res = new LobInputStream( res, -1,
						connection, exceptions );
			}
			if( maxLength != -1 )
			{
				( ( LobInputStream )res ).maxCount = maxLength;
			}
		}
		return res;
	}

	@Override
	public Blob getBlob( BaseConnection connection, BaseExceptions exceptions )
			throws SQLException
	{
		if ( isNull )
		{
			return null;
		}

		// we can assume at this point that the object is an InputStream as this
		// is what is expected by the setStream method
		try
		{
			// take the stream without the LobInputStream wrapper
			buffered = false;
			// The stream returned is the held object itself, so the StreamBlob and the BlobImpl
			// built over it read and consume this holder's stream.
			InputStream is = getBinaryStream( -1, connection, exceptions );
			buffered = true;

			StreamBlob streamBlob = new StreamBlob( exceptions, is );

			return new BlobImpl( streamBlob, connection, exceptions );
		}
		catch( Exception e )
		{
			if( e instanceof SQLException )
			{
				throw ( SQLException )e;
			}
			throw exceptions.createByCode( 6024 );
		}
	}

	/*
	 * Return a byte array representing the data. length param should be the
	 * total length in bytes. The array returned will be the minimum of the
	 * actual available bytes and the length parameter.
	 */
	@Override
	public byte [] getBytes( int length, ConversionContext context,
			BaseExceptions exceptions ) throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}

		byte [] bb = null;
		try
		{
			// First read in all the data so we can determine the length
			boolean endOfHeapReturn = false;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte [] buffer = new byte [1024];
			// The whole stream is read in 1024-byte chunks until read returns -1, then closed,
			// even when length asks for less. A 3000-byte stream with length 1000 yields a copy of
			// its first 1000 bytes. IOExceptions from read or close are passed through
			// exceptions.translate.
			while( !endOfHeapReturn )
			{

				int res = -1;
				try
				{
					res = stream.read( buffer, 0, buffer.length );
				}
				catch( IOException ieio )
				{
					throw exceptions.translate( ieio );
				}

				if( res == -1 )
				{
					endOfHeapReturn = true;
					try
					{
						stream.close();
					}
					catch( IOException ieio )
					{
						throw exceptions.translate( ieio );
					}
				}
				else
				{
					baos.write( buffer, 0, res );
				}
			}
			bb = baos.toByteArray();
			int resultLength = bb.length;

			// Now copy the result into a smaller array if required
			if( length != -1 && resultLength > length )
			{
				byte [] ba = new byte [length];
				System.arraycopy( bb, 0, ba, 0, length );
				bb = ba;
			}

		}
		catch( Exception e )
		{
			if( e instanceof SQLException )
			{
				throw ( SQLException )e;
			}
			throw exceptions.createByCode( 6024 );
		}
		return bb;
	}

	/*
	 * Return a Reader over the data, limited to length / 2 characters unless
	 * length is -1.
	 */
	@Override
	public Reader getCharacterStream( int length, BaseConnection connection,
			BaseExceptions exceptions ) throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}

		Reader res = null;
		try
		{
			Object wasStreamReader = null;
			
			int maxCharEncodingSize = -1;
			
			BinaryStreamAdapter n = new BinaryStreamAdapter(stream);
			
			if ( stream instanceof LobInputStream )
			{
				// For a LobInputStream the byte length is doubled to get the encoding size passed
				// to LengthLimitedReader, so 500 becomes 1000; -1 means unknown and stays -1.
				maxCharEncodingSize = (int)((LobInputStream)stream).length();
				if( maxCharEncodingSize != -1 )
				{
					maxCharEncodingSize *= 2;
				}
			}
			
			res = new ByteStreamReader(n);
			
			if ( res != null && buffered )
			{
				
				if ( !( res instanceof LengthLimitedReader ) )
				{
					res = new LengthLimitedReader( res, maxCharEncodingSize, connection,
							exceptions );
				}
			
				// length counts bytes at two per character, so 100 allows 50 characters and an odd
				// 101 also gives 50.
				if( length != -1 ) ( ( LengthLimitedReader )res ).maxCount = length / 2;
			}						
		}
		catch( Exception e )
		{
			if( e instanceof SQLException )
			{
				throw ( SQLException )e;
			}

			throw exceptions.createByCode( 6024 );
		}
		return res;
	}

	@Override
	public Reader getCharacterStream( int length, BaseConnection connection,
			BaseExceptions exceptions,boolean flag ) throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}

		Reader res = null;
		try
		{
			Object wasStreamReader = null;
			
			int maxCharEncodingSize = -1;
			
			BinaryStreamAdapter n = new BinaryStreamAdapter(stream);
			
			if ( stream instanceof LobInputStream )
			{
				// Unlike the three-argument form, this overload passes the LobInputStream length
				// through without doubling it, and the flag argument is not read.
				maxCharEncodingSize = (int)((LobInputStream)stream).length();
			}
			
			res = new ByteStreamReader(n);
			
			if ( res != null && buffered )
			{
				
				if ( !( res instanceof LengthLimitedReader ) )
				{
					res = new LengthLimitedReader( res, maxCharEncodingSize, connection,
							exceptions );
				}
			
				if( length != -1 ) ( ( LengthLimitedReader )res ).maxCount = length / 2;
			}						
		}
		catch( Exception e )
		{
			if( e instanceof SQLException )
			{
				throw ( SQLException )e;
			}

			throw exceptions.createByCode( 6024 );
		}
		return res;
	}

	@Override
	public String getString( int maxLength, BaseExceptions exceptions )
			throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}
		try
		{
			byte [] b = getBytes( maxLength, null, exceptions );
			// getBytes limits by maxLength bytes; the decoded string is then cut again to
			// maxLength characters.
			String result = StringUtil.bytesToString( b, b.length );
			if( maxLength != -1 && result.length() > maxLength )
			{
				result = result.substring( 0, maxLength );
			}

			return result;
		}
		catch( Exception e )
		{
			if( e instanceof SQLException )
			{
				throw ( SQLException )e;
			}
			throw exceptions.createByCode( 6024 );
		}
	}

	@Override
	public InputStream getBinaryStream( int limit, BaseConnection connection,
			BaseExceptions exceptions ) throws SQLException
	{
		if ( isNull )
		{
			return null;
		}

		// When buffered is false the held stream is returned as is and limit has no effect; with a
		// limit of -1 the LobInputStream is left without a cap.
		InputStream result = stream;
		
		int maxCharEncodingSize = -1;

		if( result != null && buffered )
		{
			if( !( result instanceof LobInputStream ) )
			{
				result = new LobInputStream( result,
						maxCharEncodingSize, connection, exceptions );
			}
			if( limit != -1 )
			{
				( ( LobInputStream )result ).maxCount = limit;
			}
		}
		
		return result;
	}
	
	
	@Override
	public InputStream getBinaryStream( int limit, BaseConnection connection,
			BaseExceptions exceptions,boolean flag ) throws SQLException
	{
		if ( isNull )
		{
			return null;
		}

		InputStream result = stream;
		
		int maxCharEncodingSize = -1;

		if( result != null && buffered )
		{
			if( !( result instanceof LobInputStream ) )
			{
				result = new LobInputStream( result,
						maxCharEncodingSize, connection, exceptions );
			}
			if( limit != -1 )
			{
				( ( LobInputStream )result ).maxCount = limit;
			}
		}
		
		return result;
	}

	@Override
	public InputStream getBinaryStream() throws SQLException
	{
		// This form skips the isNull check and the buffered wrapping and returns the field
		// directly.
		return stream;
	}

	@Override
	public Clob getClob( BaseConnection conn, BaseExceptions exceptions )
			throws SQLException
	{
		if ( isNull )
		{
			return null;
		}

		// we can assume at this point that the object is an InputStream as this
		// is what is expected by the setStream method
		try
		{
			// take the reader without the LengthLimitedReader wrapper
			buffered = false;
			// With buffered cleared, the reader is the bare ByteStreamReader over the stream, with
			// no LengthLimitedReader around it; the Clob built on it therefore consumes this
			// holder's stream.
			Reader clobReader = getCharacterStream(-1, conn, exceptions);
			buffered = true;

			StreamClob streamBlob = new StreamClob( exceptions, clobReader );
			
			return new BaseClob( streamBlob, conn, exceptions );
		}
		catch( Exception e )
		{
			if( e instanceof SQLException )
			{
				throw ( SQLException )e;
			}
			throw exceptions.createByCode( 6024 );
		}
	}

	@Override
	protected SQLException releaseResources( BaseExceptions exceptions )
			throws SQLException
	{
		try
		{
			// Errors from close are ignored so that super.releaseResources still runs and its
			// result is returned.
			if( stream != null )
				stream.close();
		}
		catch( Exception ignored )
		{
		}
		return super.releaseResources( exceptions );
	}

	@Override
	public boolean isStreamValue()
	{
		return true;
	}

	@Override
	public void writeValue( DataWriter dw ) throws SQLException
	{
		// A null flag is written ahead of the stream, and readValue reads it back in the same
		// order.
		dw.writeBoolean( isNull );
		if( !isNull )
		{
			// The null flag is written before the stream, and readValue reads them back in the
			// same order.
			dw.writeStream( stream, false );
		}
	}

	@Override
	public void readValue( ValueReader vr ) throws SQLException
	{
		isNull = vr.readBoolean();
		if( isNull )
		{
			stream = null;
		}
		else
		{
			// The incoming stream replaces the value, and cached and params are cleared so that no
			// earlier state overrides it.
			stream = vr.readAsciiStream();
		}
		cached = false;
		params = null;
	}

}
