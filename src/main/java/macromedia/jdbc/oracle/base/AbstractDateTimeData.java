package macromedia.jdbc.oracle.base;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Defines helper methods for subclasses to implement common behavior.
 * 
 */
public abstract class AbstractDateTimeData extends BytesData
{
   private static String			 footprint			   = "$Revision$";

	/**
	 * Fractional seconds scale used when formatting the value as a string.
	 */
	protected final int scale;

	public AbstractDateTimeData( BaseConnection connection, int type,
			int scale, int length )
	{
		super( connection, type, length );
		this.scale = scale;
	}

	/**
	 * Return the date time information in the data holder as a DateTimeValue,
	 * or null if the value is null.
	 */
	@Override
	public Object getObject() throws SQLException
	{
			
		// getObject, unlike getString, getDate, getTime and getTimestamp, checks isNull first;
		// those other plain getters go straight to convertCalendar and rely on it to cope with a
		// null value.
		if ( isNull )
		{
			return null;
		}

		return convertCalendar( null ); // may throw SQLException
	}

	/**
	 * Format the date time information in the data holder using the
	 * connection's format options and the scale.
	 */
	@Override
	public String getString() throws SQLException
	{
		return convertCalendar( null ).format( connection.conversionContext, scale );
	}

	/*
	 * Return a String representing the data, truncated to maxLength characters
	 * unless maxLength is -1.
	 */
	@Override
	public String getString( int maxLength, BaseExceptions exceptions )
			throws SQLException
	{
			
		if( isNull ) 
		{
			return null;
		}
		
		try
		{
			String result = convertCalendar( null ).format( connection.conversionContext, scale );
			// A maxLength of -1 means no limit; otherwise the formatted text is cut to at most
			// maxLength characters, so 26 characters with maxLength 10 keeps the first 10.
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
			// Any failure other than an SQLException, such as a runtime error from formatting, is
			// reported as error code 6024; SQLExceptions pass through unchanged.
			throw exceptions.createByCode( 6024 );
		}
	}

	/**
	 * Convert the date time information in the data holder to a java.sql.Date.
	 */
	@Override
	public Date getDate() throws SQLException
	{
		DateTimeValue DateWithTimeZone = convertCalendar( null );
		// The deprecated Date(int, int, int) constructor takes year minus 1900 and a zero-based
		// month, so DateTimeValue must supply values in that form or the date will shift.
		return new Date( DateWithTimeZone.getYear(), DateWithTimeZone.getMonth(),
				DateWithTimeZone.getDay() );
	}

	/*
	 * Return a Date representing the data. Leave out the time of day.
	 */
	@Override
	public Date getDate( int maxLength, BaseExceptions exceptions )
			throws SQLException
	{
			
		if ( isNull ) 
		{
			return null;
		}
		try
		{
			DateTimeValue DateWithTimeZone = convertCalendar( null );
			return new Date( DateWithTimeZone.getYear(), DateWithTimeZone
					.getMonth(), DateWithTimeZone.getDay() );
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
	 * Return a Date representing the data, adjusted with the given calendar.
	 */
	@Override
	public Date getDate( int maxLength, Calendar calendar,
			BaseExceptions exceptions ) throws SQLException
	{
			
		if ( isNull ) 
		{
			return null;
		}
			
		try
		{
			// The date is first built in the local time zone and only then moved to the calendar's
			// zone by adjustDate, so the two steps must stay in this order.
			Date dateInLocalTimeZone = getDate( maxLength, exceptions );
			Date targetDate = adjustDate( dateInLocalTimeZone, calendar,
					false );
			return targetDate;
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
	 * Convert the date time information in the data holder to a java.sql.Time.
	 */
	@Override
	public Time getTime() throws SQLException
	{
		DateTimeValue DateWithTimeZone = convertCalendar( null );

		// The deprecated Time(int, int, int) constructor keeps only hour, minute and second;
		// fractional seconds are dropped.
		return new Time( DateWithTimeZone.getHours(), DateWithTimeZone
				.getMinutes(), DateWithTimeZone.getSeconds() );
	}

	/*
	 * Return a Time representing the data. Leave out milliseconds.
	 */
	@Override
	public Time getTime( int maxLength, BaseExceptions exceptions )
			throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}
		try
		{
			DateTimeValue DateWithTimeZone = convertCalendar( null );
			return new Time( DateWithTimeZone.getHours(), DateWithTimeZone
					.getMinutes(), DateWithTimeZone.getSeconds() );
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
	 * Return a Time representing the data, adjusted with the given calendar.
	 */
	@Override
	public Time getTime( int maxLength, Calendar calendar,
			BaseExceptions exceptions ) throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}

		try
		{

			// As with dates, the time is built locally first and then shifted to the calendar's
			// zone by adjustTime.
			Time timeInLocalTimeZone = getTime( maxLength, exceptions );
			Time targetTime = adjustTime( timeInLocalTimeZone, calendar,
					false );
			return targetTime;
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
	 * Return the date time information in the data holder as a DateTimeValue.
	 */
	@Override
	public DateTimeValue getTimestamp() throws SQLException
	{
		return convertCalendar( null );
	}

	/*
	 * Return a DateTimeValue representing the data. maxLength is not used.
	 */
	@Override
	public DateTimeValue getTimestamp( int maxLength,
			BaseExceptions exceptions ) throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}

		try
		{
			return convertCalendar( null );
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
	 * Return a DateTimeValue representing the data, converted using the given
	 * calendar.
	 */
	@Override
	public DateTimeValue getTimestamp( int maxLength,
			Calendar calendar, BaseExceptions exceptions )
			throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}

		try
		{
			// Only this variant passes the calendar through to convertCalendar; the others pass
			// null.
			return convertCalendar( calendar );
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
	public byte [] getBytes() throws SQLException
	{
		// The whole internal buffer up to length is copied, so callers never hold a reference to
		// data itself.
		byte [] result = new byte [length];
		System.arraycopy( data, 0, result, 0, length );
		return result;
	}

	/*
	 * Return a copy of the internal representation, truncated to maxLength
	 * bytes unless maxLength is -1.
	 */
	@Override
	public byte [] getBytes( int maxLength, ConversionContext context,
			BaseExceptions exceptions ) throws SQLException
	{
			
		if ( isNull )
		{
			return null;
		}

		try
		{
			int resultLength = length;
			// A maxLength of -1 means the full length is returned; otherwise at most maxLength
			// bytes, so 7 stored bytes with maxLength 4 gives 4 bytes.
			if( maxLength != -1 && resultLength > maxLength )
			{
				resultLength = maxLength;
			}
			byte [] bytes = new byte [resultLength];
			System.arraycopy( data, 0, bytes, 0, resultLength );
			return bytes;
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
	 * Convert the stored value to a DateTimeValue, using <code>cal</code>
	 * when it is not <code>null</code>.
	 */
	abstract protected DateTimeValue convertCalendar( Calendar cal )
			throws SQLException;

}
