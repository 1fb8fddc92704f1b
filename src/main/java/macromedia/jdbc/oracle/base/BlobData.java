package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.StringUtil;

/**
 * value holds either a raw BlobBase locator or a Blob; getBlob replaces a locator with a BlobImpl
 * on first access.
 */
public class BlobData extends BaseData
{
   private static String			 footprint			   = "$Revision$";

	protected Object value;

	// 
	// if true, wrap the InputStream with LobInputStream
	// on retrieval;
	// else use it as it is
	private boolean buffered = true;

	public BlobData()
	{
		type = 19;

	}

	@Override
	public void setWrapStreams(boolean buffered)
	{
		this.buffered = buffered;
	}

	@Override
	public void copyFrom( BaseData that ) throws SQLException
	{
		super.copyFrom( that );
		if( !isNull )
		{
			if (that instanceof BlobData)
			{
				// Another BlobData shares the same value object, so both holders then refer to one
				// locator or Blob.
				value = ((BlobData) that).value;
			}
			else
			{
				value = that.getBlob(connection, connection.exceptions);
			}
		}
		type = 19;
	}

	@Override
	protected void restoreFromParams() throws SQLException
	{
		Object obj = params [0];
		if( obj == null )
		{
			isNull = true;
		}
		else
		{
			isNull = false;
		}
		value = obj;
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
		value = null;

		cached = false;
		params = null;
	}

	@Override
	public void reset()
	{
		isNull = true;
		value = null;
		cached = false;
		params = null;
	}

	@Override
	public void setLobLocator( BlobBase x ) throws SQLException
	{
		
		type = 19;
		cached = false;
		params = null;

		if( x == null )
		{
			isNull = true;
			value = null;
		}
		else
		{

			isNull = false;
			value = x;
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
			value = x;
			isNull = false;
		}
		type = 19;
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

		return value;
	}

	@Override
	public Blob getBlob() throws SQLException
	{
		return ( Blob )value;
	}

	/**
	 * Convert internal blob descriptor into a Blob object.
	 * 
	 * @param connection
	 *           The associated connection.
	 * @param exceptions
	 *           The error resource bundle.
	 * @return A blob object.
	 */
	@Override
	public Blob getBlob( BaseConnection connection, BaseExceptions exceptions )
			throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}
		try
		{
			// a raw locator is wrapped in a BlobImpl on first access
			if (value instanceof BlobBase)
			{
			// The wrapped Blob replaces the locator in value, so later calls reuse it.
			// releaseResources and writeValue reach the locator again through getLocator.
			value = new BlobImpl((BlobBase) value, connection, exceptions);
			}
			return ( Blob )value;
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
	 * Return a byte array representing the data sized according to params.
	 * length param should be the total length in bytes. The array returned will
	 * be the minimum of the actual available bytes and the length parameter.
	 */
	@Override
	public byte [] getBytes( int length, ConversionContext context,
			BaseExceptions exceptions ) throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}
		try
		{
			// A null connection is passed here, so the BlobImpl created from a raw locator is
			// built with no connection.
			Blob blob = getBlob( null, exceptions );
			byte [] bb;
			int resultLength = (int)blob.length();

			// A negative length means no limit. Blob.getBytes positions start at 1, and a blob
			// longer than Integer.MAX_VALUE overflows the int cast.
			if( length >= 0 && resultLength > length )
			{
				resultLength = length;
			}
			bb = blob.getBytes( 1, resultLength );
			// Now copy the result into a smaller array if required
			if( length != -1 && bb.length > length )
			{
				byte [] ba = new byte [length];
				System.arraycopy( bb, 0, ba, 0, length );
				bb = ba;
			}

			return bb;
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
	 * Return a String representing the data sized according to params. The
	 * unicode string length will be the minimum of the maxLength if not -1 and
	 * the actual String length.
	 */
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
			String result;
			Blob blob = getBlob( null, exceptions );
			byte [] bb;
			int resultLength = (int)blob.length();
			// maxLength counts characters while two bytes are read per character, so maxLength 40
			// reads at most 20 bytes.
			if( maxLength >= 0 && resultLength > ( maxLength / 2 ) )
			{
				resultLength = ( maxLength / 2 );
			}
			bb = blob.getBytes( 1, resultLength );
			result = StringUtil.bytesToString( bb, bb.length );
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

	/**
	 * Return the InputStream respecting the parameter length.
	 * 
	 * @param length
	 *           The maximum number of bytes desired.
	 * @param connection
	 *           The associated connection.
	 * @param exceptions
	 *           The error resource bundle.
	 * @return An InputStream representing the data sized at length, or the
	 *         entire returned byte[] array if that is less than length.
	 */
	@Override
	public InputStream getBinaryStream( int length, BaseConnection connection, BaseExceptions exceptions )
			throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}
		try
		{
			int maxCharEncodingSize = -1;
			
			InputStream is = getBlob( connection, exceptions ).getBinaryStream();
			
			if (is != null && buffered)
			{
				if ( ! ( is instanceof LobInputStream ) )
				{
					is = new LobInputStream( is, maxCharEncodingSize, connection, exceptions );
				}
				if (length != -1)
				{				
					((LobInputStream) is).maxCount = length;
				}
			}			
			return is;			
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
	
	
	/**
	 * Return the InputStream respecting the parameter length.
	 * 
	 * @param length
	 *           The maximum number of bytes desired.
	 * @param connection
	 *           The associated connection.
	 * @param exceptions
	 *           The error resource bundle.
	 * @return An InputStream representing the data sized at length, or the
	 *         entire returned byte[] array if that is less than length.
	 */
	@Override
	public InputStream getBinaryStream( int length, BaseConnection connection, BaseExceptions exceptions,boolean rectifyBlobAndClobPieceWise )
			throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}
		try
		{
			
			int maxCharEncodingSize = -1;
			
			Blob blob = getBlob( connection, exceptions );
			  
			InputStream is = null;
			
			// a BlobImpl is asked for its stream with the given flag
			if ( blob instanceof BlobImpl )
			{			
				is = ((BlobImpl) blob).openStream(rectifyBlobAndClobPieceWise);
			}
			else
			{
				is = blob.getBinaryStream();
			}
			
			if (is != null && buffered)
			{
				if ( ! ( is instanceof LobInputStream ) )
				{
					is = new LobInputStream( is, maxCharEncodingSize, connection, exceptions );
				}
				if (length != -1)
				{				
					((LobInputStream) is).maxCount = length;
				}
			}			
			return is;			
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
	protected SQLException releaseResources( BaseExceptions exceptions ) throws SQLException
	{
		try
		{
			// Close failures are ignored so the base class still releases its resources.
			if( value != null )
				getLocator().close();
		}
		catch( Exception ignored )
		{
		}
		return super.releaseResources( exceptions );
	}

	/**
	 * The locator in value, also when getBlob has wrapped it in a BlobImpl.
	 */
	private BlobBase getLocator()
	{
		if( value instanceof BlobImpl )
			return ((BlobImpl) value).getNativeBlob();
		return (BlobBase) value;
	}

	@Override
	public boolean isStreamValue()
	{
		return true;
	}

	@Override
	public void writeValue( DataWriter dw ) throws SQLException
	{
		dw.writeBoolean( isNull );
		if( !isNull )
		{
			dw.writeLocator( getLocator() );
		}
	}

	@Override
	public void readValue( ValueReader vr ) throws SQLException
	{
		isNull = vr.readBoolean();
		if( isNull )
		{
			value = null;
		}
		else
		{
			// A non-null value comes back as a raw locator, which is wrapped again on the next
			// getBlob call.
			value = vr.readRefLocator();
		}
		cached = false;
		params = null;
	}

}
