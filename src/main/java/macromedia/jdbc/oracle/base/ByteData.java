/*
 * Holds one byte column value with a null flag and widens it to the other numeric types, keeping
 * the sign, so -1 reads as -1 from getInt and -1.0 from getDouble. Null reads as 0, false or null
 * depending on the getter. Setters and readValue clear cached and params; writeValue and readValue
 * use a null flag followed by the byte only when it is not null.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * <p>Description: Holds a byte column value.</p>
 */
abstract public class ByteData extends BaseData
{
	private static String footprint = "$Revision$";

	/**
	The byte value.
	*/
	protected byte byteValue;

	public ByteData(BaseConnection connection, int type)
	{
		this.type = type;
		this.connection = connection;
	}
	
    @Override
	public BaseData copy()
		throws SQLException
	{
    	// The copy is a RawData filled through setByte, not another ByteData; a null value gives a
    	// reset copy.
    	RawData rawData = new RawData(connection);
    	if(isNull == true)
    	{
    		rawData.reset();
    	}
    	else
    	{
    		rawData.setByte(byteValue);
    	}
    	return rawData;
	}

    /**
     * Populates this value from the specified data.
     * @param    source    The BaseData that we will copyFrom from.
     */
    @Override
	public void copyFrom(BaseData source)
		throws SQLException
	{
    	super.copyFrom(source);
		// When super.copyFrom leaves the value null, byteValue keeps its old contents.
		if (isNull == false) 
        {
	        if(source instanceof ByteData)
	        {
	        	byteValue = ((ByteData)source).byteValue;
	        }
	        else
	        {
	        	// Other BaseData types convert through their own getByte, reporting errors through
	        	// this connection's exceptions.
	        	byteValue = source.getByte(connection.exceptions);
	        }
		}
	}

    /**
     * Expects params[0] to be a Byte or null.
     */
    @Override
	protected void restoreFromParams()
		throws SQLException 
	{
		Byte theValue = (Byte)this.params[0];
		// A null param marks the value null and keeps the old byteValue.
		if (theValue == null) 
        {
			isNull = true;
		} 
        else 
        {
			isNull = false;
			byteValue = theValue.byteValue();
		}
	}

    @Override
	public void setByte(byte byteValue)
        throws SQLException
    {
        this.byteValue = byteValue;
        isNull = false;
        cached = false;
        params = null;
    }

    @Override
	public void setObject(int targetType, Object value)
		throws SQLException
	{
        if (value == null) 
        {
            isNull = true;
        } 
        else
        {
            // Anything other than a Byte throws ClassCastException before the state changes;
            // targetType is not checked here.
            Byte byteValue = (Byte)value;
            this.byteValue = byteValue.byteValue();
            isNull = false;
        }
        cached = false;
        params = null;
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

	// ----------------------------- getters ------------------------------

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
			return new Byte(byteValue);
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
				// The byte is widened to double first, so -5 becomes a BigDecimal of -5 with scale
				// 0.
				return new java.math.BigDecimal((double)byteValue);
			}
			catch (Exception e)
			{   
				// A SQLException passes through as it is; any other exception becomes error 6024
				// from exec.
				if(e instanceof SQLException)
				{
					throw (SQLException)e;
				}
				else
				{
					throw exec.createByCode(6024);
				}
			}
		}
	}

    @Override
	public boolean getBoolean(BaseExceptions exec)
		throws SQLException
	{
		// Any nonzero byte is true, so 1, -1 and 127 all read as true.
		return(isNull == true ? false : byteValue != 0);
	}

    @Override
	public byte getByte(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? (byte)0 : byteValue);
	}

    @Override
	public short getShort(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? (short)0 : (short)byteValue);
	}
    
    @Override
    public int getInt() throws SQLException
    {
        // This overload returns byteValue without checking isNull, unlike getInt with exceptions.
        return byteValue;
    }

    @Override
	public int getInt(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? 0 : (int)byteValue);
	}

    @Override
	public long getLong(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? 0L : (long)byteValue);
	}

    @Override
	public float getFloat(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? 0.0f : (float)byteValue);
	}

    @Override
	public double getDouble(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? 0.0 : (double)byteValue);
	}

    @Override
	public String getString(int precision, BaseExceptions exec)
		throws SQLException
	{
		// String.valueOf keeps the sign, so -12 gives "-12"; precision is ignored.
		return(isNull==true ? null : String.valueOf(byteValue));
	}

	//---------------------- serialization support ---------------------------

    @Override
	public void writeValue(DataWriter out)
		throws SQLException
	{
		// Null takes a single boolean on the stream and non-null a boolean then one byte;
		// readValue reads them in this order.
		out.writeBoolean(isNull);
		if(isNull == false)
        {
            out.writeByte(byteValue);
        }
	}

    @Override
	public void readValue(ValueReader in) 
		throws SQLException
	{
		isNull = in.readBoolean();
		if(isNull == false)
		{
			byteValue = in.readByte();
		}
		
		//Set cache info to indicate that the cache is empty...
		cached = false;
		params = null;
	}

}
