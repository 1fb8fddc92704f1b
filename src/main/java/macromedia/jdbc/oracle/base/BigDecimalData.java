/*
 * Holds one decimal value and an isNull flag, and reports type code 8 after every setter and copy
 * except setNull. Each setter also clears cached and drops pending params, so restoreFromParams,
 * which reads params[0] as a BigDecimal, cannot later overwrite the new value. The numeric getters
 * return zero or false on SQL NULL. They raise error 6104 when the value does not fit the target
 * type. readValue and writeValue carry the value as decimal text, with -1 written in place of the
 * text for NULL.
 */
package macromedia.jdbc.oracle.base;

import java.math.BigDecimal;
import java.sql.SQLException;

public class BigDecimalData extends BaseData
{
  private static String			 footprint			   = "$Revision$";

	protected BigDecimal value;

	public BigDecimalData()
	{
		type = 8;

	}

	/**
	 * super.copyFrom runs first so isNull already reflects the source. Another BigDecimalData has
	 * its value object shared directly; any other source is converted through its getBigDecimal
	 * using this connection's exceptions.
	 */
	@Override
	public void copyFrom( BaseData that ) throws SQLException
	{
		super.copyFrom( that );

		if( !isNull )
		{

			if( that instanceof BigDecimalData )
			{
				value = ( ( BigDecimalData )that ).value;
			}
			else
			{
				value = that.getBigDecimal( connection.exceptions );
			}
		}
		type = 8;
	}

	@Override
	protected void restoreFromParams() throws SQLException
	{
		// params[0] must be a BigDecimal or null, otherwise the cast throws ClassCastException; a
		// null only sets isNull and leaves value as it was.
		BigDecimal p = ( BigDecimal )params [0];
		if( p == null )
		{
			isNull = true;
		}
		else
		{
			isNull = false;
			value = p;
		}

	}

	@Override
	public void setBigDecimal( BigDecimal x ) throws SQLException
	{
		// A null argument stores SQL NULL; in every case pending params are dropped so
		// restoreFromParams cannot overwrite this value.
		if( x == null )
		{
			value = null;
			isNull = true;
		}
		else
		{
			value = x;
			isNull = false;
		}
		type = 8;
		cached = false;
		params = null;
	}

	@Override
	public void setObject( int scale, Object x ) throws SQLException
	{
		// scale is ignored

		if( x == null )
		{
			isNull = true;
		}
		else
		{
			value = ( BigDecimal )x;
			isNull = false;
		}

		type = 8;
		cached = false;
		params = null;
	}

	/**
	 * Types rejected by supportsType fail with SQLSTATE HY000; an accepted type is kept as given
	 * rather than being forced to 8.
	 */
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
	public Object getObject() throws SQLException
	{
		if ( isNull )
		{
			return null;
		}

		return value;
	}

	@Override
	public BigDecimal getBigDecimal() throws SQLException
	{
		if( isNull )
		{
			return null;
		}
		return value;
	}

	@Override
	public BigDecimal getBigDecimal( BaseExceptions exceptions )
			throws SQLException
	{
		if( isNull )
		{
			return null;
		}
		return value;
	}

	// For boolean we return true if and only if a decimal data item is non-zero
	@Override
	public boolean getBoolean( BaseExceptions exceptions ) throws SQLException
	{
		if( isNull )
		{
			return false;
		}

		// The test goes through double, so a nonzero value too small for a double, such as 1E-400,
		// converts to 0.0 and reads as false.
		return value.doubleValue() != 0;
	}

	@Override
	public byte getByte( BaseExceptions exceptions ) throws SQLException
	{
		if( isNull )
		{
			return 0;
		}

		// The range check comes before narrowing because byteValue keeps only the low-order bits;
		// without it 300 would come back as 44. Fractions inside the range are truncated, so 12.7
		// gives 12.
		if( value.compareTo( MAX_BYTE ) > 0
				|| value.compareTo( MIN_BYTE ) < 0 )
		{

			throw exceptions.createByCode( 6104 );
		}
		return value.byteValue();
	}

	@Override
	public short getShort( BaseExceptions exceptions ) throws SQLException
	{
		if( isNull )
		{
			return 0;
		}

		if( value.compareTo( MAX_SHORT ) > 0
				|| value.compareTo( MIN_SHORT ) < 0 )
		{

			throw exceptions.createByCode( 6104 );
		}
		return value.shortValue();
	}

	@Override
	public int getInt( BaseExceptions exceptions ) throws SQLException
	{
		if( isNull )
		{
			return 0;
		}

		if( value.compareTo( MAX_INT ) > 0
				|| value.compareTo( MIN_INT ) < 0 )
		{

			throw exceptions.createByCode( 6104 );
		}
		return value.intValue();
	}

	@Override
	public long getLong( BaseExceptions exceptions ) throws SQLException
	{
		if( isNull )
		{
			return 0;
		}

		if( value.compareTo( MAX_LONG ) > 0
				|| value.compareTo( MIN_LONG ) < 0 )
		{

			throw exceptions.createByCode( 6104 );
		}
		return value.longValue();
	}

	@Override
	public float getFloat( BaseExceptions exceptions ) throws SQLException
	{
		if( isNull )
		{
			return 0;
		}

		// floatValue does not throw on overflow but returns an infinity, so infinity is taken as
		// the out-of-range signal; 1E39, for example, exceeds float range and raises 6104.
		float f = value.floatValue();
		if( f == Float.POSITIVE_INFINITY || f == Float.NEGATIVE_INFINITY )
		{
			throw exceptions.createByCode( 6104 );
		}
		return f;
	}

	@Override
	public double getDouble( BaseExceptions exceptions ) throws SQLException
	{
		if( isNull )
		{
			return 0;
		}

		double d = toDouble( value );
		if( d == Double.POSITIVE_INFINITY || d == Double.NEGATIVE_INFINITY )
		{
			throw exceptions.createByCode( 6104 );
		}
		return d;
	}

	@Override
	public String getString( int scale, BaseExceptions exceptions )
			throws SQLException
	{
		// Ignore scale

		if( isNull )
		{
			return null;
		}

		return value.toString();
	}

	@Override
	public void readValue( ValueReader vr ) throws SQLException
	{
		String val = vr.readString();
		if( val == null )
		{
			reset();
		}
		else
		{
			
			// The text is trimmed before parsing so padded digits still parse; text that is not a
			// valid decimal makes the BigDecimal constructor throw NumberFormatException, which
			// this method does not catch.
			setBigDecimal( new BigDecimal(val.trim()) );
			
		}
	} 

	@Override
	public void writeValue( DataWriter dw ) throws SQLException
	{
		if( isNull )
		{
			dw.writeInt( -1 );
		}
		else
		{
			dw.writeString( value.toString() );
		}

	}

  
}
