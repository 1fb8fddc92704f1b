package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * <p>
 * Description: 
 * Holds a binary column value. 
 * </p>
 */
public abstract class BytesData extends BaseData
{
	private static String footprint = "$Revision$";
	
	/**
	Where the binary data gets stored.  Note that not all of this array is 
	always used--see the length variable.
	*/
	protected byte data[];

	/**
	Number of bytes in the data array to use.
	*/
	protected int length;
	
	protected boolean enabled = true;
	
	/**
	 * The buffer starts with size bytes and length equal to size, so every byte counts as used
	 * until a value is set.
	 */
	public BytesData(BaseConnection connection, int type, int size)
	{
		this.connection = connection;
		this.type = type;
        data = new byte[size];
        this.length = size;
	}
    
    /**
     * Sets the buffering flag.  By default this flag is true.
     * 
     * @param value
     */
    @Override
    public void setWrapStreams(boolean value)
    {
        enabled = value;
    }

    /**
     * Populates this value from the specified data, which must be
     * byte data too.
     * @param    source    The BaseData that we will copyFrom from.
     */
    @Override
	public void copyFrom(BaseData source)
		throws SQLException
	{
    	super.copyFrom(source);
    	if(isNull == false)
    	{
    		if(!(source instanceof BytesData))
	        {
				throw new SQLException(
					"It is a development-time error to call 'populate' with this BaseData object.",
					"HY000");
	        }
	        BytesData bytesData = (BytesData)source;
	        if(data.length < bytesData.data.length)
	        {
	        	data = new byte[bytesData.data.length];
	        }
	        this.length = bytesData.length;
	        System.arraycopy(bytesData.data, 0, data, 0, length);
    	}
	}

	 /**
	Set the column's data to null.  Checks the specified type code to 
	make sure it is valid for this container.
	*/
    @Override
	public void setNull(int targetType)
		throws SQLException
	{
		if(supportsType(targetType) == false)
		{
			throw new SQLException(
				"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
				"HY000");
		}
		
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
     * The array is copied in, so later changes to the caller's array do not show here. A non-null
     * value must be a byte[].
     */
    @Override
	public void setObject(int targetType, Object value)
		throws SQLException
	{
		if(supportsType(targetType) == false)
		{
			throw new SQLException(
				"It is a development-time error to specify this type to 'setData' on this BaseData object.",
				"HY000");
		}
		
		cached = false;
		params = null;
		
		if(value == null)
		{
			isNull = true;
		}
		else
		{
			isNull = false;
			byte[] bytesValue = (byte[])value;//get the bytes from the parameter data
			if(bytesValue.length > data.length)
			{
				data = new byte[bytesValue.length];
			}
			System.arraycopy(bytesValue, 0, data, 0, bytesValue.length);
			length = bytesValue.length;
		}
	}

    /**
     * Unlike setObject this keeps cached and params as they are, and a null inputData throws
     * NullPointerException.
     */
    @Override
	public void setBytes(byte[] inputData, int scale)
		throws SQLException
	{
		isNull = false;
		if(inputData.length > data.length)
		{
			data = new byte[inputData.length];
		}
		//Copy the data from the input and update the length.
		System.arraycopy(inputData, 0, data, 0, inputData.length);
		length = inputData.length;
	}

    /**
     * desiredLength must not exceed inputData.length, or arraycopy throws. For example, passing 4
     * for a 10-byte array stores the first 4 bytes.
     */
    @Override
	public void setBytes(byte[] inputData, int desiredLength, int scale)
		throws SQLException
	{
		isNull = false;
		if(desiredLength > data.length)
		{
			data = new byte[desiredLength];
		}
		//Copy the data from the input and update the length.
		System.arraycopy(inputData, 0, data, 0, desiredLength);
		this.length = desiredLength;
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
			out.writeInt(length);
			out.writeBytes(data, 0, length);
		}
	}

    /**
     * The buffer is reallocated whenever its size differs from the stored length, so after
     * reading, data.length equals length.
     */
    @Override
	public void readValue(ValueReader in)
		throws SQLException
	{
		//first get the length.
		int temp = in.readInt();
		if( temp == -1)
		{
			//null sentinel
			isNull = true;
		}
		else
		{
			if((data == null) || (data.length != temp))
			{
				data = new byte[temp];
			}
			in.readBytes(data, 0, temp);
			this.length = temp;
			isNull = false;
		}

		
		//Set cache info to indicate that the cache is empty...
		cached = false;
		params = null;
	}
    
    /**
     * Compute checksum.
     * @param cd ColumnDescriptor.
     * @param checksum  Checksum computation class.
     * @return The checksum's value, or the given value when nothing was added.
     */
    @Override
    public long addToChecksum(ColumnDescriptor cd, java.util.zip.Checksum checksum, long value)
    {
        if(isNull == false)
        {
            if(length > 0)
            {
                checksum.update(this.data, 0, this.length);
                value = checksum.getValue();
            }
        }
        return value;
    }
    

}
