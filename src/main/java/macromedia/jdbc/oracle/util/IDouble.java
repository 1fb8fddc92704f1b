package macromedia.jdbc.oracle.util;

/**
 * A double value of the driver's IDOUBLE type (type 21), bound as a double.
 */
public class IDouble extends Number
{
	private static String footprint = "$Revision$";

	private final double value;

	public IDouble(double value)
	{
		this.value = value;
	}

	@Override
	public double doubleValue()
	{
		return value;
	}

	@Override
	public float floatValue()
	{
		return (float) value;
	}

	@Override
	public long longValue()
	{
		return (long) value;
	}

	@Override
	public int intValue()
	{
		return (int) value;
	}

	@Override
	public String toString()
	{
		return Double.toString(value);
	}
}
