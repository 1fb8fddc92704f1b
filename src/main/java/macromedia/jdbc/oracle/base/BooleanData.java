/*
 * Holds one boolean column value with a null flag and converts it to the other JDBC types, mapping
 * true to 1 and false to 0 in each numeric getter and returning 0, false or null when the value is
 * null. Each setter and readValue clear cached and params, so restoreFromParams or a cached read
 * cannot bring back an older value. writeValue and readValue share one layout: a null flag, then
 * the boolean only when it is not null.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * <p>
 * Description: 
 * Holds a boolean column value.
 * </p>
 */
abstract public class BooleanData extends BaseData
{
	private static String footprint = "$Revision$";

	protected boolean booleanValue;

	/**
	 * The connection is kept for its exceptions, which copyFrom and setString use to report
	 * conversion errors.
	 */
	public BooleanData(BaseConnection connection, int type)
	{
		this.type = type;
		this.connection = connection;
	}
	
    @Override
	public void copyFrom(BaseData source)
		throws SQLException
	{
    	// The value is copied only when isNull is false after super.copyFrom; otherwise
    	// booleanValue keeps whatever it held before.
    	super.copyFrom(source);
    	if(isNull == false)
    	{
    		if(source instanceof BooleanData)
    		{
    			booleanValue = ((BooleanData)source).booleanValue;
    		}
    		else
    		{
    			// Other BaseData types go through their own getBoolean conversion, with errors
    			// raised through this connection's exceptions.
    			booleanValue = source.getBoolean(connection.exceptions);
    		}
    	}
	}

    @Override
	public BaseData copy() 
		throws SQLException
	{
    	// The copy is a LongRawData filled through setBoolean, not another BooleanData; a null
    	// value gives a reset copy instead.
    	LongRawData longRawData = new LongRawData(connection);
    	if(isNull == true)
    	{
    		longRawData.reset();
    	}
    	else
    	{
    		longRawData.setBoolean(booleanValue);
    	}
    	return longRawData;
	}

    /**
     * Expects params[0] to be a Boolean or null; any other type throws ClassCastException.
     */
    @Override
	protected void restoreFromParams()
		throws SQLException 
	{
		Boolean value = (Boolean)this.params[0];
		// A null param marks the value null and leaves booleanValue unchanged.
		if(value == null)
		{
			isNull = true;
		}
		else
		{
			isNull = false;
			booleanValue = value.booleanValue();
		}
	}

    @Override
	public void setBoolean(boolean boolValue)
        throws SQLException
    {
        // Dropping params and the cache makes this boolean the only source of the value.
        booleanValue = boolValue;
        isNull = false;
        cached = false;
        params = null;
    }

    /**
     * Accepts "true"/"1" and "false"/"0" in any case after trimming. Any other text throws error
     * 6024.
     */
    @Override
	public void setString(String inputData)
		throws SQLException
	{
        cached = false;
        params = null;
        if (inputData == null) 
        {
            isNull = true;
            return;
        } 
		else 
        {
            isNull = false;
            inputData = inputData.trim ();
            cached = false;
            params = null;
            // Example: " 1 " trims to "1" and stores true, while "yes" matches neither branch and
            // throws 6024 with isNull already set to false.
            if (inputData.equalsIgnoreCase("true") || inputData.equalsIgnoreCase("1")) 
            {
                booleanValue = true;
            } 
            else if (inputData.equalsIgnoreCase("false") || inputData.equalsIgnoreCase("0")) 
            {
                booleanValue = false;
            }
            else
            {
                throw connection.exceptions.createByCode(6024);
            }
        }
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
            // Any value other than a Boolean throws ClassCastException here before isNull or the
            // cache changes; unlike setNull, targetType is not checked.
            Boolean boolValue = (Boolean)value;
            booleanValue = boolValue.booleanValue();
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
			// Each call wraps booleanValue in a new Boolean object.
			return new Boolean(booleanValue);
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
		if(booleanValue == true)
		{
			// BigDecimal built from the doubles 1.0 and 0.0 gives 1 and 0 with scale 0.
			return new java.math.BigDecimal(1.0);
		}
		else
		{
			return new java.math.BigDecimal(0.0);
		}
	}

    @Override
	public boolean getBoolean(BaseExceptions exec)
		throws SQLException
	{
		// A null value reads as false, so it cannot be told apart from a stored false through this
		// getter.
		return(isNull == true ? false : booleanValue);
	}

    @Override
	public byte getByte(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? (byte)0 : (booleanValue == true ? (byte)1 : (byte)0));
	}

    @Override
	public short getShort(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? (short)0 : (booleanValue == true ? (short)1 : (short)0));
	}
    
    @Override
    public boolean getBoolean()
		throws SQLException
    {
        // Unlike the overload taking exceptions, this returns booleanValue without checking
        // isNull, so after setNull it gives whatever boolean was last stored.
        return booleanValue;
    }
    
    @Override
	public int getInt(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? 0 : (booleanValue == true ? 1 : 0));
	}

    @Override
	public long getLong(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? (long)0 : (booleanValue == true ? (long)1 : (long)0));
	}

    @Override
	public float getFloat(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? 0.0f : (booleanValue == true ? 1.0f : 0.0f));
	}

    @Override
	public double getDouble(BaseExceptions exec)
		throws SQLException
	{
		return(isNull == true ? 0.0 : (booleanValue == true ? 1.0 : 0.0));
	}

    @Override
	public String getString(int precision, BaseExceptions exec)
		throws SQLException
	{
		// String.valueOf gives "true" or "false"; precision is not applied.
		return(isNull==true ? null : String.valueOf(booleanValue));
	}

	//---------------------- serialization support ---------------------------

    @Override
	public void writeValue(DataWriter out)
		throws SQLException
	{
		// A null value takes a single boolean on the stream and a non-null one takes two;
		// readValue reads them back in the same order.
		out.writeBoolean(isNull);
		if(isNull == false)
		{
			out.writeBoolean(booleanValue);
		}
	}

    /**
     * Reads the flag then, if non-null, the value, and clears the cache so stale converted params
     * are not reused.
     */
    @Override
	public void readValue(ValueReader in)
		throws SQLException
	{
		isNull = in.readBoolean();
		if(isNull == false)
		{
			booleanValue = in.readBoolean();
		}
		
		//Set cache info to indicate that the cache is empty...
		cached = false;
		params = null;
	}
}
