package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * <p>
 * Description:  
 * Holds a character column value.
 * </p>
 */
public class CharData extends BaseData
{

	/**
	Storage for Java native chars.
	*/
	protected char chars[];

	/**
	Number of chars in the chars array to use.  If length is less than the full chars.length,
	the rest of the array is left over from an earlier value and is re-used whenever
	a new value is set.
	*/
	protected int length;
    
    /**
     * When false, getCharacterStream returns a plain StringReader without the length-limiting
     * wrapper.
     */
    private boolean enabled = true;

	protected CharData(BaseConnection connection, int type, int size)
	{
		this.chars = new char[size];
		this.type = type;
		this.connection = connection;
	}

	/**
	 * Sets the flag that indicates whether or not the reader returned from getCharacterStream
	 * is wrapped.  By default this flag is true.
	 * 
	 * @param value
	 */
	@Override
	public void setWrapStreams(boolean value)
	{
		enabled = value;
	}
	
    /**
     * Another CharData is copied char by char, reusing this buffer when it is big enough. Other
     * types convert through getString with no precision limit, -1.
     */
    @Override
	public void copyFrom(BaseData source)
		throws SQLException
	{
    	super.copyFrom(source);
    	if(isNull == false)
    	{
    		if(source instanceof CharData)
    		{
    			CharData charDataSource = (CharData)source;
    			if(charDataSource.length > chars.length)
    			{
    				chars = new char[charDataSource.length];
    			}
    			System.arraycopy(charDataSource.chars, 0, chars, 0, charDataSource.length);
    			this.length = charDataSource.length;
    		}
    		else
    		{
    			setString( source.getString(-1, connection.exceptions) );
    		}
    	}
	}

    /**
     * Sets the value from a String object.
     * @param     data     The Java data.
     * @exception SQLException    Thrown if data cannot be handled.
     */
    @Override
	public void setObject(int targetType, Object data)
		throws SQLException
	{
		// Only a String or null is accepted here; any other type throws ClassCastException.
		cached = false;
		params = null;
		
        if (data == null) 
        {
            isNull = true;
      	} 
        else 
        {
			setString((String)data);
        }
     }

	/**
	This method takes a Java object instance and sets the column 
	data to it by calling 'setObject()' after discovering what 
	type the object is.
	@param	data	The Java object to set as the column's contents.
	@exception	SQLException	Thrown if the value can't be handled.
	*/
    @Override
	public void setValue(Object data)
		throws SQLException
	{
		setObject(getType(data), data);
	}

	/**
	Set the column's data to null.  Any type code is accepted.
	*/
    @Override
	public void setNull(int targetType)
		throws SQLException
	{
		isNull = true;
		cached = false;
		params = null;
	}

    @Override
	public void reset()
	{
		isNull = true;
		cached = false;
		params = null;
	}

    /**
     * The buffer grows only when needed, so chars.length may exceed length; only the first length
     * chars are meaningful.
     */
    @Override
	public void setString(String inputData)
		throws SQLException
	{
		cached = false;
		params = null;
		if(inputData == null)
		{
			isNull = true;
		}
		else
		{
			isNull = false;
			int newLength = inputData.length();
			if(this.chars.length < newLength)
			{
				this.chars = new char[newLength];
			}
			//Populate the char value internally; increase the length as needed.
			inputData.getChars(0, newLength, this.chars, 0);
			this.length = newLength;
		}
	}

    @Override
	public Object getObject()
		throws SQLException
	{
		if(isNull == true)
		{
			return null;
		}
		else
		{
			return new String(chars, 0, length);
		}
	}

    /**
     * The stream covers the whole value. A limit other than -1 caps how much is read through
     * LobInputStream.maxCount.
     */
    @Override
	public InputStream getAsciiStream(int limit, 
            BaseConnection connection, BaseExceptions exceptions)
		throws SQLException
	{
		if(isNull == true)
		{
			return null;
		}

		String value = new String(chars, 0, length);
		InputStream bais = macromedia.jdbc.oracle.util.StringUtil.toInputStream(value);
		int totalSize = value.length();

		if(bais != null)
		{
            // Only wrap the stream if needed    
            if(!(bais instanceof LobInputStream))
            {
                bais = new LobInputStream(bais, totalSize, connection, exceptions);
			}
            
            // Set the maximum amount if one is given, otherwise keep the default value
            if(limit != -1)
            {
                LobInputStream lobStream = (LobInputStream)bais;
                lobStream.maxCount = limit;
            }
		}

		return bais;
	}

    /**
     * Binary reads of a char value give the same stream as getAsciiStream, and isLongRaw is
     * ignored.
     */
    @Override
	public InputStream getBinaryStream(int charLimit, BaseConnection oc, BaseExceptions exec, boolean isLongRaw)
		throws SQLException
	{
		return getAsciiStream(charLimit, oc, exec);
	}
    
    @Override
    public Reader getCharacterStream(int limit, 
            BaseConnection connection, BaseExceptions exceptions, boolean isLongRaw)
        throws SQLException
    {
        return getCharacterStream(limit, connection, exceptions);
    }

    @Override
	public Reader getCharacterStream(int maxLimit, 
	        BaseConnection connection, BaseExceptions exceptions)    
	    throws SQLException
	{
		//If not null, create a reader on the chars of this value.
		if(isNull == true)
		{
			return null;
		}
		else
		{
            String value = new String(chars, 0, length);
            Reader reader = new StringReader(value);
            int totalSize = value.length();
            
            // Only wrap the reader and set max limit if required.
            if(reader != null && enabled)
            {
                if(!(reader instanceof LengthLimitedReader))
                {
                    reader = new LengthLimitedReader(reader, totalSize, connection, exceptions);
                }

                // maxCount is half of maxLimit, so a limit of 100 allows 50 chars to be read.
                if (maxLimit!=-1)
                {
                    LengthLimitedReader limitedReader=(LengthLimitedReader)reader;
                    limitedReader.maxCount=(maxLimit/2); 
                }
            }

            return reader;
        }
    }


    /**
     * Each numeric getter trims the text and turns any parse failure into error 6024, for example
     * " 42 " gives 42 and "4x" gives 6024.
     */
    @Override
	public short getShort(BaseExceptions exec)
		throws SQLException
	{
		if(isNull == true)
		{
			return (short)0;
		}
		else
		{
			try
			{
				String value = new String(this.chars, 0, this.length).trim();
				return Short.parseShort(value);
			}
			catch (Exception e)
			{
				//If we already have a SQLException then re-throw it.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}

				//otherwise we now have an exception that can not be converted so throw 6024
				throw exec.createByCode(6024);
			}
		}
	}

    @Override
	public int getInt(BaseExceptions exec)
		throws SQLException
	{
		if(isNull == true)
		{
			return 0;
		}
		else
		{
			try
			{
				String value = new String(chars, 0, length).trim();
				return Integer.parseInt(value);
			}
			catch (Exception e)
			{
				//If we already created a SQLException then re-throw it.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}

				//otherwise we now have an exception that can not be converted so throw 6024.
				throw exec.createByCode(6024);
			}
		}
	}

    @Override
	public long getLong(BaseExceptions exec)
		throws SQLException
	{
		if(isNull == true)
		{
			return 0L;
		}
		else
		{
			try
			{
	            String value = new String(chars, 0, length).trim();
	            return parseLong(value);
			}
			catch (Exception e)
			{
				//If we already created a SQLException then re-throw it.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}

				//otherwise we now have an exception that can not be converted so throw 6024.
				throw exec.createByCode(6024);
			}
		}
	}

    @Override
	public float getFloat(BaseExceptions exec)
		throws SQLException
	{
		if(isNull == true)
		{
			return 0.0f;
		}
		else
		{
			try
			{
	            return Float.valueOf(new String(this.chars, 0, this.length).trim()).floatValue();
			}
			catch (Exception e)
			{
				//If we already created a SQLException then re-throw it.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}

				//otherwise we now have an exception that can not be converted so throw 6024.
				throw exec.createByCode(6024);
			}
		}
	}

    @Override
	public double getDouble(BaseExceptions exec)
		throws SQLException
	{
		if(isNull == true)
		{
			return 0.0;
		}
		else
		{
			try
			{
                // This is not trimmed here, unlike the other numeric getters, so any whitespace
                // handling is left to parseDouble.
                String value = new String(chars, 0, length);
				return parseDouble(value);
			}
			catch (Exception e)
			{
				//If we already created a SQLException then re-throw it.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}

				//otherwise we now have an exception that can not be converted so throw 6024.
				throw exec.createByCode(6024);
			}
		}
	}

    @Override
	public java.math.BigDecimal getBigDecimal(BaseExceptions exec)
		throws SQLException
	{
		if(isNull == true)
		{
			return null;
		}
		else
		{
			try
			{
				String value = new String(chars, 0, length);
				
				//Trim the spaces on the data before the number conversion
				return new java.math.BigDecimal(value.trim());
			}
			catch (Exception e)
			{
				//If we already created a SQLException then re-throw it.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}

				//otherwise we now have an exception that can not be converted so throw 6024.
				throw exec.createByCode(6024);
			}
		}
	}

    /**
     * Accepts true/t/1 and false/f/0 in any case; any other text, including an empty string,
     * raises 6024.
     */
    @Override
	public boolean getBoolean(BaseExceptions exec)
		throws SQLException
	{
		if(isNull == true)
		{
			return false;
		}
		else
		{
			String value = new String(chars, 0, length).trim();

			boolean booleanValue;
			if(	value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t") || value.equalsIgnoreCase("1"))
			{
				booleanValue = true;
			}
			else if( value.equalsIgnoreCase("false") || value.equalsIgnoreCase("f")|| value.equalsIgnoreCase("0") )
			{
				booleanValue = false;
			}
			else
			{
				throw exec.createByCode(6024);
			}
			return booleanValue;
		}
	}

    @Override
	public byte getByte(BaseExceptions exec)
		throws SQLException
	{
		byte retValue;
		if(isNull == true)
		{
			return (byte)0;
		}
		else
		{
			try
			{
				String value = new String(chars, 0, length).trim();
				retValue = Byte.parseByte(value);
			}
			catch (Exception e)
			{
				//If we already have a SQLException then re-throw it.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}

				//otherwise we now have an exception that can not be converted so throw 6024
				throw exec.createByCode(6024);
			}
		}

		return retValue;
	}

    @Override
	public byte[] getBytes(int limit, macromedia.jdbc.oracle.util.ConversionContext context, BaseExceptions exec)
		throws SQLException
	{
		if(isNull==true)
		{
			return null;
		}

		String value = new String(this.chars, 0, this.length);

		// The limit is counted in encoded bytes, not chars, and the result is cut at that point.
		// For example, a limit of 3 on a 5-byte encoding keeps the first 3 bytes.
		byte[] data = encodeString(value, context, exec);

        if(limit != -1 && data.length > limit)
        {
            byte [] newData = new byte[limit];
            System.arraycopy(data,0,newData,0,limit);
            data = newData;
        }

		return data;
	}

    @Override
	public String getString( )
        throws SQLException
    {
        if(isNull == true)
        {
            return null;
        }
		return new String(chars, 0, length);
    }
        
    /**
     * A precision of -1 returns the whole value; a precision of 3 on "abcdef" returns "abc".
     */
    @Override
	public String getString(int precision, BaseExceptions exec)
		throws SQLException
	{
		if(isNull == true)
		{
			return null;
		}
		else
		{
            //Cut the string to 'precision' chars when a precision is given.
            int newLength = length;
            if(precision != -1 && newLength > precision)
            {
                newLength = precision;
            }
            String value = new String(chars, 0, newLength);
			return value;
		}
	}


    @Override
    public Date getDate(int localTimeZone, BaseExceptions exec)
        throws SQLException
    {
        if(isNull == true)
        {
            return null;
        }
        else
        {
            try
            {
                String value = new String(chars, 0, length).trim();

                return Date.valueOf(value);
            }
            catch (Exception e)
            {
                //If we now have a SQLException then re-throw it.
                if(e instanceof SQLException)
                {
                    throw (SQLException)e;
                }

                //otherwise we now have an exception that can not be converted so throw 6024
                throw exec.createByCode(6024);
            }
        }
    }

    @Override
	public Time getTime(int localTimeZone, BaseExceptions exec)
		throws SQLException
	{

		if(isNull == true)
		{
			return null;
		}
		else
		{
			try
			{
				String value = new String(chars, 0, length).trim();

				return Time.valueOf(value);
			}
			catch (Exception e)
			{
				//If we now have a SQLException then re-throw it.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}

				//otherwise we now have an exception that can not be converted so throw 6024
				throw exec.createByCode(6024);
			}
		}
	}

    /**
     * Any length other than -9999 goes through parse with the untrimmed text. Only -9999 uses
     * trimmed valueOf, which maps failures to 6024.
     */
    @Override
	public DateTimeValue getTimestamp(int desiredLength, BaseExceptions exec)
		throws SQLException
	{
		if(isNull == false && desiredLength != -9999)
		{
			return DateTimeValue.parse(new String(chars, 0, length), connection);
		}

		if(isNull == true)
		{
			return null;
		}
		else
		{
			try
			{
				String value = new String(chars, 0, length).trim();

				return DateTimeValue.parse(value);
			}
			catch (Exception e)
			{
				//If we now have a SQLException then re-throw it.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}

				//otherwise we now have an exception that can not be converted so throw 6024
				throw exec.createByCode(6024);
			}
		}
	}

    /**
     * Wrapping is turned off just for this call so the Clob gets the plain reader, then turned
     * back on for later calls.
     */
    @Override
	public Clob getClob( BaseConnection connection, BaseExceptions exec )
        throws SQLException
	{
		if(isNull == true)
		{
			return null;
		}

		// the reader for the clob is taken unwrapped
		enabled = false;
		Reader r = getCharacterStream(-1, connection, exec);
		enabled = true;
		
		StreamClob sc = new StreamClob( exec, r );
		return new BaseClob(sc, connection, exec );
	}

	//---------------------- serialization support ---------------------------

    @Override
	public void writeValue(DataWriter out)
		throws SQLException
	{
		if(isNull == true)
		{
			//write a 'null' sentinel length
			out.writeInt(-1);
		}
		else
		{
			//write the real length, and it's content.
			out.writeInt(length);
			out.writeChars(chars, 0, length);
		}
	}

    /**
     * A length of -1 means null. In that case length itself stays -1, so isNull must be checked
     * before length is used.
     */
    @Override
	public void readValue(ValueReader in)
		throws SQLException
	{
		//read the length first.
		length = in.readInt();
		if (length == -1)
		{
			//null sentinel
			isNull = true;
		}
		else
		{
			isNull = false;
			if(chars.length < length)
			{
				chars = new char[length];
			}
			in.readChars(chars, 0, length);
		}

		//Set cache info to indicate that the cache is empty...
		cached = false;
		params = null;
	}

    /**
     * Creates a copy of this BaseData object.
     *
     * @return     Thew new BaseData.
     */
    @Override
	public BaseData copy() 
		throws SQLException
	{
		StringData result = new StringData();
		result.setConnection(connection);
		if(isNull == true)
		{
			result.reset();
		}
		else
		{
			result.setString(new String(chars, 0, length));
		}

		return result;
	}
}
